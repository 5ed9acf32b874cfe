/*
 * Builds the default layout for a six-row paginated menu whose entries are player heads with an
 * "Invite player" action. The constructor fills the inherited settings, pagination and items
 * objects, then sets three extra @ConfigField items: a per-entry template, a filter button and an
 * empty-result notice. Placeholders such as %player%, %filter% and %page% stay as literal text in
 * these strings. A menu renderer elsewhere is left to substitute them.
 */
package com.norsavo.phoenixduels.configurations.menus.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.NonSlotItemConfiguration;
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
 * Holds only default values. Every field is assigned in the constructor, so a fresh instance
 * always carries the full default layout.
 */
public class PartyInvitePlayerMenuConfiguration extends PaginatedContainerConfiguration {

    /**
     * Has no slot of its own, because it is the template applied to each player placed into the
     * paginated slots.
     */
    @Getter
    @ConfigField
    protected NonSlotItemConfiguration playerItem;

    @Getter
    @ConfigField
    protected ItemConfiguration playerFilter;

    @Getter
    @ConfigField
    protected ItemConfiguration noRecords;

    public PartyInvitePlayerMenuConfiguration() {
        settings.setType("PARTY_INVITE_PLAYER");
        settings.setTitle("Party - Invite Player");
        settings.setRows(6);
        settings.setRefreshEnabled(false);
        settings.setRefreshRate(20);

        pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
        // The grid starts at position (2, 2) and spans 3 by 7 slots, giving 21 players per page.
        // It sits inside the border built below.
        pagination.setSlots(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 2), 3, 7));
        pagination.setFillItem(new NonSlotItemConfiguration(new ComplexMaterial(Material.AIR), 0, "", false, "&a", Lists.newArrayList(), Lists.newArrayList()));
        pagination.setPreviousItem(new ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(1, 3)), new ComplexMaterial(Material.ARROW), 1, 0, false, "&aPrevious page", Lists.newArrayList("&8(Page %page%)", "&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"), Lists.newArrayList()));
        pagination.setNextItem(new ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(9, 3)), new ComplexMaterial(Material.ARROW), 1, 0, false, "&aNext page", Lists.newArrayList("&8(Page %page%)", "&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"), Lists.newArrayList()));
        pagination.setFillItem(new NonSlotItemConfiguration(new ComplexMaterial(Material.GRAY_STAINED_GLASS_PANE), 1, "", false, "&a", Lists.newArrayList(), Lists.newArrayList()));

        playerItem = new NonSlotItemConfiguration(new ComplexMaterial(Material.PLAYER_HEAD), 0, "", false, "%player%", Lists.newArrayList("", "&6Left-Click: &eInvite player."), Lists.newArrayList());
        // Sits at (7, 6) in the bottom border row. Left-click and right-click are described as set
        // and clear, and the only action string plays a click sound.
        playerFilter = new ItemConfiguration(SlotCompound.from(7, 6), new ComplexMaterial(Material.HOPPER), 1, 0, false, "&aPlayer Filter", Lists.newArrayList("&7By clicking here you will be able", "&7to filter by player name.", "", "&fFilter: &e%filter%", "", "&6Left-Click: &eSet filter.", "&6Right-Click: &eClear filter."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
        // Placed at (5, 3), inside the paginated area. Its lore explains why a filtered result can
        // be empty: the player is offline or has duel invites turned off.
        noRecords = new ItemConfiguration(SlotCompound.from(5, 3), new ComplexMaterial(Material.BARRIER), 1, 0, "", false, "&cNo players found.", Lists.newArrayList("&7No players were found in this filter.", "", "&7This could mean that the player", "&7is not online or the player", "&7has duel invites turned off."), Lists.newArrayList());

        // Clearing first drops any items the parent constructor added, so only "filler" and
        // "go-back" remain in this menu.
        items.clear();

        // Border slots: top and bottom rows, then left and right columns
        List<Integer> fillerSlots = new ArrayList<>();
        // Running x from 1 to 9 on rows 1 and 6 adds 18 slots.
        for (int x = 1; x <= 9; x++) {
            fillerSlots.add(InventoryUtil.getPositionRaw(x, 1));
            fillerSlots.add(InventoryUtil.getPositionRaw(x, 6));
        }
        // Running y only from 2 to 5 keeps the four corners from being added twice, adding 8 more
        // slots for 26 in total.
        for (int y = 2; y <= 5; y++) {
            fillerSlots.add(InventoryUtil.getPositionRaw(1, y));
            fillerSlots.add(InventoryUtil.getPositionRaw(9, y));
        }

        items.put("filler", new ItemConfiguration(new SlotCompound(fillerSlots), new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE), 1, 0, "", false, "&a", Lists.newArrayList(), Lists.newArrayList()));
        // Its slot (5, 6) is also in the filler list. The action string opens the menu named
        // party_info.
        items.put("go-back", new ItemConfiguration(SlotCompound.from(5, 6), new ComplexMaterial(Material.ARROW), 1, 0, false, "&aGo back", Lists.newArrayList("&7Click here to go back.", "", "&6Left-Click: &eCancel."), Lists.newArrayList("[MENU] party_info")));
    }

    @Override
    public PartyInvitePlayerMenuConfiguration clone() {
        return new PartyInvitePlayerMenuConfiguration();
    }
}
