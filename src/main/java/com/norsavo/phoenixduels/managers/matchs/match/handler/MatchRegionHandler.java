/*
 * Keeps match players, spectators and nearby mobs inside the arena. Team players are held in the
 * battle region and spectators in the universal region, and both are checked from move,
 * vehicle-move and teleport events. On Folia a teleport predicate is also registered with
 * FoliaTeleportWatcher. When a player is found outside the battle region, the time they left is
 * recorded in timeOutsideRegion, and onTick turns that time into growing damage after a grace
 * period. onTick also sweeps mobs near the arena and pushes back those that were inside it on the
 * previous sweep.
 */
package com.norsavo.phoenixduels.managers.matchs.match.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.cooldown.CooldownHandler;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.limbo.FoliaTeleportWatcher;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.registry.rule.Rules;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.util.Vector;

public class MatchRegionHandler extends MatchComponentHandler implements Listener {

    private static final double ENTITY_SCAN_MARGIN = 6.0;
    private static final double ENTITY_BOUNDARY_INSET = 0.5;
    /**
     * Squared distance, roughly 7.07 blocks. A mob that far from its adjusted boundary point is
     * teleported instead of pushed.
     */
    private static final double ENTITY_TELEPORT_DISTANCE_SQUARED = 50.0;
    private static final double ENTITY_KNOCKBACK_FORCE = 0.45;
    private static final double ENTITY_KNOCKBACK_LIFT = 0.2;

    private final Region region, spectatorRegion;
    private final CooldownHandler cooldown;
    /**
     * Maps a player UUID to the time they were first seen outside the battle region. It is a
     * concurrent map, so onTick can remove entries while iterating over them.
     */
    private final Map<UUID, Long> timeOutsideRegion;
    /**
     * UUIDs of mobs seen inside the bounds on the last sweep. Only these are pushed back when they
     * leave.
     */
    private final Set<UUID> arenaEntities;

    private int delta, entityDelta;

    public MatchRegionHandler(ArenaMatch match) {
        super(match);

        this.region = this.match.getArena().getBattleRegion();
        this.spectatorRegion = this.match.getArena().getUniversalRegion();
        this.cooldown = new CooldownHandler();
        this.timeOutsideRegion = new ConcurrentHashMap<>();
        this.arenaEntities = ConcurrentHashMap.newKeySet();
    }

    @Override
    public void onCreate() {
        Duels.getEventBus().registerListener(this);
        if (Duels.getScheduler().isFolia()) {
            FoliaTeleportWatcher.register(this, this::blocksFoliaTeleport);
        }
    }

    @Override
    public void onTick() {
        // Runs the mob sweep on every other tick, when entityDelta is even.
        if (entityDelta++ % 2 == 0) {
            enforceEntityBoundaries();
        }

        // delta is also incremented at the end of onTick, so it grows by two per tick. This block
        // runs when delta is a multiple of 20 (0, 20, 40...), which is every tenth tick.
        if (delta++ % 20 == 0) {
            // No damage outside a round; time outside the region starts again next round.
            if (match.getState() != MatchState.ROUND_IN_PROGRESS && match.getState() != MatchState.ROUND_START) {
                timeOutsideRegion.clear();
            }
            for (Map.Entry<UUID, Long> entry : timeOutsideRegion.entrySet()) {
                // Drop players that are no longer online
                Player bukkit = Bukkit.getPlayer(entry.getKey());
                if (bukkit == null) {
                    timeOutsideRegion.remove(entry.getKey());
                    continue;
                }

                MatchTeamPlayer player = match.getTeamPlayer(bukkit);
                if (player == null || player.isDisconnected()) {
                    timeOutsideRegion.remove(entry.getKey());
                    continue;
                }

                // Give the player 3 seconds to go back to the region
                long now = System.currentTimeMillis();
                if (now <= entry.getValue() + 3000L) {
                    continue;
                }

                // Damage grows with the time spent past the grace period. For example, 7 seconds
                // outside gives (7000 - 3000) / 1000 = 4 seconds, so 0.5 * 4 = 2.0 damage on each
                // run. The cap of 20 is reached 40 seconds after the grace period ends.
                double timeInSeconds = (now - entry.getValue() - 3000L) / 1000D;
                double damage = 0.5D * timeInSeconds;

                // Cap the damage
                if (damage > 20D) {
                    damage = 20D;
                }

                final double appliedDamage = damage;
                // The damage is run through the scheduler on the player rather than directly from
                // the tick.
                Duels.getScheduler().execute(bukkit, () -> bukkit.damage(appliedDamage));
            }
        }

        delta++;
    }

