/*
 * Default layout for a player statistics menu with refresh turned on. The constructor replaces the
 * inherited item map with the section header shared with the leaderboard menu, so the two menus
 * link to each other. It then sets three stat items for custom, unranked and ranked play, whose
 * lore is filled through placeholders. The three items are final fields exposed by getters, and
 * clone returns a fresh default instance.
 */
package com.norsavo.phoenixduels.configurations.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;

import lombok.Getter;

import org.bukkit.Material;

public class StatsMenuConfiguration extends ContainerConfiguration {

    /**
     * Declared final, so in plain Java only the constructor assigns these three items.
     */
    @ConfigField
    @Getter
    private final ItemConfiguration customStatsItem;

    @ConfigField
    @Getter
    private final ItemConfiguration unrankedStatsItem;

    @ConfigField
    @Getter
    private final ItemConfiguration rankedStatsItem;

    public StatsMenuConfiguration() {
        settings.setType("STATS");
        settings.setTitle("Your Stats");
        settings.setRows(6);
        // Refresh is on here at rate 60, while the leaderboard menu keeps it off.
        settings.setRefreshEnabled(true);
        settings.setRefreshRate(60);

        // Empties the inherited map so only the four header entries below are defaults.
        this.items.clear();
        // Same slots and material as the leaderboard menu's top filler, so the header looks the
        // same when moving between the two.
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
        // The position is (4, 2) here against (6, 2) in the leaderboard menu, so the black pane
        // differs with the open section.
        items.put("selected-section", new ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(4, 2)),
                new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE),
                1,
                0,
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));
        // The tab for this menu has its flag set to true and no actions, so clicking it does
        // nothing.
        items.put("stats", new ItemConfiguration(
                new SlotCompound(3),
                new ComplexMaterial(Material.PAPER),
                1,
                0,
                true,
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
                Lists.newArrayList()
        ));
        // Opens the leaderboard menu and plays a click. This mirrors the leaderboard menu's stats
        // tab, which opens this menu.
        items.put("leaderboard", new ItemConfiguration(
                new SlotCompound(5),
                new ComplexMaterial(Material.NETHER_STAR),
                1,
                0,
                false,
                "&aLeaderboard",
                Lists.newArrayList(
                        "&7Click here to navigate to your leaderboard section.",
                        "",
                        "&7See the top players in each game mode.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList(
                        "[MENU] leaderboard",
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        ));

        // The three stat items use first arguments 3, 5 and 7 with second argument 4, spaced two
        // apart on one shared value.
        this.customStatsItem = new ItemConfiguration(
                SlotCompound.from(3, 4),
                new ComplexMaterial(Material.SUGAR),
                1,
                0,
                false,
                "&aChallenge Stats",
                Lists.newArrayList(
                        "&7(Statistics update every %delay% seconds)",
                        "",
                        "&fTotal Wins: &a%total_wins%",
                        "&fWin Streak: &a%win_streak%",
                        "",
                        "&fTotal Losses: &c%total_losses%",
                        "&fLoss Streak: &c%loss_streak%",
                        "",
                        "&fTotal Draws: &e%total_draws%",
                        "",
                        "&fTotal Kills: &6%total_kills%",
                        "&fKill Streak: &6%kill_streak%",
                        "",
                        "&fTotal Deaths: &6%total_deaths%",
                        "&fDeath Streak: &6%death_streak%"
                ),
                Lists.newArrayList()
        );

        // Its lore is identical to the challenge item, and only the slot, material and title
        // differ.
        this.unrankedStatsItem = new ItemConfiguration(
                SlotCompound.from(5, 4),
                new ComplexMaterial(Material.GLOWSTONE_DUST),
                1,
                0,
                false,
                "&aUnranked Stats",
                Lists.newArrayList(
                        "&7(Statistics update every %delay% seconds)",
                        "",
                        "&fTotal Wins: &a%total_wins%",
                        "&fWin Streak: &a%win_streak%",
                        "",
                        "&fTotal Losses: &c%total_losses%",
                        "&fLoss Streak: &c%loss_streak%",
                        "",
                        "&fTotal Draws: &e%total_draws%",
                        "",
                        "&fTotal Kills: &6%total_kills%",
                        "&fKill Streak: &6%kill_streak%",
                        "",
                        "&fTotal Deaths: &6%total_deaths%",
                        "&fDeath Streak: &6%death_streak%"
                ),
                Lists.newArrayList()
        );

        // Adds a %elo% line above the counters shared with the other two items.
        this.rankedStatsItem = new ItemConfiguration(
                SlotCompound.from(7, 4),
                new ComplexMaterial(Material.REDSTONE),
                1,
                0,
                false,
                "&aRanked Stats",
                Lists.newArrayList(
                        "&7(Statistics update every %delay% seconds)",
                        "",
                        "&fGlobal Elo: &a%elo%",
                        "",
                        "&fTotal Wins: &a%total_wins%",
                        "&fWin Streak: &a%win_streak%",
                        "",
                        "&fTotal Losses: &c%total_losses%",
                        "&fLoss Streak: &c%loss_streak%",
                        "",
                        "&fTotal Draws: &e%total_draws%",
                        "",
                        "&fTotal Kills: &6%total_kills%",
                        "&fKill Streak: &6%kill_streak%",
                        "",
                        "&fTotal Deaths: &6%total_deaths%",
                        "&fDeath Streak: &6%death_streak%"
                ),
                Lists.newArrayList()
        );
    }

    @Override
    public StatsMenuConfiguration clone() {
        // Returns the constructor defaults rather than a copy of the current values.
        return new StatsMenuConfiguration();
    }

}
