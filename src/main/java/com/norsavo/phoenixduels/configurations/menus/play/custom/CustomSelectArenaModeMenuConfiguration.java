/*
 * Builds the default layout for a four-row paginated menu that lists arena modes to choose from.
 * Unlike the party menus, this one has refresh enabled. Modes fill a single row of seven slots,
 * with previous and next arrows at either end of that same row. Each mode entry is rendered from
 * modeItem, whose name and lore carry placeholders for the mode's name, description, kit and arena
 * count. emptyItem supplies the "No modes" notice.
 */
package com.norsavo.phoenixduels.configurations.menus.play.custom;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.NonDisplayBasicItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.NonSlotItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;

import lombok.Getter;

import org.bukkit.Material;

public class CustomSelectArenaModeMenuConfiguration extends PaginatedContainerConfiguration {

    @Getter
    @ConfigField
    protected NonDisplayBasicItemConfiguration modeItem;

    @Getter
    @ConfigField
    protected ItemConfiguration emptyItem;

    public CustomSelectArenaModeMenuConfiguration() {
        settings.setType("CUSTOM_ARENA_MODE");
        settings.setTitle("Select arena mode");
        settings.setRows(4);
        // Turns refresh on with a rate of 60, while the party menus keep refresh off at a rate of
        // 20.
        settings.setRefreshEnabled(true);
        settings.setRefreshRate(60);

        pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
        // A 1 by 7 grid from (2, 2) gives 7 modes per page in row 2, leaving columns 1 and 9 of
        // that row for the arrows set below.
        pagination.setSlots(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 2), 1, 7));
        pagination.setFillItem(new NonSlotItemConfiguration(new ComplexMaterial(Material.GRAY_STAINED_GLASS_PANE), 0, "", false, "&7Empty Slot", Lists.newArrayList(), Lists.newArrayList()));
        // The previous arrow at (1, 2) and the next arrow at (9, 2) sit directly beside the
        // paginated row. The %page% placeholder goes in their lore.
        pagination.setPreviousItem(new ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(1, 2)), new ComplexMaterial(Material.ARROW), 1, 0, false, "&aPrevious page", Lists.newArrayList("&8(Page %page%)", "&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"), Lists.newArrayList()));
        pagination.setNextItem(new ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(9, 2)), new ComplexMaterial(Material.ARROW), 1, 0, false, "&aNext page", Lists.newArrayList("&8(Page %page%)", "&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"), Lists.newArrayList()));

        // Drops any items added by the parent constructor so that only the two entries below
        // remain.
        items.clear();

        items.put("bottom-filler", new ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(1, 4), InventoryUtil.getPositionRaw(9, 4)), new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE), 1, 0, false, "&a", Lists.newArrayList(), Lists.newArrayList()));
        // Covers positions (4, 4) and (6, 4) in the bottom row, which the filler also lists.
        // Clicking it runs the close-inventory action, and its lore describes this as cancel.
        items.put("selected-section", new ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(4, 4), InventoryUtil.getPositionRaw(6, 4)), new ComplexMaterial(Material.RED_STAINED_GLASS_PANE), 1, 0, false, "&cCancel", Lists.newArrayList("&7Click here to cancel and go back.", "", "&6Left-Click: &eCancel."), Lists.newArrayList("[CLOSE_INVENTORY]")));

        // Carries only a name and lore, since slot and material come from each listed mode. The
        // lore shows %arenas% as a count and offers left-click to select and right-click to
        // preview the kit.
        modeItem = new NonDisplayBasicItemConfiguration("&aPlay %display_name%", Lists.newArrayList("&7%description%", "", " %kit%", "", "&e%arenas% &aavailable arena(s)!", "", "&6Left-Click: &eSelect mode.", "&6Right-Click: &ePreview kit."));
        // Shows a player head built from the given texture value at (5, 2), the centre of the
        // paginated row, with the text "No modes".
        emptyItem = new ItemConfiguration(SlotCompound.from(5, 2), new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjc1NDgzNjJhMjRjMGZhODQ1M2U0ZDkzZTY4YzU5NjlkZGJkZTU3YmY2NjY2YzAzMTljMWVkMWU4NGQ4OTA2NSJ9fX0="), 0, 0, "", false, "&cNo modes", Lists.newArrayList("&7No modes were found."), Lists.newArrayList());
    }

    @Override
    public CustomSelectArenaModeMenuConfiguration clone() {
        return new CustomSelectArenaModeMenuConfiguration();
    }
}
