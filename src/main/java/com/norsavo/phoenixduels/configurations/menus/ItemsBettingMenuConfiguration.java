/*
 * Supplies the default layout and config bindings for a six-row menu where two sides place bets.
 * Each side has a paginated 4 by 3 bet grid with arrow buttons, a name and lore template for bet
 * items, a ready-state head and a per-player status line. The team grid starts at raw position (2,
 * 2) and the opponent grid at (6, 2). A single "columns" entry puts black glass panes at the
 * separators. Each ConfigField links a field to the dotted path it names, and the constructor
 * fills in the starting values. TeamStateItemConfiguration turns its on, standby and off variants
 * into ItemConfiguration objects on request.
 */
package com.norsavo.phoenixduels.configurations.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Material;

/**
 * Only getters are generated, so outside code can read these fields but not assign them; they stay
 * protected for subclasses.
 */
@Getter
public class ItemsBettingMenuConfiguration extends ContainerConfiguration {

    /**
     * Holds a %countdown% placeholder followed by a literal "s", so once the placeholder is
     * replaced with a count of 5 the title ends in "[5s]" with the colour codes applied.
     */
    @ConfigField(path = "settings.countdown-title")
    protected String settingsCountdownTitle;
    @ConfigField(path = "team.pagination")
    protected PaginatedContainerConfiguration.PaginationConfiguration teamPagination;
    /**
     * The path nests inside team.pagination, so this item lives in the same config section as the
     * team pagination settings.
     */
    @ConfigField(path = "team.pagination.hover-item")
    protected ContainerItemsConfiguration.NonSlotItemConfiguration teamHoverItem;
    @ConfigField(path = "team.betting-item")
    protected ContainerItemsConfiguration.NonDisplayBasicItemConfiguration teamBettingItem;
    /**
     * Uses the three-state TeamStateItemConfiguration (on, standby, off), unlike the opponent's
     * two-state ItemStateConfiguration.
     */
    @ConfigField(path = "team.ready-state")
    protected TeamStateItemConfiguration teamReadyStateItem;
    /**
     * Nested under team.ready-state, so this line format is stored next to the ready-state head it
     * belongs to.
     */
    @ConfigField(path = "team.ready-state.player-display")
    protected String teamReadyUpPlayerDisplay;

    @ConfigField(path = "opponent.pagination")
    protected PaginatedContainerConfiguration.PaginationConfiguration opponentPagination;
    @ConfigField(path = "opponent.betting-item")
    protected ContainerItemsConfiguration.NonDisplayBasicItemConfiguration opponentBettingItem;
    /**
     * Only on and off variants exist here, while the team side also has a standby variant.
     */
    @ConfigField(path = "opponent.ready-state")
    protected ContainerItemsConfiguration.ItemStateConfiguration opponentReadyStateItem;
    @ConfigField(path = "opponent.ready-state.player-display")
    protected String opponentReadyUpPlayerDisplay;

