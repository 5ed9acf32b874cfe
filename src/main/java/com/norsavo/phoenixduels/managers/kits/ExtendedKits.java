package com.norsavo.phoenixduels.managers.kits;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutModelHolder;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Access point to the registered extended-kit provider and the placement of
 * extended items within a player's inventory positions (1-41).
 */
public final class ExtendedKits {
    /**
     * Positions run 1 to 41; 1 to 36 are the storage slots searched when relocating an item.
     */
    public static final int MAX_POSITION = 41;
    private static final int LAST_STORAGE_POSITION = 36;

    /**
     * Volatile so a provider registered on one thread is seen by readers on others.
     */
    private static volatile ExtendedKitProvider provider;

    private ExtendedKits() {
    }

    public static void register(ExtendedKitProvider newProvider) {
        provider = newProvider;
    }

    /**
     * Only clears when the caller still owns the slot, so a stale unregister cannot remove a newer
     * provider.
     */
    public static void unregister(ExtendedKitProvider oldProvider) {
        if (provider == oldProvider) {
            provider = null;
        }
    }

    public static ExtendedKitProvider getProvider() {
        return provider;
    }

    public static boolean isAvailable() {
        return provider != null && Duels.isPremium();
    }

    /**
     * All four conditions must hold; a null kit is simply inactive.
     */
    public static boolean isActive(Kit kit) {
        return kit != null && kit.isExtended() && kit.isAllowedCustomKitLayouts() && isAvailable();
    }

    /**
     * Positions of the kit's own items after applying the layout's custom
     * slots; the first item to claim a position keeps it.
     */
    public static Map<Integer, ItemStack> kitPositions(Kit kit, KitLayoutModelHolder layout) {
        Map<Integer, ItemStack> positions = new LinkedHashMap<>();
        for (PremadeKitLoadout.KitItem item : kit.getItems()) {
            int slot = item.getSlot();
            // Out-of-range slots and null or air items are skipped rather than failing.
            if (slot < 1 || slot > MAX_POSITION || isEmpty(item.getItem())) {
                continue;
            }
            // The custom slot replaces the kit slot, and is range-checked again below because the
            // layout may map outside 1 to 41.
            Integer custom = layout == null ? null : layout.getCustomSlot(slot);
            int position = custom == null ? slot : custom;
            if (position < 1 || position > MAX_POSITION) {
                continue;
            }
            // putIfAbsent keeps the first item in kit order when two map to the same position.
            positions.putIfAbsent(position, item.getItem());
        }
        return positions;
    }

    /**
     * Builds the layout's extended items and places them around the kit's own
     * items: an item whose position is already taken moves to the first free
     * storage slot. A failing provider is logged and yields no items.
     */
    public static Map<Integer, ItemStack> resolve(Kit kit, KitLayoutModelHolder layout) {
        // Read once into a local so a concurrent unregister cannot null it between the check and
        // the call.
        ExtendedKitProvider current = provider;
        if (layout == null || layout.getExtras().isEmpty() || !isActive(kit) || current == null) {
            return Collections.emptyMap();
        }
        Map<Integer, ItemStack> built;
        try {
            // The provider gets a copy sorted by position, so its changes never reach the layout's
            // own map.
            built = current.buildItems(kit, new TreeMap<>(layout.getExtras()));
        } catch (RuntimeException ex) {
            Duels.getLogger().warn("Could not build the extended items of kit "
                    + kit.getIdentifier() + " for " + layout.getUniqueId() + ": " + ex.getMessage());
            return Collections.emptyMap();
        }
        if (built == null || built.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<Integer, ItemStack> occupied = kitPositions(kit, layout);
        Map<Integer, ItemStack> placed = new LinkedHashMap<>();
        // Sorted iteration makes relocation deterministic: lower positions claim their spot and
        // free slots first.
        for (Map.Entry<Integer, ItemStack> entry : new TreeMap<>(built).entrySet()) {
            int position = entry.getKey();
            if (isEmpty(entry.getValue()) || position < 1 || position > MAX_POSITION) {
                continue;
            }
            if (!occupied.containsKey(position) && !placed.containsKey(position)) {
                placed.put(position, entry.getValue());
                continue;
            }
            // Only storage slots 1 to 36 are tried; if none is free the item is dropped silently.
            for (int free = 1; free <= LAST_STORAGE_POSITION; free++) {
                // Skip storage slots taken by the kit, already placed, or targeted by another built item.
                if (!occupied.containsKey(free) && !placed.containsKey(free) && !built.containsKey(free)) {
                    placed.put(free, entry.getValue());
                    break;
                }
            }
        }
        return placed;
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR;
    }
}
