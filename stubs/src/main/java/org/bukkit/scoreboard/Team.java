// Stand-in for the Bukkit API's Team: a named group of entries on a scoreboard, with a name tag prefix and colour.
package org.bukkit.scoreboard;

import org.bukkit.ChatColor;

public interface Team {
    String getName();

    String getPrefix();

    void setPrefix(String prefix);

    String getSuffix();

    void setSuffix(String suffix);

    ChatColor getColor();

    void setColor(ChatColor color);

    boolean allowFriendlyFire();

    void setAllowFriendlyFire(boolean enabled);

    boolean canSeeFriendlyInvisibles();

    void setCanSeeFriendlyInvisibles(boolean enabled);

    OptionStatus getOption(Option option);

    void setOption(Option option, OptionStatus status);

    /** Adds the entry, taking it out of any other team of the same board. */
    void addEntry(String entry);

    boolean removeEntry(String entry);

    boolean hasEntry(String entry);

    enum Option {
        NAME_TAG_VISIBILITY,
        DEATH_MESSAGE_VISIBILITY,
        COLLISION_RULE
    }

    enum OptionStatus {
        ALWAYS,
        NEVER,
        FOR_OTHER_TEAMS,
        FOR_OWN_TEAM
    }
}
