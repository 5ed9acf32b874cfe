/*
 * Manages the spectators of one arena match. It keeps the UUIDs of spectating players in a set
 * that every method locks on, and hands entering and leaving spectator mode to a SpectatorEngine
 * chosen when the handler is built. Spectators get a hotbar of configured items, each tagged with
 * an action key. Bukkit listeners stop spectators from damaging, building, dropping, picking up or
 * being targeted. onCreate must run first so the event bus delivers events, and onDestroy
 * unregisters the listeners before taking every online spectator out of spectator mode.
 */
package com.norsavo.phoenixduels.managers.matchs.match.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.configurations.others.SpectatorHotbarConfiguration;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyPlayerSwapHandItemsEvent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.ReflectiveClasses;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.handler.spectator.GhostSpectatorEngine;
import com.norsavo.phoenixduels.managers.matchs.match.handler.spectator.SpectatorEngine;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class MatchSpectatorHandler extends MatchComponentHandler implements Listener {

    /**
     * Spectating players, keyed by UUID. Every listener checks membership here, and all access
     * synchronizes on this set.
     */
    private final Set<UUID> playersSpectating = new HashSet<>();
    /**
     * Field initializers run before the constructor body, so each handler instance picks its own
     * engine once, at construction.
     */
    private final SpectatorEngine spectatorEngine = createSpectatorEngine();

    public MatchSpectatorHandler(ArenaMatch match) {
        super(match);
    }

    /**
     * Creates the SpectatorEngine for this match.
     *
     * <p>For PREMIUM with the DEFAULT engine type, the DefaultSpectatorEngine is loaded
     * reflectively; if that is not possible, the {@link GhostSpectatorEngine} is used.
     */
    private static SpectatorEngine createSpectatorEngine() {
        final boolean premium = Duels.getEdition() == Edition.PREMIUM;
        // defaultEngine already includes the premium check, so it is true only for the PREMIUM
        // edition with the DEFAULT engine type configured.
        final boolean defaultEngine = premium && Duels.getConfiguration().getMatchSpectatorEngine() ==
            SettingsConfiguration.SpectatorEngineType.DEFAULT;

        if (premium && defaultEngine) {
            SpectatorEngine engine = (SpectatorEngine) ReflectiveClasses.newInstanceOrNull(
                "com.norsavo.phoenixduels.managers.matchs.match.handler.spectator.DefaultSpectatorEngine"
            );
            if (engine != null) {
                return engine;
            }
        }

        return new GhostSpectatorEngine();
    }

    @Override
    public void onCreate() {
        // Until this registration, none of the @EventHandler methods below receive events.
        Duels.getEventBus().registerListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering first means the listeners no longer react while the remaining spectators
        // are being removed below.
        Duels.getEventBus().unregisterListener(this);

        synchronized (playersSpectating) {
            // The loop walks a copy because leaveSpectator removes from playersSpectating, and
            // changing a HashSet while iterating it would throw ConcurrentModificationException.
            // leaveSpectator takes the same monitor again, which works because Java locks are
            // reentrant.
            for (UUID uuid : new HashSet<>(playersSpectating)) {
                Player player = Bukkit.getPlayer(uuid);
                // Players who are offline are skipped, so their engine exit and inventory clear
                // never run. The clear below still drops their UUIDs.
                if (player != null) leaveSpectator(player);
            }
            playersSpectating.clear();
        }
    }

    @Override
    public void onDispose() {
        // Nothing to do
    }

    @Override
    public void onTick() {
        // Nothing to do
    }

    /**
     * Precondition: unless force is true, the player's inventory must already be cached in
     * PlayerData, because this method clears it. A null player is ignored, and a player already in
     * the set is rejected by the check inside the lock.
     */
    public void joinSpectator(Player player, boolean force, boolean giveItems) {
        if (player == null) return;

        PlayerData data = Duels.getPlayersManager().getCachedDataNow(player);
        Validate.isTrue(force || data.getCachedInventory() != null,
            "Inventory is not cached on PlayerData, this function have destructive actions on inventory");

        synchronized (playersSpectating) {
            Validate.isTrue(!playersSpectating.contains(player.getUniqueId()), "Player already spectating");
            // The engine is entered before the UUID is recorded, so if enterSpectator throws, the
            // player is not counted as spectating.
            spectatorEngine.enterSpectator(player);

            if (giveItems) {
                setSpectatorInventory(player);
            } else {
                player.getInventory().clear();
            }

            // Fire ticks are reset so a player who was burning does not keep burning as a
            // spectator.
            player.setFireTicks(0);
            playersSpectating.add(player.getUniqueId());
        }
    }

    /**
     * A null player returns false and is never looked up in the set.
     */
    public boolean isSpectating(Player player) {
        synchronized (playersSpectating) {
            return player != null && playersSpectating.contains(player.getUniqueId());
        }
    }

    public void leaveSpectator(Player player) {
        if (player == null) return;

        synchronized (playersSpectating) {
            // The order mirrors joinSpectator: the engine exits and the inventory is cleared
            // before the UUID is removed.
            Validate.isTrue(playersSpectating.contains(player.getUniqueId()), "Player not spectating");
            spectatorEngine.exitSpectator(player);
            removeSpectatorInventory(player);
            playersSpectating.remove(player.getUniqueId());
        }
    }

    private void setSpectatorInventory(Player player) {
        player.getInventory().clear();

        // The hotbar configuration is read from the registry on every call, so configuration
        // changes apply to the next player who joins.
        SpectatorHotbarConfiguration hotbar = (SpectatorHotbarConfiguration) MenuRegistry.getInstance().getConfiguration("spectator_hotbar");
        for (Map.Entry<String, ContainerItemsConfiguration.ItemConfiguration> entry : hotbar.getItems().entrySet()) {
            ContainerItemsConfiguration.ItemConfiguration item = entry.getValue();
            // The slot range is inclusive, and only hotbar slots 0 to 8 are filled. For example, a
            // range of 7 to 10 places the item in slots 7 and 8 and skips 9 and 10.
            for (int slot = item.getSlot().getFirst(); slot <= item.getSlot().getLast(); slot++) {
                if (slot < 0 || slot > 8) continue;

                // The item is tagged with its configuration map key, which activateHotbarItem
                // later uses to find the item's actions.
                player.getInventory().setItem(slot,
                    prepareItem(item)
                        .setNbtTag("duels-actions", entry.getKey())
                        .build()
                );
            }
        }

        // The leave item is placed after the configured items, so it overwrites any configured
        // item in the same slot.
        ContainerItemsConfiguration.SingleSlotItemConfiguration leaveItem = hotbar.getLeaveItem();
        if (leaveItem.getSlot() >= 0 && leaveItem.getSlot() <= 8) {
            player.getInventory().setItem(leaveItem.getSlot(),
                prepareItem(leaveItem)
                    .setNbtTag("duels-actions", "duels-leave-arena")
                    .build()
            );
        }

        // After the client is sent the new inventory, selection moves to slot 0.
        player.updateInventory();
        player.getInventory().setHeldItemSlot(0);
    }

    /**
     * Builds a hotbar item from its configuration. The "duels-match-item" tag marks it as a match
     * item, and glow is shown through a level-1 DURABILITY enchantment.
     */
    private ItemBuilder prepareItem(ContainerItemsConfiguration.ItemConfiguration item) {
        ItemBuilder builder = ItemBuilder.of(item.getMaterial().parseItem())
            .setAmount(item.getAmount())
            .setCustomModelData(item.getCustomModelData())
            .setDisplayName(Translations.r(item.getDisplayName()))
            .setLore(Translations.r(item.getLore()))
            .setNbtTag("duels-match-item", "true")
        ;
        if (item.isGlow()) builder.addEnchant(Enchantment.DURABILITY, 1);
        return builder;
    }

    /**
     * Same as the overload above, except that no amount is set, so the builder keeps whatever
     * amount the parsed item has.
     */
    private ItemBuilder prepareItem(ContainerItemsConfiguration.SingleSlotItemConfiguration item) {
        ItemBuilder builder = ItemBuilder.of(item.getMaterial().parseItem())
            .setCustomModelData(item.getCustomModelData())
            .setDisplayName(Translations.r(item.getDisplayName()))
            .setLore(Translations.r(item.getLore()))
            .setNbtTag("duels-match-item", "true")
        ;
        if (item.isGlow()) builder.addEnchant(Enchantment.DURABILITY, 1);
        return builder;
    }

    /**
     * Spectator items are simply wiped on leave. Restoring any cached inventory is left to the
     * caller.
     */
    private void removeSpectatorInventory(Player player) {
        player.getInventory().clear();
        player.updateInventory();
    }

    @EventHandler
    public void onExperienceOrbPickup(EntityTargetLivingEntityEvent event) {
        // This runs only when an experience orb picks a spectating player as its target.
        if (!(event.getEntity() instanceof ExperienceOrb) || !(event.getTarget() instanceof Player)) return;

        Player player = (Player) event.getTarget();
        if (!isSpectating(player)) return;

        // The orb is pushed away first, then its targeting is cancelled so it stops homing in on
        // the spectator.
        repellExpOrb(player, (ExperienceOrb) event.getEntity());
        event.setCancelled(true);
        event.setTarget(null);
    }

    /**
     * Example: with the player at (0,64,0) and the orb at (0.4,64,0.3), dir is (0.4,0,0.3) and the
     * distance is 0.5. The normalized direction is (0.8,0,0.6), so the velocity becomes
     * (0.24,0,0.18). Because dx and dz are both under 1, the orb is teleported to (1.2,64,0.9).
     * Because both are also under 0.5, the orb is then removed. dx and dz are taken before the
     * nudge below, so an orb sitting straight above the player still passes the last two checks.
     */
    final void repellExpOrb(Player player, ExperienceOrb orb) {
        Location pLoc = player.getLocation();
        Location oLoc = orb.getLocation();

        Vector dir = oLoc.toVector().subtract(pLoc.toVector());
        double dx = Math.abs(dir.getX());
        double dz = Math.abs(dir.getZ());

        // Avoiding to lock at zero axis value
        if (dx == 0 && dz == 0) dir.setX(0.001);

        // Only repel orbs within 3 blocks
        if (pLoc.distance(oLoc) <= 3.0) {
            // normalize changes dir itself and returns it, so nDir and dir are the same object.
            Vector nDir = dir.normalize();

            Vector newV = nDir.clone().multiply(0.3); // Multiply for velocity
            newV.setY(0); // No vertical velocity
            orb.setVelocity(newV);

            // Moves orb away from player, only if player is close enough
            if (dx < 1D && dz < 1D) Duels.getScheduler().teleport(orb, oLoc.clone().add(nDir.multiply(1D)));

            // Remove experience orb
            if (dx < 0.5D && dz < 0.5D) orb.remove();
        }
    }

    /**
     * MONITOR handlers run after every lower priority, so the outcome set here is the one that
     * stands.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        if (!isSpectating(player)) return;

        event.setQuitMessage("");
        // The match decides what a spectator leaving means. The true flag marks this path as a
        // disconnect, unlike the false passed from the leave item.
        match.handlePlayerLeave(player, true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        if (!isSpectating(player)) return;

        // Keeping the inventory and clearing the drops stops the spectator hotbar items from
        // falling into the arena.
        event.setDeathMessage("");
        event.getDrops().clear();
        event.setKeepInventory(true);
    }

    /**
     * This overload takes EntityDamageEvent, so every kind of damage to a spectator is cancelled,
     * not only deaths.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        if (!isSpectating(player)) return;

        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onSpectatorRide(VehicleEnterEvent event) {
        if (!(event.getEntered() instanceof Player)) return;
        Player player = (Player) event.getEntered();
        if (!isSpectating(player)) return;

        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDamageByEntity(EntityDamageByEntityEvent event) {
        // Only the spectator as attacker is checked here. Damage received by a spectator is
        // cancelled by the handler above.
        if (!(event.getDamager() instanceof Player)) return;
        Player player = (Player) event.getDamager();
        if (!isSpectating(player)) return;

        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onMinecartDamage(VehicleDamageEvent event) {
        if (!(event.getAttacker() instanceof Player)) return;
        Player player = (Player) event.getAttacker();
        if (!isSpectating(player)) return;

        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (!isSpectating(player)) return;

        // Only block clicks are cancelled. Clicks in the air pass through, while
        // onPlayerClickLeave handles hotbar items for both kinds.
        if (event.getClickedBlock() != null) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        if (!isSpectating(player)) return;

        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        if (!isSpectating(player)) return;

        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        if (!isSpectating(player)) return;

        // Only drops or equal values are cancelled. For example, 20 to 19 is blocked, while 18 to
        // 20 is allowed.
        if (event.getFoodLevel() <= player.getFoodLevel()) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onTarget(EntityTargetEvent event) {
        if (!(event.getTarget() instanceof Player)) return;

        Player player = (Player) event.getTarget();
        if (!isSpectating(player)) return;

        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onItemDrop(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        if (!isSpectating(player)) return;

        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onItemPickUp(PlayerPickupItemEvent event) {
        Player player = event.getPlayer();
        if (!isSpectating(player)) return;

        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerPickupExperience(PlayerExpChangeEvent event) {
        Player player = event.getPlayer();
        if (!isSpectating(player)) return;

        // Setting the amount to zero grants the spectator no experience from the change.
        event.setAmount(0);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerCropTrample(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (!isSpectating(player)) return;

        if (event.getAction() != Action.PHYSICAL) return;
        // The pattern matches both the legacy material name SOIL and the newer FARMLAND.
        if (event.getClickedBlock() != null && event.getClickedBlock().getType().toString().matches("SOIL|FARMLAND")) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerSwapHandItems(LegacyPlayerSwapHandItemsEvent event) {
        ItemStack it = event.getOffHandItem();
        // An empty off-hand slot is left alone before any spectator lookup is made.
        if (it == null || it.getType() == Material.AIR) return;

        Player player = event.getPlayer();
        if (!isSpectating(player)) return;

        // Only swaps of tagged spectator items are cancelled, so those items stay in their slots.
        // Untagged items swap normally.
        String value = ItemBuilder.of(event.getOffHandItem()).getNbtTagString("duels-actions");
        if (value == null) return;
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerClickLeave(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (!isSpectating(player)) return;

        // Cancelling on a hit stops the item's normal use after its action has run.
        if (activateHotbarItem(player, event.getItem())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onSpectatorHotbarSelect(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        if (!isSpectating(player)) return;
        // Only in SPECTATOR game mode does scrolling to a slot trigger its item. Cancelling the
        // event keeps the previous slot selected.
        if (player.getGameMode() != GameMode.SPECTATOR) return;

        if (activateHotbarItem(player, player.getInventory().getItem(event.getNewSlot()))) {
            event.setCancelled(true);
        }
    }

    /**
     * Returns true for any item carrying a "duels-actions" tag, even when the key has no
     * configuration. In that case nothing runs, but the calling event is still cancelled.
     */
    private boolean activateHotbarItem(Player player, ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return false;

        String value = ItemBuilder.of(item).getNbtTagString("duels-actions");
        if (value == null) return false;

        switch (value) {
            case "duels-leave-arena":
                // The leave key is checked before the map lookup, so it never needs a
                // configuration entry.
                match.handlePlayerLeave(player, false);
                break;
            default:
                // Any other key is looked up in the current hotbar configuration. Its serialized
                // actions run for the player through the plugin's action factory.
                SpectatorHotbarConfiguration hotbar = (SpectatorHotbarConfiguration) MenuRegistry.getInstance().getConfiguration("spectator_hotbar");
                ContainerItemsConfiguration.ItemConfiguration configuration = hotbar.getItems().get(value);
                if (configuration != null) {
                    ActionsFacade.executeSerializedActions(Actions.getFactory(), getPlugin(), configuration.getActions(), player);
                }
                break;
        }
        return true;
    }

}