    @Override
    public void onDestroy() {
        // Clears the tracking state and unregisters both the watcher and the listener. The
        // unregister call runs even when no watcher was registered because the server is not
        // Folia.
        timeOutsideRegion.clear();
        arenaEntities.clear();
        FoliaTeleportWatcher.unregister(this);
        Duels.getEventBus().unregisterListener(this);
    }

    @Override
    public void onDispose() {
        // Only clears the tracking state. The listener and the watcher stay registered.
        timeOutsideRegion.clear();
        arenaEntities.clear();
    }

    @EventHandler
    protected void onPlayerMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();

        // Events that only change head rotation keep x, y and z equal and are ignored.
        if (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()) {
            return;
        }

        enforceBoundary(event.getPlayer(), event.getPlayer());
    }

    @EventHandler
    protected void onVehicleMove(VehicleMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();

        if (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()) {
            return;
        }

        Entity vehicle = event.getVehicle();
        // Only vehicles with a player passenger are checked. The vehicle is the entity that gets
        // moved, and the passenger is the player who is checked and messaged.
        if (!(vehicle.getPassenger() instanceof Player)) {
            return;
        }

        enforceBoundary(vehicle, (Player) vehicle.getPassenger());
    }

    private void enforceBoundary(Entity vessel, Player bukkit) {
        // Spectators are handled separately and never accumulate time outside the region.
        if (match.isSpectating(bukkit)) {
            enforceSpectatorBoundary(vessel, bukkit);
            return;
        }

        if (region == null) {
            return;
        }

        // Do not handle boundaries if the match is over or downtime is in progress
        if (match.getState() != MatchState.ROUND_IN_PROGRESS && match.getState() != MatchState.ROUND_START) {
            return;
        }

        MatchTeamPlayer player = match.getTeamPlayer(bukkit);
        if (player == null || player.isDisconnected()) {
            return;
        }
        if(bukkit.getGameMode() == GameMode.SPECTATOR) return;
        double minY = region.getMinimumPosition().getY();
        // check if player falls below the region
        if (vessel.getLocation().getY() < minY) {
            // these modes handle falling below the floor themselves
            if(match.getMode().containsRule(Rules.BRIDGE) || match.getMode().containsRule(Rules.BED_FIGHT)) {
                return;
            }

            if(!Duels.getConfiguration().isMatchFloorKillEnabled()) {
                return;
            }

            match.handlePlayerDeath(bukkit);
            return;
        }

        if (!intersectsRegion(vessel)) {
            // if the player is on the region floor (and the mode requires death by touching void), we do not handle the boundary
            if (vessel.getLocation().getY() <= region.getMinimumPosition().getY() && match.getMode().containsRule(Rules.TOUCH_VOID_DIE)) {
                return;
            }

            // Only the first exit time is stored, so damage keeps growing from the moment the
            // player first left, not from the latest move.
            if (!timeOutsideRegion.containsKey(bukkit.getUniqueId())) {
                timeOutsideRegion.put(bukkit.getUniqueId(), System.currentTimeMillis());
            }

            Location adjusted = region.adjustToBoundary(vessel.getLocation());
            boolean knockbackDisabled = Duels.getFeatureToggles().isDisableArenaKnockback();

            // If the adjusted point is in another world, the player goes to their spawn if they
            // have one. Otherwise they go to the adjusted point one block lower.
            if (!adjusted.getWorld().equals(vessel.getWorld())) {
                // different world: teleport to the spawn if there is one
                if (player.getSpawnLocation() == null) {
                    Duels.getScheduler().teleport(vessel, adjusted.clone().add(0, -1, 0));
                } else {
                    Duels.getScheduler().teleport(vessel, player.getSpawnLocation());
                }
            } else if (adjusted.distanceSquared(vessel.getLocation()) > 50) {
                Duels.getScheduler().teleport(vessel, adjusted.clone().add(0, -1, 0));
            } else if (!knockbackDisabled) {
                // push the entity back towards the boundary
                Vector force = adjusted.toVector().subtract(vessel.getLocation().toVector());
                if (force.lengthSquared() > 0.001) {
                    force.normalize();
                    force.multiply(0.3);
                    vessel.setVelocity(vessel.getVelocity().add(force));
                }
            }

            // prevent spamming messages
            if (player.isAlive() && cooldown.checkAndUseCooldown(bukkit, 3.0)) {
                Translations.send(bukkit, Translations.t("cant-cross-boundaries"));
            }
        } else {
            // Going back inside clears the timer, so damage stops and the grace period starts
            // again on the next exit.
            timeOutsideRegion.remove(bukkit.getUniqueId());
        }
    }

    private void enforceSpectatorBoundary(Entity vessel, Player bukkit) {
        // Clears any timer left from when this player was a team player, so the damage loop does
        // not hit a spectator.
        timeOutsideRegion.remove(bukkit.getUniqueId());
        if (spectatorRegion == null) {
            return;
        }
        // Spectators are no longer kept inside once the match is finished.
        if (match.getState() == MatchState.FINISHED) {
            return;
        }

        Location location = vessel.getLocation();
        if (spectatorRegion.intersects(location)) {
            return;
        }

        // Spectators are always teleported back inside, with 1.5 passed to adjustToBoundary. They
        // are never pushed.
        Duels.getScheduler().teleport(vessel, spectatorRegion.adjustToBoundary(location, 1.5));
        if (cooldown.checkAndUseCooldown(bukkit, 3.0)) {
            Translations.send(bukkit, Translations.t("cant-cross-boundaries"));
        }
    }

    private void enforceEntityBoundaries() {
        // Uses the battle region when there is one, and the spectator region otherwise.
        Region bounds = region != null ? region : spectatorRegion;
        if (bounds == null || bounds.getWorld() == null) {
            return;
        }

        if (match.getState() == MatchState.FINISHED) {
            // Once the match is finished, tracking is dropped, so no mob is pushed back afterward.
            arenaEntities.clear();
            return;
        }

        if (bounds.getMinimumPosition() == null || bounds.getMaximumPosition() == null) {
            return;
        }

        // Make sure the minimum and maximum positions are ordered.
        bounds.normalize();

        Vector minimum = bounds.getMinimumPosition();
        Vector maximum = bounds.getMaximumPosition();
        Location center = bounds.getCenterPosition().toLocation(bounds.getWorld());
        // Scan a little beyond the region so entities that just left it are found.
        double radiusX = ((maximum.getX() - minimum.getX()) / 2D) + ENTITY_SCAN_MARGIN;
        double radiusY = ((maximum.getY() - minimum.getY()) / 2D) + ENTITY_SCAN_MARGIN;
        double radiusZ = ((maximum.getZ() - minimum.getZ()) / 2D) + ENTITY_SCAN_MARGIN;
        Set<UUID> tracked = new HashSet<>();

        for (Entity entity : bounds.getWorld().getNearbyEntities(center, radiusX, radiusY, radiusZ)) {
            if (!isContainableEntity(entity)) {
                continue;
            }

            if (isInsideBounds(bounds, entity)) {
                tracked.add(entity.getUniqueId());
                continue;
            }

            // Do not rescue unrelated entities near the arena, only things that were already inside it.
            if (arenaEntities.contains(entity.getUniqueId())) {
                tracked.add(entity.getUniqueId());
                pushEntityBack(bounds, entity);
            }
        }

        // The set is rebuilt on each sweep, so a mob that leaves the scan area stops being
        // tracked.
        arenaEntities.clear();
        arenaEntities.addAll(tracked);
    }

    private boolean isContainableEntity(Entity entity) {
        // Entities ridden by players are handled through vehicle movement.
        if (!(entity instanceof LivingEntity) || entity instanceof Player) {
            return false;
        }

        if (entity.isDead() || !entity.isValid()) {
            return false;
        }

        return !(entity.getPassenger() instanceof Player);
    }

    private boolean isInsideBounds(Region bounds, Entity entity) {
        Location location = entity.getLocation();
        // A mob counts as inside if either its feet or its head height is within the bounds.
        return bounds.intersects(location) || bounds.intersects(location.clone().add(0, entity.getHeight(), 0));
    }

    private void pushEntityBack(Region bounds, Entity entity) {
        Location location = entity.getLocation();
        // Entities below the floor are left alone.
        if (location.getY() < bounds.getMinimumPosition().getY()) {
            return;
        }

        Location adjusted = bounds.adjustToBoundary(location, ENTITY_BOUNDARY_INSET);
        // A mob in another world, or more than about 7.07 blocks from its boundary point, is
        // teleported to that point.
        if (!adjusted.getWorld().equals(entity.getWorld()) || adjusted.distanceSquared(location) > ENTITY_TELEPORT_DISTANCE_SQUARED) {
            Duels.getScheduler().teleport(entity, adjusted);
            return;
        }

        Vector force = adjusted.toVector().subtract(location.toVector());
        if (force.lengthSquared() <= 0.001) {
            return;
        }

        force.normalize();
        force.multiply(ENTITY_KNOCKBACK_FORCE);
        // The push replaces the mob's velocity and always has some upward lift. For example, a
        // flat push with y = 0 gets y = 0.2.
        force.setY(Math.max(force.getY(), ENTITY_KNOCKBACK_LIFT));
        entity.setVelocity(force);
    }

    private boolean intersectsRegion(Entity vessel) {
        if (vessel instanceof Player) {
            // Counts as inside if the region check passes or if the player's block position is
            // within the region's X and Z limits and not below its floor. Being above the region's
            // top therefore still counts as inside.
            return region.intersects((Player) vessel) || isWithinSideBounds(vessel.getLocation());
        }

        return region.intersects(vessel.getLocation()) || region.intersects(vessel.getLocation().add(0, vessel.getHeight(), 0)) || isWithinSideBounds(vessel.getLocation());
    }

    private boolean isWithinSideBounds(Location location) {
        // Locations in another world are never within the side bounds.
        if (!location.getWorld().equals(region.getWorld())) {
            return false;
        }

        Vector min = region.getMinimumPosition();
        Vector max = region.getMaximumPosition();
        int x = location.getBlockX();
        int z = location.getBlockZ();

        return x >= min.getX() && x <= max.getX()
                && z >= min.getZ() && z <= max.getZ()
                && location.getBlockY() >= min.getY();
    }

    @EventHandler
    protected void onPlayerTeleport(PlayerTeleportEvent event) {
        Player bukkit = event.getPlayer();
        Location to = event.getTo();

        // Only team players who are not spectators and are still connected are checked. Spectators
        // and missing destinations are ignored.
        if (to == null || !isBoundTeamPlayer(bukkit)) {
            return;
        }

        // Consumable and chorus fruit teleports leaving the region are moved back inside instead of cancelled.
        if ("CONSUMABLE_EFFECT".equals(event.getCause().name())
                || "CHORUS_FRUIT".equals(event.getCause().name())) {
            if (region != null && event.getFrom().getWorld().equals(to.getWorld()) && !region.intersects(to)) {
                // A same-world teleport that lands outside the region is redirected to the
                // boundary instead of being cancelled.
                event.setTo(region.adjustToBoundary(to, 1.5));
                return;
            }
        }

        if (blocksTeleport(bukkit, event.getFrom(), to)) {
            event.setCancelled(true);
        }
    }

    private boolean blocksFoliaTeleport(Player bukkit, Location from, Location to) {
        // A true result blocks the teleport. Teleports are only checked when the player starts
        // inside the spectator or battle region.
        if (!isBoundTeamPlayer(bukkit) || !isInsideArena(from)) {
            return false;
        }

        return blocksTeleport(bukkit, from, to);
    }

    private boolean isBoundTeamPlayer(Player bukkit) {
        if (bukkit.getGameMode() == GameMode.SPECTATOR || match.isSpectating(bukkit)) {
            return false;
        }

        MatchTeamPlayer player = match.getTeamPlayer(bukkit);
        return player != null && !player.isDisconnected();
    }

    private boolean isInsideArena(Location location) {
        return (spectatorRegion != null && spectatorRegion.intersects(location))
                || (region != null && region.intersects(location));
    }

    private boolean blocksTeleport(Player bukkit, Location from, Location to) {
        // A teleport within the same world into the battle region is allowed.
        if (from.getWorld().equals(to.getWorld()) && (region == null || region.intersects(to))) {
            return false;
        }

        Translations.send(bukkit, Translations.t("cant-cross-boundaries"));
        return true;
    }

}
