/*
 * Collects entities tied to a match, keyed by UUID, so they can be removed when the match ends. On
 * create it subscribes to events. Ender pearls thrown by players that pass isEventValid are added
 * automatically, and each pearl gets a repeating task that drops it from the map once it is dead
 * or invalid. Other code adds and removes entities through registerEntity and unregisterEntity.
 * onDestroy delegates to onDispose, which removes every tracked entity that is still alive,
 * empties the map and unsubscribes.
 */
package com.norsavo.phoenixduels.managers.matchs.match.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileLaunchEvent;

public class MatchEntityCollectorHandler extends MatchComponentHandler implements Listener {

    /**
     * Keyed by entity UUID, so registering the same entity twice keeps one entry.
     */
    private Map<UUID, Entity> entities;

    public MatchEntityCollectorHandler(ArenaMatch match) {
        super(match);

        entities = new HashMap<>();
    }

    @Override
    public void onCreate() {
        Duels.getEventBus().registerListener(this);
    }

    @Override
    public void onTick() {

    }

    @Override
    public void onDestroy() {
        onDispose();
    }

    @Override
    protected void onDispose() {
        // When the inherited created flag is false, disposal does nothing, and the listener is not
        // unregistered either.
        if (!created) {
            return;
        }

        // Only living entities need removing. Dead ones are dropped from the map by the clear
        // below.
        for (Entity entity : entities.values()) {
            if (!entity.isDead()) {
                entity.remove();
            }
        }

        entities.clear();
        Duels.getEventBus().unregisterListener(this);
    }

    public void registerEntity(Entity entity) {
        if (!created) {
            return;
        }

        // Dead entities are never tracked, and neither is anything registered while created is
        // false.
        if (!entity.isDead()) {
            entities.put(entity.getUniqueId(), entity);
        }
    }

    @EventHandler
    public void onEnderPearlThrow(ProjectileLaunchEvent event) {
        Projectile projectile = event.getEntity();
        if (projectile instanceof EnderPearl) {
            Player player = (Player) projectile.getShooter();
            if (player == null) {
                return;
            }

            if (!isEventValid(player)) {
                return;
            }

            entities.put(projectile.getUniqueId(), projectile);
            // A one-element array lets the lambda cancel its own task, because the Task reference
            // only exists after scheduleSync returns.
            final Task[] watcher = new Task[1];
            // Polls the pearl on a repeating schedule (20L, 20L). Once the pearl is dead or no
            // longer valid, for example after it has landed, its entry is removed and the task
            // cancels itself, so finished pearls do not stay in the map.
            watcher[0] = Duels.getScheduler().scheduleSync(projectile, () -> {
                if (projectile.isDead() || !projectile.isValid()) {
                    entities.remove(projectile.getUniqueId());
                    watcher[0].cancel();
                }
            }, 20L, 20L);
        }
    }

    public void unregisterEntity(Entity entity) {
        // Works even when created is false. Removing an entity that is not tracked does nothing.
        entities.remove(entity.getUniqueId());
    }

    public boolean isRegistered(Entity entity) {
        return entities.containsKey(entity.getUniqueId());
    }

}
