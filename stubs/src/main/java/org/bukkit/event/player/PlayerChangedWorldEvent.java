// Stand-in for the Bukkit API's PlayerChangedWorldEvent: a player moved to another world.
package org.bukkit.event.player;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerChangedWorldEvent extends PlayerEvent {
    /**
     * The from world is dropped; Bukkit's event keeps it for getFrom.
     */
    public PlayerChangedWorldEvent(Player player, World from) {
        super(player);
    }

    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
