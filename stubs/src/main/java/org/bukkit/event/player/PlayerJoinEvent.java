// Stand-in for the Bukkit API's PlayerJoinEvent: a player joined.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerJoinEvent extends PlayerEvent {
    /**
     * Ignores joinMessage; Bukkit keeps it for getJoinMessage.
     */
    public PlayerJoinEvent(Player player, String joinMessage) {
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
