/*
 * Lifecycle base for the parts of a match. Each lifecycle call is guarded by the created flag.
 * create runs onCreate once and sets the flag; tick forwards only while the flag is set; destroy
 * runs onDestroy and clears the flag so create can run again. dispose calls onDispose with no
 * check, and subclasses use isEventValid to filter Bukkit events down to this match's team
 * players.
 */
package com.norsavo.phoenixduels.managers.matchs.match.internal;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;

import lombok.Getter;

import org.bukkit.entity.Player;

public abstract class MatchComponentHandler {

    @Getter
    protected final ArenaMatch match;
    @Getter
    protected boolean created;

    public MatchComponentHandler(ArenaMatch match) {
        this.match = match;
    }

    public void create() {
        if (created) {
            return;
        }

        onCreate();
        // The flag is set after onCreate, so if onCreate throws the handler stays uncreated and
        // create can be retried.
        created = true;
    }

    public void tick() {
        if (!created) {
            return;
        }

        onTick();
    }

    public void destroy() {
        if (!created) {
            return;
        }

        onDestroy();
        created = false;
    }

    public void dispose() {
        // Not guarded, so this runs even on a handler that was never created or is already
        // destroyed.
        onDispose();
    }

    protected abstract void onCreate();

    protected abstract void onTick();

    protected abstract void onDestroy();
    
    protected abstract void onDispose();

    protected boolean isEventValid(Player bukkit) {
        final MatchAbstractPlayer player = match.getPlayersLookupTable().get(bukkit.getUniqueId());

        // A player is rejected if absent from this match's lookup table, disconnected, or not a
        // team player.
        return player != null && !player.isDisconnected() && player.isTeamPlayer();
    }

    protected PhoenixDuels getPlugin() {
        return match.getPlugin();
    }
}
