// Part of the stand-in server: a scoreboard with its teams (the server's main board or a new one).
package standin.server;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Keeps teams by name in registration order, and addEntry takes the board's lock to move an entry
 * out of every other team of the board.
 */
public class StandInScoreboard implements Scoreboard {
    private final Map<String, StandInTeam> teams = new LinkedHashMap<>();

    @Override
    public synchronized Team getTeam(String name) {
        return teams.get(name);
    }

    @Override
    public synchronized Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        StandInTeam team = new StandInTeam(name);
        teams.put(name, team);
        return team;
    }

    @Override
    public synchronized Team getEntryTeam(String entry) {
        for (StandInTeam team : teams.values()) {
            if (team.entries.contains(entry)) return team;
        }
        return null;
    }

    /** A team of this board; an entry is in one team of the board at most. */
    public class StandInTeam implements Team {
        private final String name;
        private final Set<String> entries = new LinkedHashSet<>();
        private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);
        private String prefix = "";
        private String suffix = "";
        private ChatColor color = ChatColor.RESET;
        private boolean allowFriendlyFire = true;
        private boolean canSeeFriendlyInvisibles = true;

        StandInTeam(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getPrefix() {
            return prefix;
        }

        @Override
        public void setPrefix(String prefix) {
            if (prefix == null) throw new IllegalArgumentException("Prefix cannot be null");
            this.prefix = prefix;
        }

        @Override
        public String getSuffix() {
            return suffix;
        }

        @Override
        public void setSuffix(String suffix) {
            if (suffix == null) throw new IllegalArgumentException("Suffix cannot be null");
            this.suffix = suffix;
        }

        @Override
        public ChatColor getColor() {
            return color;
        }

        @Override
        public void setColor(ChatColor color) {
            if (color == null) throw new IllegalArgumentException("Color cannot be null");
            this.color = color;
        }

        @Override
        public boolean allowFriendlyFire() {
            return allowFriendlyFire;
        }

        @Override
        public void setAllowFriendlyFire(boolean enabled) {
            this.allowFriendlyFire = enabled;
        }

        @Override
        public boolean canSeeFriendlyInvisibles() {
            return canSeeFriendlyInvisibles;
        }

        @Override
        public void setCanSeeFriendlyInvisibles(boolean enabled) {
            this.canSeeFriendlyInvisibles = enabled;
        }

        /** Every option is ALWAYS until set. */
        @Override
        public OptionStatus getOption(Option option) {
            return options.getOrDefault(option, OptionStatus.ALWAYS);
        }

        @Override
        public void setOption(Option option, OptionStatus status) {
            options.put(option, status);
        }

        @Override
        public void addEntry(String entry) {
            synchronized (StandInScoreboard.this) {
                for (StandInTeam team : teams.values()) team.entries.remove(entry);
                entries.add(entry);
            }
        }

        @Override
        public boolean removeEntry(String entry) {
            synchronized (StandInScoreboard.this) {
                return entries.remove(entry);
            }
        }

        @Override
        public boolean hasEntry(String entry) {
            synchronized (StandInScoreboard.this) {
                return entries.contains(entry);
            }
        }
    }
}
