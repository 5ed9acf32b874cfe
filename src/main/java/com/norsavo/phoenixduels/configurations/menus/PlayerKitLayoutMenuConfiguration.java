/*
 * Default layout for the menu where a player edits a kit layout, titled with the %mode%
 * placeholder. Every annotated field is bound to an explicit config path, and the empty-slot
 * materials are grouped under one empty-items section. The constructor adds a go-back item to the
 * inherited item map and sets the reset, save and extra-items buttons. It also sets the armor row,
 * the offhand slot, a separator material, and separate placeholder materials for empty content,
 * hotbar, armor and offhand slots.
 */
package com.norsavo.phoenixduels.configurations.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;

import lombok.Getter;

import org.bukkit.Material;

public class PlayerKitLayoutMenuConfiguration extends ContainerConfiguration {

    @ConfigField(path = "reset-layout-item")
    @Getter
    protected ItemConfiguration resetLayoutItem;

    @ConfigField(path = "save-layout-item")
    @Getter
    protected ItemConfiguration saveLayoutItem;

    @ConfigField(path = "extended-item")
    @Getter
    protected ItemConfiguration extendedItem;

    /**
     * Stored as a bare row number rather than a slot compound. Its default of 6 equals the
     * configured row count, so it points at the last row.
     */
    @ConfigField(path = "armor-row")
    @Getter
    protected int armorRow;

    @ConfigField(path = "offhand-slot")
    @Getter
    protected SlotCompound offhandSlot;

    @ConfigField(path = "separator-item")
    @Getter
    protected ComplexMaterial separatorItem;

    /**
     * The four empty-slot materials share the empty-items prefix, so they sit together in the file
     * as content, hotbar, armor and offhand.
     */
    @ConfigField(path = "empty-items.content")
    @Getter
    protected ComplexMaterial emptyContentItem;

    @ConfigField(path = "empty-items.hotbar")
    @Getter
    protected ComplexMaterial emptyHotbarItem;

    @ConfigField(path = "empty-items.armor")
    @Getter
    protected ComplexMaterial emptyArmorItem;

    @ConfigField(path = "empty-items.offhand")
    @Getter
    protected ComplexMaterial emptyOffhandItem;

    public PlayerKitLayoutMenuConfiguration() {
        settings.setType("PLAYER_KIT");
        settings.setTitle("Editing Layout: %mode%");
        settings.setRows(6);
        settings.setRefreshEnabled(false);
        settings.setRefreshRate(60);

        // Unlike the stats and leaderboard menus, the map is not cleared first, so this adds to
        // whatever the inherited map holds. The only action is the go-back tag.
        this.items.put("go-back", new ItemConfiguration(
                SlotCompound.from(6, 6),
                new ComplexMaterial(Material.ARROW),
                1, 0,
                false,
                "&aGo back 1",
                Lists.newArrayList(
                        "&7Click here to go back.",
                        "",
                        "&6Left-Click: &eCancel."
                ),
                Lists.newArrayList(
                        "[GO_BACK]"
                )
        ));

        // Ui.smallCaps is applied to the click hint while the default is built, so the converted
        // text is what gets stored as the default lore.
        this.resetLayoutItem = new ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(8, 6)),
                new ComplexMaterial(Material.YELLOW_CONCRETE),
                1,
                0,
                false,
                "&aReset Layout",
                Lists.newArrayList(
                        "&7By clicking here you will reset",
                        "&7this kit layout to the default setting.",
                        "",
                        Ui.smallCaps("&6Left-Click: &eReset layout.")
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );
        // Takes position 9 of the same last row used by the reset button at position 8.
        this.saveLayoutItem = new ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(9, 6)),
                new ComplexMaterial(Material.GREEN_CONCRETE),
                1,
                0,
                false,
                "&aSave Layout",
                Lists.newArrayList(
                        "&7Save this layout and return.",
                        "",
                        Ui.smallCaps("&6Left-Click: &eSave.")
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );
        // Lore shows %count% against %max% for the extra items added to the kit.
        this.extendedItem = new ItemConfiguration(
                SlotCompound.from(7, 6),
                new ComplexMaterial(Material.ENDER_CHEST),
                1,
                0,
                false,
                "&aExtra Items",
                Lists.newArrayList(
                        "&7Add extra items to this kit",
                        "&7from the item categories.",
                        "",
                        "&fExtra Items: &e%count%&7/&e%max%",
                        "",
                        "&6Left-Click: &eEdit extra items."
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );

        // 6 matches settings.setRows(6) above, so it stays on the last row only while both values
        // agree.
        armorRow = 6;
        // Same row argument as the reset and save buttons, at position 5.
        offhandSlot = new SlotCompound(InventoryUtil.getPositionRaw(5, 6));

        separatorItem = new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE);

        // Content and hotbar share light gray, while armor and offhand get their own colors so
        // those slots stand apart.
        emptyContentItem = new ComplexMaterial(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
        emptyHotbarItem = new ComplexMaterial(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
        emptyArmorItem = new ComplexMaterial(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        emptyOffhandItem = new ComplexMaterial(Material.ORANGE_STAINED_GLASS_PANE);
    }

    @Override
    public PlayerKitLayoutMenuConfiguration clone() {
        // Returns the constructor defaults, not a copy of this instance's values.
        return new PlayerKitLayoutMenuConfiguration();
    }

}
