package com.norsavo.phoenixduels.lib.common.nms.interfaces.teams;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.entity.Player;

/**
 * Sends client-side teams (PacketTeam) to players, where the server's scoreboards can't be used.
 */
public interface PacketTeams {

    /**
     * For versions that can't send teams: every call does nothing.
     */
    static PacketTeams unsupported() {
        // Lets callers keep one code path on versions without team packets; isSupported tells them
        // the calls have no effect.
        return new PacketTeams() {
            public boolean isSupported() { return false; }
            public void create(Collection<? extends Player> players, PacketTeam team) {}
            public void update(Collection<? extends Player> players, PacketTeam team) {}
            public void remove(Collection<? extends Player> players, String teamName) {}
            public void addEntries(Collection<? extends Player> players, String teamName, Collection<String> entries) {}
            public void removeEntries(Collection<? extends Player> players, String teamName, Collection<String> entries) {}
        };
    }

    /**
     * False only for the unsupported() instance, whose every send does nothing.
     */
    boolean isSupported();

    /**
     * Creates the team with its options and entries on the players' clients.
     */
    void create(Collection<? extends Player> players, PacketTeam team);

    /**
     * Sends the team's new prefix and colour.
     */
    void update(Collection<? extends Player> players, PacketTeam team);

    void remove(Collection<? extends Player> players, String teamName);

    void addEntries(Collection<? extends Player> players, String teamName, Collection<String> entries);

    void removeEntries(Collection<? extends Player> players, String teamName, Collection<String> entries);

    /**
     * Both single-player forms wrap the player in a one-element list and send as to a group.
     */
    default void create(Player player, PacketTeam team) {
        create(Collections.singletonList(player), team);
    }

    default void remove(Player player, String teamName) {
        remove(Collections.singletonList(player), teamName);
    }
}
