/*
 * Records where a premade kit's items sit in a player's inventory when a countdown starts, and
 * later saves any rearrangement as that player's custom layout for the kit. capture builds a
 * snapshot that holds a clone of each kit item keyed by its default slot, plus tracked extras
 * keyed by their negated position, along with the position where each was found. saveIfRearranged
 * rescans the inventory and maps every non-empty slot back to exactly one captured item. If any
 * position changed, it rewrites the stored layout while holding the player's layouts lock. Slots
 * are numbered 1 to 41 and read from inventory index slot minus one, and a null capture means
 * there is nothing to save later.
 */
package com.norsavo.phoenixduels.managers.players.layouts;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.kits.ExtendedKits;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class CountdownKitLayoutCapture {

    /**
     * Slots are 1-based, so 41 covers inventory indexes 0 to 40; positions 37 to 40 count as
     * armor, and items may not move into or out of them.
     */
    private static final int MAX_SLOT = 41, FIRST_ARMOR_SLOT = 37, LAST_ARMOR_SLOT = 40;

    private final Kit kit;
    /**
     * Keys are either positive default kit slots or negative extra positions; insertion order (kit
     * items first, then extras in ascending order) decides which of several equal stacks findOwner
     * falls back to.
     */
    private final Map<Integer, ItemStack> givenItems;
    private final Map<Integer, Integer> givenPositions;
    private final Map<Integer, String> givenExtras;
    /**
     * Whether extended kits were active at capture; the save is refused if this has changed since.
     */
    private final boolean extrasTracked;

    private CountdownKitLayoutCapture(Kit kit, Map<Integer, ItemStack> givenItems,
                                      Map<Integer, Integer> givenPositions, Map<Integer, String> givenExtras,
                                      boolean extrasTracked) {
        this.kit = kit;
        this.givenItems = givenItems;
        this.givenPositions = givenPositions;
        this.givenExtras = givenExtras;
        this.extrasTracked = extrasTracked;
    }

    /**
     * Returns null instead of a partial snapshot whenever the feature, mode, kit, cached player
     * data or inventory contents don't line up with the kit as given.
     */
    public static CountdownKitLayoutCapture capture(Mode mode, Player player) {
        if (player == null || !isEnabled() || !mode.isPremadeKitLoadout()) return null;
        Kit kit = ((PremadeKitLoadout) mode.getLoadout()).getResolvedKit();
        if (kit == null || !kit.isAllowedCustomKitLayouts()) return null;
        PlayerData data = Duels.getPlayersManager().getCachedDataNow(player);
        if (data == null) return null;
        KitLayoutModelHolder layout = data.getLayoutorNull(kit.getIdentifier());
        PlayerInventory inventory = player.getInventory();
        Map<Integer, ItemStack> givenItems = new LinkedHashMap<>();
        Map<Integer, Integer> givenPositions = new HashMap<>();
        Set<Integer> usedPositions = new HashSet<>();
        for (PremadeKitLoadout.KitItem kitItem : kit.getItems()) {
            int defaultSlot = kitItem.getSlot();
            if (defaultSlot < 0) continue;
            // A kit slot of 0 or above 41 can't be mapped to the inventory, so the whole capture
            // is abandoned.
            if (defaultSlot < 1 || defaultSlot > MAX_SLOT) return null;
            Integer customSlot = layout == null ? null : layout.getCustomSlot(defaultSlot);
            int position = customSlot == null ? defaultSlot : customSlot;
            // Two kit items resolving to one position abort the capture; for example, a layout
            // moving slot 2 onto 5 while another item's default slot is 5.
            if (position < 1 || position > MAX_SLOT || !usedPositions.add(position)) return null;
            ItemStack given = inventory.getItem(position - 1);
            // An empty slot where a kit item should be means the inventory no longer matches the
            // kit, so nothing is captured.
            if (isEmpty(given)) return null;
            givenItems.put(defaultSlot, given.clone());
            givenPositions.put(defaultSlot, position);
        }
        boolean extrasTracked = ExtendedKits.isActive(kit);
        Map<Integer, String> givenExtras = new HashMap<>();
        if (extrasTracked && layout != null) {
            // The TreeMap walks extras in ascending position order, and a position already taken
            // by a kit item or an earlier extra is skipped.
            for (Map.Entry<Integer, String> extra : new TreeMap<>(layout.getExtras()).entrySet()) {
                int position = extra.getKey();
                if (position < 1 || position > MAX_SLOT || usedPositions.contains(position)) continue;
                ItemStack given = inventory.getItem(position - 1);
                if (isEmpty(given)) continue;
                usedPositions.add(position);
                // Negating the position keeps extras apart from kit items, whose keys are at least
                // 1; an extra at 12 is stored under -12.
                givenItems.put(-position, given.clone());
                givenPositions.put(-position, position);
                givenExtras.put(-position, extra.getValue());
            }
        }
        return givenItems.isEmpty() ? null : new CountdownKitLayoutCapture(kit, givenItems, givenPositions,
                givenExtras, extrasTracked);
    }

    /**
     * Call this with the same player after the countdown; every failed check returns silently,
     * leaving the stored layout untouched.
     */
    public void saveIfRearranged(Player player) {
        if (!player.isOnline() || !isEnabled() || !kit.isAllowedCustomKitLayouts()) return;
        Set<Integer> givenKitSlots = new HashSet<>();
        for (Integer key : givenItems.keySet()) if (key > 0) givenKitSlots.add(key);
        // If the kit was edited since capture and lost one of the captured default slots, the save
        // is skipped rather than storing a mapping for a slot the kit no longer has.
        if (!new HashSet<>(kit.getSlots()).containsAll(givenKitSlots)) return;
        if (extrasTracked != ExtendedKits.isActive(kit)) return;
        Map<Integer, Integer> newPositions = matchPositions(player.getInventory());
        // Null means the current inventory can't be explained by the captured items, and an equal
        // map means nothing moved.
        if (newPositions == null || newPositions.equals(givenPositions)) return;
        PlayerData data = Duels.getPlayersManager().getCachedDataNow(player);
        if (data == null) return;
        BiMap<Integer, Integer> slots = HashBiMap.create();
        Map<Integer, String> extras = new HashMap<>();
        for (Map.Entry<Integer, Integer> entry : newPositions.entrySet()) {
            if (entry.getKey() < 0) {
                // Extras are re-keyed by their new position and keep the identifier captured with
                // them.
                extras.put(entry.getValue(), givenExtras.get(entry.getKey()));
                continue;
            }
            // Only moved kit items become mappings; positions come from distinct inventory slots,
            // so the BiMap never receives a duplicate value.
            if (!entry.getKey().equals(entry.getValue())) slots.put(entry.getKey(), entry.getValue());
        }
        synchronized (data.getLayoutsHolder()) {
            KitLayoutModelHolder current = data.getLayoutorNull(kit.getIdentifier());
            boolean noTrims = current == null || current.getTrims().isEmpty();
            // When extras aren't tracked, the stored extras are left alone, so any that exist
            // prevent the layout from being deleted.
            boolean noExtras = extrasTracked ? extras.isEmpty()
                    : current == null || current.getExtras().isEmpty();
            // A layout with no moves, trims or extras holds nothing, so it is deleted instead of
            // saved.
            if (slots.isEmpty() && noTrims && noExtras) Duels.getPlayersManager().deleteKitLayout(data, kit.getIdentifier());
            else {
                KitLayoutModelHolder layout = data.getLayout(kit.getIdentifier());
                // Writing straight into the slot map bypasses the holder's own dirty marking,
                // which is why markDirty is called below.
                layout.getSlots().clear();
                layout.getSlots().putAll(slots);
                if (extrasTracked) layout.replaceExtras(extras);
                layout.markDirty();
            }
        }
        Translations.send(player, Translations.t("kit-layout-saved-during-countdown", "%kit%", kit.getDisplayName()));
    }

    /**
     * Returns each captured key's new position, or null if any non-empty slot has no unclaimed
     * matching item, or an armor rule is broken.
     */
    private Map<Integer, Integer> matchPositions(PlayerInventory inventory) {
        Map<Integer, Integer> newPositions = new HashMap<>();
        Set<Integer> unmatched = new HashSet<>(givenItems.keySet());
        for (int position = 1; position <= MAX_SLOT; position++) {
            ItemStack current = inventory.getItem(position - 1);
            if (isEmpty(current)) continue;
            Integer defaultSlot = findOwner(current, position, unmatched);
            if (defaultSlot == null) return null;
            int givenPosition = givenPositions.get(defaultSlot);
            // Example: a helmet given at 40 and now found at 5 returns null, and so does a sword
            // moved from 1 into 38.
            if (position != givenPosition && (isArmorSlot(position) || isArmorSlot(givenPosition))) return null;
            unmatched.remove(defaultSlot);
            newPositions.put(defaultSlot, position);
        }
        // A captured item found nowhere, for example one dropped during the countdown, leaves an
        // entry in unmatched and fails the match.
        return unmatched.isEmpty() ? newPositions : null;
    }

    /**
     * Prefers the unmatched item that was given at this same position, so identical stacks that
     * didn't move keep their slots; otherwise it takes the first equal item in capture order.
     */
    private Integer findOwner(ItemStack current, int position, Set<Integer> unmatched) {
        Integer fallback = null;
        for (Integer defaultSlot : givenItems.keySet()) {
            if (!unmatched.contains(defaultSlot)) continue;
            ItemStack given = givenItems.get(defaultSlot);
            // The amount must match as well, so splitting or merging a stack leaves the slot
            // without an owner.
            if (given.getAmount() != current.getAmount() || !given.isSimilar(current)) continue;
            if (givenPositions.get(defaultSlot) == position) return defaultSlot;
            if (fallback == null) fallback = defaultSlot;
        }
        return fallback;
    }

    private static boolean isEnabled() {
        return Duels.isPremium() && Duels.getConfiguration().isMatchSaveCountdownKitLayout();
    }

    private static boolean isArmorSlot(int slot) {
        return slot >= FIRST_ARMOR_SLOT && slot <= LAST_ARMOR_SLOT;
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR;
    }
}
