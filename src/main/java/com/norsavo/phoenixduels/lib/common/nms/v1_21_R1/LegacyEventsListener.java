package com.norsavo.phoenixduels.lib.common.nms.v1_21_R1;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.ListenerAdapter;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyBlockExplodeEvent;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyEntityResurrectEvent;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyEntityToggleGlideEvent;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyPlayerSwapHandItemsEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

/**
 * Fires the plug-in's Legacy events for the server's events of 1.21.1. Each Legacy event starts
 * with the server event's cancelled state, and its final state is written back when it changed, so cancelling the
 * Legacy event cancels the server's.
 */
public class LegacyEventsListener implements ListenerAdapter {

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // The item and the clicked block may be null, as for a click in the air, and are passed on
        // as they are.
        forward(event, new LegacyPlayerInteractEvent(event.getPlayer(), event.getAction(), event.getItem(),
                event.getClickedBlock(), event.getHand()));
    }

    @EventHandler
    public void onEntityResurrect(EntityResurrectEvent event) {
        forward(event, new LegacyEntityResurrectEvent(event.getEntity()));
    }

    @EventHandler
    public void onEntityToggleGlide(EntityToggleGlideEvent event) {
        forward(event, new LegacyEntityToggleGlideEvent(event.getEntity(), event.isGliding()));
    }

    /**
     * The Legacy event shares the server event's block list, so blocks its listeners remove are
     * kept by the explosion.
     */
    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        forward(event, new LegacyBlockExplodeEvent(event.getBlock(), event.blockList()));
    }

    @EventHandler
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
        forward(event, new LegacyPlayerSwapHandItemsEvent(event.getPlayer(), event.getMainHandItem(), event.getOffHandItem()));
    }

    /**
     * Writes back only when the Legacy listeners changed the state, so an untouched server event
     * is never reset. PlayerInteractEvent's setCancelled, for one, also sets its use-block and
     * use-item results.
     */
    private static <E extends Event & Cancellable> void forward(Cancellable original, E legacy) {
        boolean wasCancelled = original.isCancelled();
        legacy.setCancelled(wasCancelled);
        // Runs the Legacy listeners on this thread before returning, so the state read next is
        // their final one.
        Bukkit.getPluginManager().callEvent(legacy);
        if (legacy.isCancelled() != wasCancelled) {
            original.setCancelled(legacy.isCancelled());
        }
    }
}
