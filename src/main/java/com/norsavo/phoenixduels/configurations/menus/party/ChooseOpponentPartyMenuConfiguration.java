package com.norsavo.phoenixduels.configurations.menus.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.bukkit.Material;

/**
 * Configuration class for the choose opponent party menu.
 */
public class ChooseOpponentPartyMenuConfiguration extends PaginatedContainerConfiguration {
    /**
     * This is a slot-less template for each listed player. Its position comes from the pagination
     * slots, not from the item itself.
     */
    @ConfigField
    @Getter
    protected ContainerItemsConfiguration.NonSlotItemConfiguration playerItem;
    /**
     * The filter item's lore shows the current value through %filter%. Left and right click set
     * and clear the filter.
     */
    @ConfigField
    @Getter
    protected ContainerItemsConfiguration.ItemConfiguration playerFilter;

    /**
     * Constructor that initializes the configuration with specific settings.
     */
    public ChooseOpponentPartyMenuConfiguration() {
        // The type string is set first, together with the title and row count; the pagination
        // slots and border loops below assume this 6-row layout.
        settings.setType("CHALLENGE_OPPONENT"); // Sets the inventory type.
        settings.setTitle("Party - Challenge Party"); // Sets the inventory title.
        settings.setRows(6); // Sets the number of inventory rows.
        settings.setRefreshEnabled(false); // Disables auto-refresh for this menu.
        // The rate is still set while refresh is off, so turning refresh on in the configuration
        // has a value to fall back on.
        settings.setRefreshRate(20); // Sets the refresh rate if auto-refresh is enabled.

        pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT); // Aligns items to the left.
        // The grid starts at column 2, row 2 and spans 3 by 7, giving 21 result slots per page. It
        // sits inside the border built below, so resizing it must keep clear of columns 1 and 9
        // and rows 1 and 6.
        pagination.setSlots(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 2), 3, 7)); // Sets pagination slots in a grid.
        // The pagination fill item is assigned again with a glass pane further down, and the later
        // assignment is the one the instance keeps.
        pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(Material.AIR), 0, "", false, "&a", Lists.newArrayList(), Lists.newArrayList())); // Sets a filler item for empty pagination slots.

        // Configuration for the previous page navigation item.
        pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(1, 3)),
                new ComplexMaterial(Material.ARROW),
                1,
                0,
                false,
                "&aPrevious page",
                Lists.newArrayList(
                        "&8(Page %page%)",
                        "&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"
                ),
                Lists.newArrayList()
        ));

        // Configuration for the next page navigation item.
        pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(9, 3)),
                new ComplexMaterial(Material.ARROW),
                1,
                0,
                false,
                "&aNext page",
                Lists.newArrayList(
                        "&8(Page %page%)",
                        "&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"
                ),
                Lists.newArrayList()
        ));

        // Sets a filler item for the pagination slots.
        pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(Material.GRAY_STAINED_GLASS_PANE), 1, "", false, "&a", Lists.newArrayList(), Lists.newArrayList())); // Sets a filler item for empty pagination slots.
        // %player%, %party_members% and %empty% are placeholders that are filled in when each
        // entry is rendered. The item carries no slot of its own.
        playerItem = new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(Material.PLAYER_HEAD), 0, "", false, "%player%",
                Lists.newArrayList(
                        "",
                        "&fCurrent Party: %empty%",
                        "&8- &7%party_members%",
                        "",
                        "&6Left-Click: &eInvite opponent."
                ), Lists.newArrayList());

        // Configuration for a filter item, allowing players to set or clear filters.
        playerFilter = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(7, 6),
                new ComplexMaterial(Material.HOPPER),
                1,
                0,
                false,
                "&aPlayer Filter",
                Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to filter by player name.",
                        "",
                        "&fFilter: &e%filter%",
                        "",
                        "&6Left-Click: &eSet filter.",
                        "&6Right-Click: &eClear filter."
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1" // Sound effect on click.
                )
        );
        // Clearing first means only the entries added below exist in items, whatever the
        // superclass constructor put there.
        items.clear();
        List<Integer> fillerSlots = new ArrayList<>();

        // Creates filler items along the top and bottom rows of the inventory.
        for (int x = 1; x <= 9; x++) {
            // Rows 1 and 6 are filled across all 9 columns, which gives 18 slots.
            fillerSlots.add(InventoryUtil.getPositionRaw(x, 1)); // Top row
            fillerSlots.add(InventoryUtil.getPositionRaw(x, 6)); // Bottom row
        }

        // Creates filler items along the left and right columns, excluding the corner slots.
        for (int y = 2; y <= 5; y++) {
            // Rows 2 to 5 are filled at columns 1 and 9 only, which adds 8 slots. Starting at row
            // 2 and stopping at row 5 keeps the corners from being added twice, for 26 border
            // slots in total.
            fillerSlots.add(InventoryUtil.getPositionRaw(1, y)); // Left column
            fillerSlots.add(InventoryUtil.getPositionRaw(9, y)); // Right column
        }
        // The go-back entry added below uses slot (5, 6), which is also in this filler list. Both
        // entries therefore claim that bottom-row slot.
        items.put("filler", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(fillerSlots),
                new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE),
                1,
                0,
                "",
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        )); // Adds a filler item.

        // Configuration for the "Go Back" item that redirects to the party menu.
        items.put("go-back", new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(5, 6),
                new ComplexMaterial(Material.ARROW),
                1,
                0,
                false,
                "&aGo back",
                Lists.newArrayList(
                        "&7Click here to go back.",
                        "",
                        "&6Left-Click: &eCancel."
                ),
                Lists.newArrayList(
                        "[MENU] party" // Redirects to the party menu.
                )
        ));
    }

    /**
     * Creates a new instance of the ChooseOpponentPartyMenuConfiguration.
     *
     * @return A new ChooseOpponentPartyMenuConfiguration instance.
     */
    @Override
    public ChooseOpponentPartyMenuConfiguration clone() {
        // This builds a fresh default instance rather than copying the current fields. Any values
        // loaded from file are not carried into the clone.
        return new ChooseOpponentPartyMenuConfiguration();
    }
}
