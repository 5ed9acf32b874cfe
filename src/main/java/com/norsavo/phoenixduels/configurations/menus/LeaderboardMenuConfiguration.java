/*
 * Default layout for a paged leaderboard menu. The constructor fills the inherited container
 * settings and pagination settings, sets three filter and sorting buttons, the per-player entry,
 * and the loading and empty-result items. It then replaces the inherited item map with a section
 * header shared in form with the stats menu. Each annotated field is exposed by a getter for the
 * code that builds the menu, and clone hands back a fresh set of defaults.
 */
package com.norsavo.phoenixduels.configurations.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.NonSlotItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;

import lombok.Getter;

import org.bukkit.Material;

public class LeaderboardMenuConfiguration extends PaginatedContainerConfiguration {

    /**
     * Match, period and sorting buttons share one pattern: an %options% lore placeholder, a
     * left-click hint to swap the value, and a click sound.
     */
    @ConfigField
    @Getter
    protected ItemConfiguration matchFilterItem;

    @ConfigField
    @Getter
    protected ItemConfiguration periodFilterItem;

    @ConfigField
    @Getter
    protected ItemConfiguration sortingItem;

    /**
     * Has no slot argument, unlike the ItemConfiguration fields, so where it appears is left to
     * the code that lays out entries.
     */
    @ConfigField
    @Getter
    protected NonSlotItemConfiguration playerItem;

    /**
     * Also has no slot of its own, like the player entry.
     */
    @ConfigField
    @Getter
    protected NonSlotItemConfiguration loadingItem;

    /**
     * The only one of the three result-state items given a fixed slot.
     */
    @ConfigField
    @Getter
    protected ItemConfiguration emptyItem;

