/*
 * A loadout that fills a player's inventory from a shared kit, found through a configured kit-id,
 * or that holds seed items taken from a raw item array. In setup, the player's effects and
 * inventory are cleared first. Then each kit item is placed at its 1-based slot, or at the slot
 * the player's custom layout gives it. Each item gets team colouring, an optional armor trim and a
 * match tag, and layout extras go only into slots that are still empty. The slot-editing methods
 * change the item list of the resolved kit, and they throw an error when no kit resolves.
 */
package com.norsavo.phoenixduels.registry.loadout.buitin;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.internal.ItemUtil;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.trims.KitArmorTrim;
import com.norsavo.phoenixduels.lib.common.trims.TrimsContext;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.InventoryUtil;
import com.norsavo.phoenixduels.managers.kits.ExtendedKits;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutModelHolder;
import com.norsavo.phoenixduels.registry.loadout.Loadout;
import com.norsavo.phoenixduels.registry.loadout.Loadouts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PremadeKitLoadout extends Loadout {
    /**
     * Pads or cuts the array to exactly 41 entries and records each non-null, non-air stack with a
     * 1-based slot, so raw[0] becomes slot 1 and raw[40] becomes slot 41. Entries past index 40
     * are dropped. The result has no kit-id.
     */
    public static PremadeKitLoadout fromArray(ItemStack[] raw) {
        ItemStack[] items = java.util.Arrays.copyOf(raw, 41);
        List<KitItem> mappedItems = new ArrayList<>();

        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];

            if (item == null || item.getType() == Material.AIR)
                continue;

            mappedItems.add(new KitItem(i + 1, item));
        }

        return new PremadeKitLoadout(mappedItems);
    }

    @Getter
    @ConfigField(path = "type")
    private final String typeName;

    @Setter
    @Getter
    @ConfigField(path = "kit-id")
    private String kitId;

    /**
     * Items captured by fromArray and kept until consumeSeedItems drains them. Neither getItems
     * nor setup reads this list; both use the resolved kit.
     */
    private final List<KitItem> seedItems;

    /**
     * With kit-id null, getResolvedKit returns null until setKitId is called, and setup then
     * leaves the inventory empty.
     */
    public PremadeKitLoadout() {
        this((String) null);
    }

    public PremadeKitLoadout(String kitId) {
        this.typeName = "PREMADE_KIT";
        this.kitId = kitId;
        this.seedItems = new ArrayList<>();
    }

    /**
     * The list is stored as given, so it must be mutable: consumeSeedItems clears this same list.
     */
    public PremadeKitLoadout(List<KitItem> seedItems) {
        this.typeName = "PREMADE_KIT";
        this.kitId = null;
        this.seedItems = seedItems;
    }

    /**
     * A null, empty or whitespace-only kit-id gives null without asking the kits manager.
     * Otherwise the result is whatever getKitOrNull returns, which can also be null.
     */
    public Kit getResolvedKit() {
        return kitId == null || kitId.trim().isEmpty() ? null : Duels.getKitsManager().getKitOrNull(kitId);
    }

    public boolean hasSeedItems() {
        return !seedItems.isEmpty();
    }

    /**
     * Returns a snapshot and then empties the stored list, so a second call returns an empty list.
     */
    public List<KitItem> consumeSeedItems() {
        List<KitItem> items = new ArrayList<>(seedItems);
        seedItems.clear();

        return items;
    }

    /**
     * With no resolvable kit, this returns a new empty list rather than null.
     */
    public List<KitItem> getItems() {
        Kit kit = getResolvedKit();
        return kit == null ? new ArrayList<>() : kit.getItems();
    }

    @Override
    public Key getKey() {
        return Loadouts.PREMADE_KIT;
    }

    /**
     * True because setup clears the inventory before filling it with kit items.
     */
    @Override
    public boolean shouldRestoreInventory() {
        return true;
    }

    @Override
    public void setup(MatchTeamPlayer matchPlayer, boolean includeProtections) {
        Player player = matchPlayer.getBukkit();
        // A match player with no Bukkit player is skipped entirely, and their inventory and
        // effects are left as they are.
        if (player == null)
            return;

        // Clearing comes before the kit is resolved, so a missing kit still leaves the player with
        // no effects and an empty inventory.
        InventoryUtil.clearPlayerActivePotions(player);
        InventoryUtil.clearPlayerInventory(player);

        TeamColor teamColor = matchPlayer.getTeamColor();
        Kit resolvedKit = getResolvedKit();
        if (resolvedKit == null) {
            Duels.getLogger().warn("Could not resolve kit for " + player.getName()
                    + " - leaving their inventory empty after this setup() call.");
            return;
        }
        PlayerData data = Duels.getPlayersManager().getCachedDataNow(player);

        // The player's layout is consulted only when the kit allows custom layouts. It is looked
        // up by kit identifier and may be null.
        KitLayoutModelHolder layout = resolvedKit.isAllowedCustomKitLayouts()
                ? data.getLayoutsHolder().get(resolvedKit.getIdentifier())
                : null;

        List<KitItem> resolvedItems = resolvedKit.getItems();
        // Removes the layout's inconsistent slot mappings before any custom slot is read below.
        if (layout != null) layout.removeInconsistentSlots(resolvedKit);

        for (KitItem kitItem : resolvedItems) {
            // Negative slots, such as the KitItem default of -1, mean the item has no position, so
            // it is not placed.
            if (kitItem.getSlot() < 0) continue;

            Integer customSlot = layout == null ? null : layout.getCustomSlot(kitItem.getSlot());
            // Clamps the 1-based slot (the custom one if the layout maps it) to 1..41 and
            // subtracts 1 to get the inventory index. For example, slot 5 goes to index 4, slot 0
            // goes to index 0 and slot 50 goes to index 40.
            int index = MathUtil.clamp(
                    customSlot == null ? kitItem.getSlot() : customSlot,
                    1,
                    getMaxSize()
            ) - 1;

            boolean leatherColoringDisabled = Duels.getFeatureToggles().isDisableLeatherArmorColoring();
            ItemBuilder item = ItemBuilder.of(kitItem.getItem());

            if(!leatherColoringDisabled)
                item.setLeatherColor(teamColor.getBukkitColor());

            // Trims are found in this order: the trim service (premium edition only), keyed by
            // player, original kit slot and material name; then the player's global trims under a
            // key such as "3:DIAMOND_CHESTPLATE"; then the layout's trim for that slot.
            KitArmorTrim trim = null;
            if (Duels.getEdition() == Edition.PREMIUM) {
                String material = kitItem.getItem().getType().name();
                trim = TrimsContext.getService().getTrim(player.getUniqueId(), kitItem.getSlot(), material);

                if (trim == null) {
                    KitArmorTrim legacy = data.getGlobalArmorTrims()
                            .get(kitItem.getSlot() + ":" + material);
                    if (legacy != null) {
                        trim = legacy;

                        // A trim found in the player's global trims is written back to the trim
                        // service, so that later setups find it there first.
                        TrimsContext.getService().setTrim(
                                player.getUniqueId(),
                                kitItem.getSlot(),
                                material,
                                legacy.getPatternKey(),
                                legacy.getMaterialKey());
                    }
                }
            }

            if (trim == null)
                trim = layout == null ? null : layout.getTrim(kitItem.getSlot());

            if (trim != null)
                item.setArmorTrim(trim.getMaterialKey(), trim.getPatternKey());

            item.setNbtTag("duels-match-item", "true");
            ItemStack builtItem = ItemUtil.colorizeItem(item.build(), teamColor);

            player.getInventory().setItem(index, builtItem);
        }

        // Extras are keyed by 1-based slot, with no clamping. They fill only slots left empty by
        // the kit items, so they never overwrite a kit item. They get colouring and the match tag
        // but no trim.
        if (layout != null && !layout.getExtras().isEmpty()) {
            for (Map.Entry<Integer, ItemStack> extra : ExtendedKits.resolve(resolvedKit, layout).entrySet()) {
                int index = extra.getKey() - 1;
                ItemStack current = player.getInventory().getItem(index);
                if (current != null && current.getType() != Material.AIR)
                    continue;

                ItemBuilder item = ItemBuilder.of(extra.getValue());
                if (!Duels.getFeatureToggles().isDisableLeatherArmorColoring())
                    item.setLeatherColor(teamColor.getBukkitColor());

                item.setNbtTag("duels-match-item", "true");
                player.getInventory().setItem(index, ItemUtil.colorizeItem(item.build(), teamColor));
            }
        }
    }

    /**
     * The upper bound for clamping slots in setup; fromArray pads to the same length.
     */
    public int getMaxSize() {
        return 41;
    }

    /**
     * Returns the first item in the resolved kit's list with this slot, or null if there is none
     * or if no kit resolves.
     */
    public KitItem getItemBySlot(int slot) {
        return getItems().stream()
                .filter(kit -> kit.getSlot() == slot)
                .findFirst()
                .orElse(null);
    }

    /**
     * Replaces rather than merges. Only the first item with this slot is removed, and a new
     * KitItem is appended to the end of the kit's list, so the list order changes.
     */
    public KitItem setItemBySlot(int slot, ItemStack item) {
        Kit resolvedKit = getResolvedKit();
        if (resolvedKit == null)
            throw new IllegalStateException("Cannot edit kit items because no kit-id is linked.");

        List<KitItem> target = resolvedKit.getItems();
        KitItem kitItem = target.stream()
                .filter(k -> k.getSlot() == slot)
                .findFirst()
                .orElse(null);

        if (kitItem != null) target.remove(kitItem);

        kitItem = new KitItem(slot, item);
        target.add(kitItem);

        return kitItem;
    }

    /**
     * Slots come in the kit's list order; duplicates and negative slots are kept as they are.
     */
    public List<Integer> getSlots() {
        return getItems().stream()
                .map(KitItem::getSlot)
                .collect(Collectors.toList());
    }

    /**
     * Removes only the first item with this slot. Returns false when nothing matches.
     */
    public boolean removeItemBySlot(int slot) {
        Kit resolvedKit = getResolvedKit();
        if (resolvedKit == null)
            throw new IllegalStateException("Cannot edit kit items because no kit-id is linked.");

        List<KitItem> target = resolvedKit.getItems();
        KitItem item = target.stream()
                .filter(k -> k.getSlot() == slot)
                .findFirst()
                .orElse(null);

        return item == null ? false : target.remove(item);
    }

    @Getter
    @Setter
    @ToString
    @NoArgsConstructor
    @AllArgsConstructor
    public static class KitItem {
        @ConfigField
        private int slot = -1;

        @ConfigField
        private ItemStack item = new ItemStack(Material.AIR);

        /**
         * The stack is built once, here, so later changes to the builder do not reach this item.
         */
        public KitItem(int slot, ItemBuilder item) {
            this.slot = slot;
            this.item = item.build();
        }
    }
}
