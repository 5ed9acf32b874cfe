/*
 * Builds the default layout for a four-row, non-paginated menu that acts on one party member, with
 * buttons to promote that member to leader or kick them. Items shared with other menus go into the
 * inherited items map, which is cleared first. The two action buttons are kept as separate final
 * fields. Those fields can only be assigned here in the constructor.
 */
package com.norsavo.phoenixduels.configurations.menus.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.SingleSlotItemConfiguration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;

import lombok.Getter;

import org.bukkit.Material;

public class PartyManageMemberMenuConfiguration extends ContainerConfiguration {

    /**
     * The explicit path gives the configuration key in hyphenated form, and the kick item below
     * does the same.
     */
    @Getter
    @ConfigField(path = "promote-to-leader-item")
    private final SingleSlotItemConfiguration promoteToLeaderItem;

    @Getter
    @ConfigField(path = "kick-member-item")
    private final SingleSlotItemConfiguration kickMemberItem;

    public PartyManageMemberMenuConfiguration() {
        settings.setType("PARTY_MANAGE_MEMBER");
        settings.setTitle("Your Party - Manage Member");
        settings.setRows(4);
        settings.setRefreshEnabled(false);
        settings.setRefreshRate(20);

        items.clear();
        // Both ends of row 4 are passed as slot positions for the black filler panes.
        items.put("bottom-filler", new ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(1, 4), InventoryUtil.getPositionRaw(9, 4)), new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE), 1, 0, false, "&a", Lists.newArrayList(), Lists.newArrayList()));
        // Sits at (5, 4) in the bottom row. Its action string opens the menu named party.
        items.put("go-back", new ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(5, 4)), new ComplexMaterial(Material.ARROW), 1, 0, false, "&6Go Back", Lists.newArrayList("&7Click here to go back.", "", "&6Left-Click: &eGo back."), Lists.newArrayList("[MENU] party")));

        // The promote button sits at (4, 2) and the kick button at (6, 2), placing them on either
        // side of column 5 in row 2. Its lore warns that the current leader loses their party
        // permissions.
        promoteToLeaderItem = new SingleSlotItemConfiguration(InventoryUtil.getPositionRaw(4, 2), new ComplexMaterial(Material.NETHER_STAR), 0, false, "&aPromote to Leader", Lists.newArrayList("&7Click here to promote this", "&7member to leader of this party.", "", "&e&nAfter you promote this member", "&e&nto leader you will lose", "&e&nyour permissions on this party.", "", "&6Left-Click: &ePromote to leader."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
        kickMemberItem = new SingleSlotItemConfiguration(InventoryUtil.getPositionRaw(6, 2), new ComplexMaterial(Material.OAK_DOOR), 0, false, "&aKick Member", Lists.newArrayList("&7Click here to kick this", "&7member from your party.", "", "&6Left-Click: &eKick member."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
    }

    @Override
    public PartyManageMemberMenuConfiguration clone() {
        return new PartyManageMemberMenuConfiguration();
    }
}