    public LeaderboardMenuConfiguration() {
        settings.setType("LEADERBOARD");
        settings.setTitle("Leaderboard");
        // Six rows match the largest row number, 5, used by the previous, next and empty items
        // below.
        settings.setRows(6);
        settings.setRefreshEnabled(false);
        settings.setRefreshRate(20);

        // Entries are placed left-aligned into the grid of slots built from the start position
        // passed to fromGrid.
        pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
        pagination.setSlots(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 4), 3, 7));
        // The fill item is AIR with an empty name and no lore, and an AIR item shows as nothing in
        // an inventory.
        pagination.setFillItem(new NonSlotItemConfiguration(
                new ComplexMaterial(Material.AIR),
                0,
                "",
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));
        // Previous and next arrows sit at positions 1 and 9 of row argument 5, and their lore
        // shows the page through %page%.
        pagination.setPreviousItem(new ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(1, 5)),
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
        pagination.setNextItem(new ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(9, 5)),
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

        // Period, match and sorting buttons use first arguments 2, 3 and 8 with second argument 3,
        // so all three share one value of that argument.
        this.periodFilterItem = new ItemConfiguration(
                SlotCompound.from(2, 3),
                new ComplexMaterial(Material.HOPPER),
                1,
                0,
                false,
                "&aFilter by period",
                Lists.newArrayList(
                        "",
                        "&fOptions:",
                        "%options%",
                        "",
                        "&6Left-Click: &eSwap period."
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );

        // Its lore and click action have the same layout as the period button, and only the
        // material, title and hint text differ.
        this.matchFilterItem = new ItemConfiguration(
                SlotCompound.from(3, 3),
                new ComplexMaterial(Material.ITEM_FRAME),
                1,
                0,
                false,
                "&aFilter by match",
                Lists.newArrayList(
                        "",
                        "&fOptions:",
                        "%options%",
                        "",
                        "&6Left-Click: &eSwap match."
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );

        this.sortingItem = new ItemConfiguration(
                SlotCompound.from(8, 3),
                new ComplexMaterial(Material.REPEATER),
                1,
                0,
                false,
                "&aSorting",
                Lists.newArrayList(
                        "",
                        "&fOptions:",
                        "%options%",
                        "",
                        "&6Left-Click: &eSwap sorting."
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );

        // Lore fills %position%, %player%, %delay% and the total win, loss, draw, kill and death
        // counters for each entry.
        this.playerItem = new NonSlotItemConfiguration(
                new ComplexMaterial(Material.PLAYER_HEAD),
                0,
                "",
                false,
                "&e%position%. &a%player%",
                Lists.newArrayList(
                        "&7(Leaderboard update every %delay% seconds)",
                        "",
                        "&fTotal Wins: &a%total_wins%",
                        "",
                        "&fTotal Losses: &c%total_losses%",
                        "&fTotal Draws: &e%total_draws%",
                        "",
                        "&fTotal Kills: &6%total_kills%",
                        "&fTotal Deaths: &6%total_deaths%"
                ),
                Lists.newArrayList()
        );

        // A player head with a fixed texture value, with lore telling the viewer to wait while the
        // leaderboard loads.
        this.loadingItem = new NonSlotItemConfiguration(
                new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjcwNWZkOTRhMGM0MzE5MjdmYjRlNjM5YjBmY2ZiNDk3MTdlNDEyMjg1YTAyYjQzOWUwMTEyZGEyMmIyZTJlYyJ9fX0="),
                0,
                "",
                false,
                "&aLoading...",
                Lists.newArrayList(
                        "&7The leaderboard is loading.",
                        "&7Wait a few seconds."
                ),
                Lists.newArrayList()
        );

        // Uses the longer ItemConfiguration constructor that takes an extra numeric argument and a
        // string before the flag.
        this.emptyItem = new ItemConfiguration(
                SlotCompound.from(5, 5),
                new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjc1NDgzNjJhMjRjMGZhODQ1M2U0ZDkzZTY4YzU5NjlkZGJkZTU3YmY2NjY2YzAzMTljMWVkMWU4NGQ4OTA2NSJ9fX0="),
                0,
                0,
                "",
                false,
                "&cNo records",
                Lists.newArrayList(
                        "&7No records were found",
                        "&7according to the current filter."
                ),
                Lists.newArrayList()
        );

        // Drops whatever the inherited map already holds, so these four entries are the only
        // default items.
        this.items.clear();
        // Gray panes given by the two-argument SlotCompound with 9 and 17 form the top filler,
        // also used by the stats menu.
        items.put("top-filler", new ItemConfiguration(
                new SlotCompound(9, 17),
                new ComplexMaterial(Material.GRAY_STAINED_GLASS_PANE),
                1,
                0,
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));
        // The black pane sits at (6, 2) here and at (4, 2) in the stats menu, so its position
        // differs by which section is open.
        items.put("selected-section", new ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(6, 2)),
                new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE),
                1,
                0,
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));
        // The tab for the other section carries actions that open the stats menu and play a click.
        // Its boolean flag is false, while the tab for this menu is true.
        items.put("stats", new ItemConfiguration(
                new SlotCompound(3),
                new ComplexMaterial(Material.PAPER),
                1,
                0,
                false,
                "&aYour Stats",
                Lists.newArrayList(
                        "&7Click here to navigate to your stats section.",
                        "",
                        "&7Here you will be able to see all your",
                        "&7statistics such as matchs played, wins,",
                        "&7losses, ranking score and much more.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList(
                        "[MENU] stats",
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        ));
        // The tab for this menu has its flag set to true and no click actions. The stats menu uses
        // the same arrangement in reverse.
        items.put("leaderboard", new ItemConfiguration(
                new SlotCompound(5),
                new ComplexMaterial(Material.NETHER_STAR),
                1,
                0,
                true,
                "&aLeaderboard",
                Lists.newArrayList(
                        "&7Click here to navigate to your leaderboard section.",
                        "",
                        "&7See the top players in each game mode.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList()
        ));
    }

    /**
     * Returns the constructor defaults, not a copy of this instance's current values.
     */
    @Override
    public LeaderboardMenuConfiguration clone() {
        return new LeaderboardMenuConfiguration();
    }

}
