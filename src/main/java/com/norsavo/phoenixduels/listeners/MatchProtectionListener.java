/*
 * Keeps items tagged duels-match-item away from players who are not in a match, stops such players
 * from teleporting into arena regions, and stops players in a match from placing or opening ender
 * chests. Each handler first looks the player up in the shared table of match players. Tagged
 * items found on players outside a match are deleted, and the player gets the item-banned message.
 * Admins and holders of the region bypass permission may still enter arena regions.
 */
package com.norsavo.phoenixduels.listeners;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.MapArenasPool;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The MatchProtectionListener class is responsible for handling the protection
 * of the match items and arena blocks.
 */
public class MatchProtectionListener implements Listener {

    private final MatchsManager manager;

    public MatchProtectionListener(MatchsManager manager) {
        this.manager = manager;
    }

    /**
     * Cancel teleports of players outside a match into an arena region.
     *
     * @param event The player teleport event.
     */
    @Deprecated
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerPickupItem(PlayerTeleportEvent event) {
        // blocksArenaEntry also sends the region warning, so this handler only cancels the
        // teleport.
        if (blocksArenaEntry(event.getPlayer(), event.getTo()))
            event.setCancelled(true);
    }

    /**
     * Returns true when the target lies inside the universal region of any arena instance of any
     * map; admins, bypass holders and players already in a match are never blocked.
     */
    public boolean blocksArenaEntry(Player bukkit, Location to) {
        if (bukkit.hasPermission("phoenixduels.admin") || bukkit.hasPermission("phoenixduels.region.bypass")) {
            return false;
        }
        MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
        if (player != null) {
            return false;
        }
        boolean blocked = false;
        for (Map map : Duels.getMapsManager().getMaps()) {
            MapArenasPool pool = Duels.getMapsManager().getMapPool(map);
            for (PhysicalArena physical : pool.getInstances()) {
                // An instance without a region cannot contain the destination.
                if (physical.getUniversalRegion() == null)
                    continue;
                if (!physical.getUniversalRegion().intersects(to))
                    continue;
                Translations.send(bukkit, Translations.t("region-not-allowed"));
                blocked = true;
                // The break leaves only this map's instance loop; the scan goes on through the
                // remaining maps.
                break;
            }
        }
        return blocked;
    }

    /**
     * Handle the player pickup item event in the match system.
     *
     * @param event The player pickup item event.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerPickupItem(PlayerPickupItemEvent event) {
        // An item entity that is already dead is ignored.
        if (event.getItem().isDead()) {
            return;
        }
        Player bukkit = event.getPlayer();
        // Players in a match may carry match items, so only players outside a match are checked.
        MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
        if (player != null) {
            return;
        }
        ItemBuilder item = ItemBuilder.of(event.getItem().getItemStack());
        // Any non-null tag value marks the item as match gear, whatever its content.
        if (item.getNbtTagString("duels-match-item") != null) {
            Translations.send(bukkit, Translations.t("item-banned"));
            // Removing the entity and cancelling means the item neither enters the inventory nor
            // stays on the ground.
            event.getItem().remove();
            event.setCancelled(true);
        }
    }

    /**
     * Handle the player drop item event in the match system.
     *
     * @param event The player drop item event.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerPickupItem(PlayerDropItemEvent event) {
        Player bukkit = event.getPlayer();
        MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
        if (player != null) {
            return;
        }
        ItemBuilder item = ItemBuilder.of(event.getItemDrop().getItemStack());
        if (item.getNbtTagString("duels-match-item") != null) {
            Translations.send(bukkit, Translations.t("item-banned"));
            // The drop is not cancelled, so the item has already left the inventory, and removing
            // the dropped entity deletes it.
            event.getItemDrop().remove();
        }
    }

    /**
     * Handle the player interact event in the match system.
     *
     * @param event The player interact event.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player bukkit = event.getPlayer();
        ItemStack hand = bukkit.getInventory().getItemInHand();
        // An empty hand holds nothing that could be banned.
        if (hand == null || hand.getType() == Material.AIR) {
            return;
        }
        MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
        if (player != null) {
            return;
        }
        ItemBuilder item = ItemBuilder.of(hand);
        if (item.getNbtTagString("duels-match-item") != null) {
            Translations.send(bukkit, Translations.t("item-banned"));
            // Clearing the hand deletes the item, and cancelling blocks the use it was clicked
            // for.
            bukkit.getInventory().setItemInHand(new ItemStack(Material.AIR));
            event.setCancelled(true);
        }
    }

    /**
     * Handle the inventory click event in the match system.
     *
     * @param event The inventory click event.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        Player bukkit = (Player) event.getWhoClicked();
        MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
        if (player != null) {
            return;
        }
        boolean banned = false;
        // Both the stack on the cursor and the stack in the clicked slot are checked, since a
        // tagged item can sit in either.
        ItemStack targetItem = event.getCursor();
        if (targetItem != null && targetItem.getType() != Material.AIR) {
            ItemBuilder item = ItemBuilder.of(targetItem);
            if (item.getNbtTagString("duels-match-item") != null) {
                event.setCursor(new ItemStack(Material.AIR));
                banned = true;
            }
        }
        targetItem = event.getCurrentItem();
        if (targetItem != null && targetItem.getType() != Material.AIR) {
            ItemBuilder item = ItemBuilder.of(targetItem);
            if (item.getNbtTagString("duels-match-item") != null) {
                event.setCurrentItem(new ItemStack(Material.AIR));
                banned = true;
            }
        }
        // When nothing was removed, no message is sent and no inventory resync is needed.
        if (!banned) {
            return;
        }
        Translations.send(bukkit, Translations.t("item-banned"));
        // Resyncs the client so it stops showing the stacks that were cleared.
        bukkit.updateInventory();
    }

    /**
     * This method ensures that an ender chest cannot be placed by players in a match.
     *
     * @param event The block place event.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEnderChestPlace(BlockPlaceEvent event) {
        Player bukkit = event.getPlayer();
        MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
        // Only players in a match are restricted here; players outside a match can place ender
        // chests.
        if (player == null || event.getBlockPlaced().getType() != Material.ENDER_CHEST) {
            return;
        }
        event.setCancelled(true);
        Translations.send(bukkit, Translations.t("block-banned"));
    }

    /**
     * This method ensures that an ender chest cannot be opened by players in a match.
     *
     * @param event The legacy player interact event.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEnderChestInteract(LegacyPlayerInteractEvent event) {
        Player bukkit = event.getPlayer();
        MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
        // Clicks that hit no block carry a null clicked block and are let through.
        if (player == null || event.getClickedBlock() == null || event.getClickedBlock().getType() != Material.ENDER_CHEST) {
            return;
        }
        event.setCancelled(true);
        Translations.send(bukkit, Translations.t("block-banned"));
    }

}
