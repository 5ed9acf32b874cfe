/*
 * Shows the viewer's duel statistics as one configured item per allowed profile type: challenge,
 * unranked and ranked, in that order. Each item's placeholders are filled from the stats manager
 * and the player's cached data. The chest view re-adds these items on every render, after the base
 * render. The Bedrock form turns the names and lore of the shown items into plain text. Both views
 * build their items through stats(), so which sections appear follows getAllowedTypes().
 */
package com.norsavo.phoenixduels.registry.menus.generic;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.configurations.menus.StatsMenuConfiguration;
import com.norsavo.phoenixduels.internal.ranking.GlobalRatingCalculator;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.managers.stats.PlayerStats;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class StatsLayoutMenu extends GenericConfigurableLayout<StatsMenuConfiguration> {

    /**
     * Creates the stats menu from its configuration.
     */
    public StatsLayoutMenu(StatsMenuConfiguration configuration) {
        super(configuration);
    }

    /**
     * Nothing is prepared here; all stats items are placed in onRender.
     */
    @Override
    public void onPrepare(ContainerView containerView) {
    }

    @Override
    public void onRender(RenderViewContext context) {
        // The base render runs first, then the stats items are placed. They are rebuilt on every
        // render, so each refresh shows current numbers.
        super.onRender(context);

        // Clicking a stats item runs that item's serialized actions for the viewer who clicked.
        for (ContainerItemsConfiguration.ItemConfiguration item : stats(context.getViewer()))
            setItem(context, item, clickCtx -> ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(),
                    item.getActions(), clickCtx.getViewer()));
    }

    @Override
    protected boolean openForm(ContainerView containerView) {
        Player viewer = containerView.getViewer();
        List<String> content = new ArrayList<>();

        for (ContainerItemsConfiguration.ItemConfiguration item : stats(viewer)) {
            // Items rejected by isShown are skipped. A blank line goes between sections but not
            // before the first, so two items give: name1, lore1…, "", name2, lore2….
            if (!isShown(item))
                continue;
            if (!content.isEmpty())
                content.add("");
            content.add(item.getDisplayName());
            content.addAll(item.getLore());
        }

        BedrockForms.Buttons buttons = BedrockForms.buttons();
        addFormItems(buttons, viewer);
        // The close button has a null callback. The switch button reopens this menu as a chest for
        // the same viewer.
        buttons.add(BedrockForms.line("bedrock.close"), null);
        buttons.addSwitchToChest(viewer, () -> open(viewer));
        return buttons.send(viewer, formTitle(viewer), BedrockForms.text(viewer, content), null);
    }

    private List<ContainerItemsConfiguration.ItemConfiguration> stats(Player viewer) {
        List<ContainerItemsConfiguration.ItemConfiguration> items = new ArrayList<>();
        // The cached player data supplies the streak values, while the stats manager supplies the
        // totals for each match type.
        PlayerData data = Duels.getPlayersManager().getCachedDataNow(viewer);

        // The challenge, unranked and ranked blocks share one set of placeholders, and ranked adds
        // %elo%. %delay% comes from getStatsUpdateInternal in the plugin configuration.
        if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.CHALLENGE)) {
            PlayerStats stats = Duels.getStatsManager().getPlayerStats(viewer.getUniqueId(), PlayerStats.MatchType.CHALLENGE);
            items.add(r(getConfiguration().getCustomStatsItem(),
                    "%delay%", Duels.getConfiguration().getStatsUpdateInternal(),
                    "%total_wins%", stats.getTotalWins(),
                    "%win_streak%", data.getPlayerHolder().getWinStreak(PlayerStats.MatchType.CHALLENGE),
                    "%total_losses%", stats.getTotalLosses(),
                    "%loss_streak%", data.getPlayerHolder().getLostStreak(PlayerStats.MatchType.CHALLENGE),
                    "%total_draws%", stats.getTotalDraws(),
                    "%total_kills%", stats.getTotalKills(),
                    "%kill_streak%", data.getPlayerHolder().getKillStreak(PlayerStats.MatchType.CHALLENGE),
                    "%total_deaths%", stats.getTotalDeaths(),
                    "%death_streak%", data.getPlayerHolder().getDeathStreak(PlayerStats.MatchType.CHALLENGE)));
        }

        if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.UNRANKED)) {
            PlayerStats stats = Duels.getStatsManager().getPlayerStats(viewer.getUniqueId(), PlayerStats.MatchType.UNRANKED);
            items.add(r(getConfiguration().getUnrankedStatsItem(),
                    "%delay%", Duels.getConfiguration().getStatsUpdateInternal(),
                    "%total_wins%", stats.getTotalWins(),
                    "%win_streak%", data.getPlayerHolder().getWinStreak(PlayerStats.MatchType.UNRANKED),
                    "%total_losses%", stats.getTotalLosses(),
                    "%loss_streak%", data.getPlayerHolder().getLostStreak(PlayerStats.MatchType.UNRANKED),
                    "%total_draws%", stats.getTotalDraws(),
                    "%total_kills%", stats.getTotalKills(),
                    "%kill_streak%", data.getPlayerHolder().getKillStreak(PlayerStats.MatchType.UNRANKED),
                    "%total_deaths%", stats.getTotalDeaths(),
                    "%death_streak%", data.getPlayerHolder().getDeathStreak(PlayerStats.MatchType.UNRANKED)));
        }

        if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.RANKED)) {
            PlayerStats stats = Duels.getStatsManager().getPlayerStats(viewer.getUniqueId(), PlayerStats.MatchType.RANKED);
            // %elo% is filled with a GlobalRatingCalculator result, built with the modes manager
            // and computed from the player's ranking scores, instead of a value from PlayerStats.
            int globalRating = new GlobalRatingCalculator(Duels.getModesManager()).calculate(data.getRankingScores());
            items.add(r(getConfiguration().getRankedStatsItem(),
                    "%delay%", Duels.getConfiguration().getStatsUpdateInternal(),
                    "%elo%", globalRating,
                    "%total_wins%", stats.getTotalWins(),
                    "%win_streak%", data.getPlayerHolder().getWinStreak(PlayerStats.MatchType.RANKED),
                    "%total_losses%", stats.getTotalLosses(),
                    "%loss_streak%", data.getPlayerHolder().getLostStreak(PlayerStats.MatchType.RANKED),
                    "%total_draws%", stats.getTotalDraws(),
                    "%total_kills%", stats.getTotalKills(),
                    "%kill_streak%", data.getPlayerHolder().getKillStreak(PlayerStats.MatchType.RANKED),
                    "%total_deaths%", stats.getTotalDeaths(),
                    "%death_streak%", data.getPlayerHolder().getDeathStreak(PlayerStats.MatchType.RANKED)));
        }

        return items;
    }

}