    /**
     * Order matters: settings and the section fields are set first, and then the inherited items
     * map is cleared and refilled. After construction the map holds only the "columns" entry.
     */
    public ItemsBettingMenuConfiguration() {
        settings.setType("items_betting");
        settings.setTitle("Betting Items");
        this.settingsCountdownTitle = "Betting Items &6[&e%countdown%s&6]";
        this.settings.setRows(6);
        // Refresh is off, and the rate of 20 is stored anyway, so turning refresh on through
        // config has a rate ready.
        this.settings.setRefreshEnabled(false);
        this.settings.setRefreshRate(20);

        // The AIR fill item with a bare colour code as its name makes empty grid slots show
        // nothing. Both arrows sit below the grid at positions (2, 6) and (4, 6), and their first
        // lore line shows the %page% placeholder.
        this.teamPagination = new PaginatedContainerConfiguration.PaginationConfiguration(
                PaginationSettings.ItemsAlign.LEFT,
                // Team slots:
                // 1 2 3 4
                // 5 6 7 8
                // 9 a b c
                SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 2), 4, 3),
                new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(Material.AIR), 0, "", false, "&a", Lists.newArrayList(), Lists.newArrayList()),
                // previous page arrow
                new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(2, 6)), new ComplexMaterial(Material.ARROW), 1, 0, false, "&aPrevious page", Lists.newArrayList("&8(Page %page%)", "&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"), Lists.newArrayList()),
                // next page arrow
                new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(4, 6)), new ComplexMaterial(Material.ARROW), 1, 0, false, "&aNext page", Lists.newArrayList("&8(Page %page%)", "&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"), Lists.newArrayList())
        );
        // The hover item has no slot of its own, which matches the NonSlotItemConfiguration type.
        // Its lore offers click or drag and drop to add the held item, and its only action is a
        // sound entry.
        this.teamHoverItem = new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(Material.GREEN_STAINED_GLASS_PANE), 0, "", false, "&aAdd Item", Lists.newArrayList("&7Click here to add the item", "&7you have in your hand as a bet item.", "", "&6Drag & Drop: &eAdd Item."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
        // Only a name and lore template are given, with no material or slot. %display_name%,
        // %owner%, %lore% and %side% are placeholders, and the lore ends with a left-click remove
        // hint that only the team side has.
        this.teamBettingItem = new ContainerItemsConfiguration.NonDisplayBasicItemConfiguration(
                "&a%display_name% &7(%owner%)",
                Lists.newArrayList("%lore%", "&8(%side% Team)", "&6Left-Click: &eRemove item.")
        );
        // The arguments follow the field order of TeamStateItemConfiguration, because they feed
        // its Lombok all-args constructor: slots, then material, custom model data, item model and
        // glow for on, standby and off in that order, then name, lore and actions. Each state gets
        // its own PLAYER_HEAD with a texture string passed as the ComplexMaterial's second
        // argument. The lore carries %players%, %bet% and %state% placeholders.
        this.teamReadyStateItem = new TeamStateItemConfiguration(
                SlotCompound.from(3, 1),
                new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTc2OTVmOTZkZGE2MjZmYWFhMDEwZjRhNWYyOGE1M2NkNjZmNzdkZTBjYzI4MGU3YzU4MjVhZDY1ZWVkYzcyZSJ9fX0="), // state on, accepted
                0,
                "",
                false,
                new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmMxODNmMzYwMWY2NzI5M2E1MWUyNTc3ZGJlYTA1YTQ2MDJlZmE0MzNjYzM1NGU2M2ZjZjdmYmUwMjY0ODZiYyJ9fX0="), // state standby, no status
                0,
                "",
                false,
                new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTQ4ZDdkMWUwM2UxYWYxNDViMDEyNWFiODQxMjg1NjcyYjQyMTI2NWRhMmFiOTE1MDE1ZjkwNTg0MzhiYTJkOCJ9fX0="), // state off, refused
                0,
                "",
                false,
                "&aAccepting Opponent Bet",
                Lists.newArrayList("&7You can get ready up here. Only accept", "&7when you agree with your opponent's bet.", "", "&fYour side: ", "&8- %players%", "", "&fYour bet:", "%bet%", "", "&e&nThe match will start when all players are ready.", "", "&fAre you accepting: &7%state%", "", "&6Left-Click: &eSwitch state."),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );
        this.teamReadyUpPlayerDisplay = "&7%player% &7%state%";

        // Mirrors the team pagination four positions further along. The grid starts at (6, 2), and
        // the arrows sit at (6, 6) and (8, 6).
        this.opponentPagination = new PaginatedContainerConfiguration.PaginationConfiguration(
                PaginationSettings.ItemsAlign.LEFT,
                // Opponent slots:
                // 1 2 3 4
                // 5 6 7 8
                // 9 a b c
                SlotCompound.fromGrid(InventoryUtil.getPositionRaw(6, 2), 4, 3),
                new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(Material.AIR), 0, "", false, "&a", Lists.newArrayList(), Lists.newArrayList()),
                // previous page arrow
                new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(6, 6)), new ComplexMaterial(Material.ARROW), 1, 0, false, "&aPrevious page", Lists.newArrayList("&8(Page %page%)", "&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"), Lists.newArrayList()),
                // next page arrow
                new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(8, 6)), new ComplexMaterial(Material.ARROW), 1, 0, false, "&aNext page", Lists.newArrayList("&8(Page %page%)", "&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"), Lists.newArrayList())
        );
        // Same name template as the team bet item, but the last lore line only names who is
        // betting and offers no remove action.
        this.opponentBettingItem = new ContainerItemsConfiguration.NonDisplayBasicItemConfiguration(
                "&a%display_name% &7(%owner%)",
                Lists.newArrayList("%lore%", "&8(%side% Team)", "&7(%owner% is betting this item)")
        );
        // The argument order is slots, then the on material block, then the off material block,
        // then name, lore and actions. The on and off heads reuse the same texture strings as the
        // team's on and off states.
        this.opponentReadyStateItem = new ContainerItemsConfiguration.ItemStateConfiguration(
                SlotCompound.from(7, 1),
                new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTc2OTVmOTZkZGE2MjZmYWFhMDEwZjRhNWYyOGE1M2NkNjZmNzdkZTBjYzI4MGU3YzU4MjVhZDY1ZWVkYzcyZSJ9fX0="), // state on, accepted
                0,
                "",
                false,
                new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTQ4ZDdkMWUwM2UxYWYxNDViMDEyNWFiODQxMjg1NjcyYjQyMTI2NWRhMmFiOTE1MDE1ZjkwNTg0MzhiYTJkOCJ9fX0="), // state off, refused
                0,
                "",
                false,
                "&aOpponent State",
                Lists.newArrayList("&7Here the state of the opponent.", "&7regarding the bet will be displayed", "", "&fYour opponent: ", "&8- %players%"),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );
        this.opponentReadyUpPlayerDisplay = "&7%player% &7%state%";

        // Clearing first removes any entries put into the inherited map before this point, so
        // "columns" is the only default item.
        items.clear();
        // with(...) merges three single-row grids starting at raw slots 0, 4 and 8 into one
        // SlotCompound, so a single entry draws all the separator panes.
        items.put("columns", new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.fromGrid(0, 6, 1).with(SlotCompound.fromGrid(4, 6, 1)).with(SlotCompound.fromGrid(8, 6, 1)),
                new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE),
                1,
                0,
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));
    }

    /**
     * Builds a new instance through the no-argument constructor. The result therefore carries the
     * defaults set there, not any values later loaded into this instance.
     */
    @Override
    public ItemsBettingMenuConfiguration clone() {
        return new ItemsBettingMenuConfiguration();
    }

    /**
     * Groups the settings for one paginated side: item alignment, the slots to fill, a fill item
     * and two page arrows. The Lombok constructors give it a no-argument form that keeps these
     * field defaults and an all-arguments form in field order.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TeamSideConfiguration {
        /**
         * LEFT matches the alignment passed to both pagination configurations above.
         */
        @ConfigField
        protected PaginationSettings.ItemsAlign alignItems = PaginationSettings.ItemsAlign.LEFT;
        @ConfigField
        private SlotCompound slots = new SlotCompound(10, 16); // This will determine the filling layout
        /**
         * An AIR fill item with an empty name leaves unused slots blank.
         */
        @ConfigField
        protected ContainerItemsConfiguration.NonSlotItemConfiguration fillItem = new ContainerItemsConfiguration.NonSlotItemConfiguration(
                new ComplexMaterial(org.bukkit.Material.AIR),
                0,
                "",
                false,
                "",
                com.google.common.collect.Lists.newArrayList(),
                com.google.common.collect.Lists.newArrayList()
        );
        /**
         * Placed at slot 9 and, by default, shows the page number in the name rather than in the
         * lore.
         */
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration previousItem = new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(9),
                new ComplexMaterial(org.bukkit.Material.ARROW),
                1,
                0,
                "",
                false,
                "&aPrevious page - Page %page%",
                com.google.common.collect.Lists.newArrayList("&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"),
                com.google.common.collect.Lists.newArrayList()
        );
        /**
         * Placed at slot 17, the other end of the row from the previous arrow at slot 9.
         */
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration nextItem = new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(17),
                new ComplexMaterial(org.bukkit.Material.ARROW),
                1,
                0,
                false,
                "&aNext page - Page %page%",
                com.google.common.collect.Lists.newArrayList("&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"),
                com.google.common.collect.Lists.newArrayList()
        );
    }

    /**
     * Stores the look of a ready-state head for three states that share one slot, name, lore and
     * actions. It turns each state into a full ItemConfiguration. Field order is part of its
     * contract, since the all-args constructor is called positionally both in the outer
     * constructor and in clone, so reordering fields would swap arguments there.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TeamStateItemConfiguration implements Cloneable {
        @ConfigField
        protected SlotCompound slots = new SlotCompound(0);
        /**
         * The ENDER_PEARL defaults for all three states apply only when the no-args constructor is
         * used; the outer class passes explicit heads.
         */
        @ConfigField(path = "states.on.material")
        protected ComplexMaterial stateOnMaterial = new ComplexMaterial(Material.ENDER_PEARL);
        @ConfigField(path = "states.on.custom-model-data")
        protected int stateOnCustomModelData = 0;
        /**
         * Item model fields have no initializer, so they stay null unless set by config or a
         * constructor argument. The outer default passes an empty string instead.
         */
        @ConfigField(path = "states.on.item-model")
        protected String stateOnItemModel;
        @ConfigField(path = "states.on.glow")
        protected boolean stateOnGlow = false;
        @ConfigField(path = "states.standby.material")
        protected ComplexMaterial stateStandbyMaterial = new ComplexMaterial(Material.ENDER_PEARL);
        @ConfigField(path = "states.standby.custom-model-data")
        protected int stateStandbyCustomModelData = 0;
        @ConfigField(path = "states.standby.item-model")
        protected String stateStandbyItemModel;
        @ConfigField(path = "states.standby.glow")
        protected boolean stateStandbyGlow = false;
        @ConfigField(path = "states.off.material")
        protected ComplexMaterial stateOffMaterial = new ComplexMaterial(Material.ENDER_PEARL);
        @ConfigField(path = "states.off.custom-model-data")
        protected int stateOffCustomModelData = 0;
        @ConfigField(path = "states.off.item-model")
        protected String stateOffItemModel;
        @ConfigField(path = "states.off.glow")
        protected boolean stateOffGlow = false;
        @ConfigField
        protected String displayName = "&aCustom Display Name";
        @ConfigField
        protected List<String> lore = com.google.common.collect.Lists.newArrayList("&7This is a custom lore");
        @ConfigField
        protected List<String> actions = com.google.common.collect.Lists.newArrayList("[MESSAGE] &7This is a custom action");

        @Override
        public TeamStateItemConfiguration clone() {
            // Copies each ComplexMaterial by rebuilding it from its material and texture, and the
            // lore and action lists as new ArrayLists. The slots object and the strings are passed
            // through as the same references.
            return new TeamStateItemConfiguration(
                    slots,
                    new ComplexMaterial(stateOnMaterial.getMaterial(), stateOnMaterial.getTexture()),
                    stateOnCustomModelData,
                    stateOnItemModel,
                    stateOnGlow,
                    new ComplexMaterial(stateStandbyMaterial.getMaterial(), stateStandbyMaterial.getTexture()),
                    stateStandbyCustomModelData,
                    stateStandbyItemModel,
                    stateStandbyGlow,
                    new ComplexMaterial(stateOffMaterial.getMaterial(), stateOffMaterial.getTexture()),
                    stateOffCustomModelData,
                    stateOffItemModel,
                    stateOffGlow,
                    displayName,
                    new ArrayList<>(lore),
                    new ArrayList<>(actions)
            );
        }

        /**
         * Builds the "on" item with a fixed amount of 1 and this state's material, model data,
         * item model and glow. The slots, name, lore and actions are shared by all three states.
         * The lists are copied into new ArrayLists, so changes to the returned item's lore, such
         * as filling placeholders, do not reach this configuration.
         */
        public ContainerItemsConfiguration.ItemConfiguration asOn() {
            return new ContainerItemsConfiguration.ItemConfiguration(
                    slots,
                    new ComplexMaterial(stateOnMaterial.getMaterial(), stateOnMaterial.getTexture()),
                    1,
                    stateOnCustomModelData,
                    stateOnItemModel,
                    stateOnGlow,
                    displayName,
                    new ArrayList<>(lore),
                    new ArrayList<>(actions)
            );
        }

        /**
         * Same construction as asOn, but takes the standby material, custom model data, item model
         * and glow.
         */
        public ContainerItemsConfiguration.ItemConfiguration asStandby() {
            return new ContainerItemsConfiguration.ItemConfiguration(
                    slots,
                    new ComplexMaterial(stateStandbyMaterial.getMaterial(), stateStandbyMaterial.getTexture()),
                    1,
                    stateStandbyCustomModelData,
                    stateStandbyItemModel,
                    stateStandbyGlow,
                    displayName,
                    new ArrayList<>(lore),
                    new ArrayList<>(actions)
            );
        }

        /**
         * Same construction as asOn, but takes the off material, custom model data, item model and
         * glow.
         */
        public ContainerItemsConfiguration.ItemConfiguration asOff() {
            return new ContainerItemsConfiguration.ItemConfiguration(
                    slots,
                    new ComplexMaterial(stateOffMaterial.getMaterial(), stateOffMaterial.getTexture()),
                    1,
                    stateOffCustomModelData,
                    stateOffItemModel,
                    stateOffGlow,
                    displayName,
                    new ArrayList<>(lore),
                    new ArrayList<>(actions)
            );
        }
    }
}
