/*
 * Displays a paginated player leaderboard whose entries load asynchronously from the stats
 * manager. Filter state (match type, period, sorting and an optional mode id) lives in the view's
 * metadata. The inner PaginationComponent reads that state whenever it fetches a page or counts
 * entries. The three filter items drawn in onRender cycle the state on click, reset to page 1 and
 * redraw. onPrepare registers the component under "pagination", the key onRender uses to find it
 * again.
 */
package com.norsavo.phoenixduels.registry.menus.generic;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.configurations.menus.LeaderboardMenuConfiguration;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.AsyncPaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.StatsManager;
import com.norsavo.phoenixduels.managers.stats.PlayerStats;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import lombok.NonNull;

import org.bukkit.entity.Player;

public class LeaderboardLayoutMenu extends GenericConfigurableLayout<LeaderboardMenuConfiguration> {

    /**
     * These are metadata keys on the ContainerView. Missing values fall back to RANKED, ALL and
     * SCORE, and a missing mode id stays null.
     */
    private static final String TYPE_META_KEY = "leaderboard.type";
    private static final String PERIOD_META_KEY = "leaderboard.period";
    private static final String SORTING_META_KEY = "leaderboard.sorting";
    private static final String MODE_ID_META_KEY = "leaderboard.mode-id";

    /**
     * It is an inner, non-static class, so it can reach the enclosing menu's configuration,
     * actions factory and plugin.
     */
    public class PaginationComponent extends AsyncPaginatedList<PlayerStats> {

        public PaginationComponent(@NonNull SlotCompound slots, @NonNull PagingData paging) {
            super(slots, paging);
        }

        @Override
        public CompletableFuture<List<PlayerStats>> onPrepareItems(ContainerView view, int startIndex, int endIndex) {
            PlayerStats.MatchType type = view.getMetadata(TYPE_META_KEY, PlayerStats.MatchType.RANKED);
            StatsManager.Period period = view.getMetadata(PERIOD_META_KEY, StatsManager.Period.ALL);
            StatsManager.Sorting sorting = view.getMetadata(SORTING_META_KEY, StatsManager.Sorting.SCORE);
            String modeId = view.getMetadataOrNull(MODE_ID_META_KEY, String.class);

            // The fetch runs on Utilities' async service with startIndex as offset and endIndex -
            // startIndex as count; for example, start 28 and end 56 ask for 28 entries from
            // position 28.
            return CompletableFuture.supplyAsync(() -> Duels.getStatsManager().getCachedOrFetchNow(type, period, sorting, modeId, startIndex, endIndex - startIndex), Utilities.getAsyncService());
        }

        @Override
        public CompletableFuture<Integer> countMaxItems(ContainerView view) {
            PlayerStats.MatchType type = view.getMetadata(TYPE_META_KEY, PlayerStats.MatchType.RANKED);
            StatsManager.Period period = view.getMetadata(PERIOD_META_KEY, StatsManager.Period.ALL);
            String modeId = view.getMetadataOrNull(MODE_ID_META_KEY, String.class);

            return CompletableFuture.supplyAsync(() -> Duels.getStatsManager().getCachedOrCountNow(type, period, modeId), Utilities.getAsyncService());
        }

        @Override
        public void onRenderItems(RenderViewContext context) {
            // This is the total stored under MAX_ITEMS_KEY, formatted with this component's id.
            // When it is zero, only the configured empty item is drawn and the base rendering is
            // skipped.
            int maxItems = context.getContainerView().getMetadata(String.format(MAX_ITEMS_KEY, id));

            if (maxItems == 0) {
                ContainerItemsConfiguration.ItemConfiguration emptyItem = getConfiguration().getEmptyItem();
                VirtualItem.from(emptyItem.getMaterial())
                        .withSlots(emptyItem.getSlot())
                        .withDisplayName(emptyItem.getDisplayName())
                        .withLore(emptyItem.getLore())
                        .withCustomModelData(emptyItem.getCustomModelData())
                        .whenClick(click -> ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), emptyItem.getActions(), click.getViewer()))
                        .render(context);
                return;
            }

            super.onRenderItems(context);
        }

        @Override
        public void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, PlayerStats item) {
            ContainerItemsConfiguration.NonSlotItemConfiguration config = getConfiguration().getPlayerItem();
            // A blank configured name is replaced with the §r reset code, so an empty string is
            // never set as the name.
            String displayName = config.getDisplayName().isEmpty() ? "§r" : config.getDisplayName();
            String playerName = item.getPlayerName();
            ItemBuilder builder = ItemBuilder.of(config.getMaterial().parseItem());

            // The head owner is only set when the configured material has no valid texture and the
            // stats carry a player name, so a configured texture takes precedence.
            if (!config.getMaterial().isTextureValid() && playerName != null) builder.setHeadOwner(playerName);

            // %position% is index + 1, so index 0 shows as 1. A null player name shows as Unknown
            // Player. Clicks run the configured actions for whoever clicked.
            virtualItem.withItem(builder)
                    .withCustomModelData(config.getCustomModelData())
                    .withDisplayName(r(displayName, "%position%", index + 1, "%player%", playerName == null ? "Unknown Player" : playerName))
                    .withLore(r(config.getLore(), "%delay%", Duels.getConfiguration().getStatsUpdateInternal(), "%total_wins%", item.getTotalWins(), "%total_losses%", item.getTotalLosses(), "%total_draws%", item.getTotalDraws(), "%total_kills%", item.getTotalKills(), "%total_deaths%", item.getTotalDeaths()))
                    .withFlag(Constants.ITEM_FLAGS)
                    .whenClick(ctx -> ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), config.getActions(), ctx.getViewer()));
        }

        @Override
        public VirtualItem prepareLoadingSlot() {
            // Built from the configured loading item, with the same blank-name handling as player
            // entries.
            ContainerItemsConfiguration.NonSlotItemConfiguration item = getConfiguration().getLoadingItem();
            String displayName = item.getDisplayName().length() == 0 ? "§r" : item.getDisplayName();
            return VirtualItem.from(item.getMaterial())
                    .withCustomModelData(item.getCustomModelData())
                    .withDisplayName(displayName)
                    .withLore(item.getLore())
                    .withFlag(Constants.ITEM_FLAGS)
                    .whenClick(ctx ->
                            ActionsFacade.executeSerializedActions(
                                    getActionsFactory(),
                                    getPlugin(),
                                    item.getActions(),
                                    ctx.getViewer()));
        }

        /**
         * Entry clicks are handled by the whenClick set in onRenderItem.
         */
        @Override
        public void onItemClick(ClickViewContext context, int index, PlayerStats object) { }
    }

    public LeaderboardLayoutMenu(LeaderboardMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // A new component is created for each prepared view, and onRender must use the same
        // "pagination" key to find it.
        PaginationComponent component = createPaginationComponent();

        addComponent(view, "pagination", component);
    }

    private PaginationComponent createPaginationComponent() {
        // The previous and next controllers each take slot, material, model data, item model, name
        // and lore from the matching configured item. The fill item is then set as the component's
        // fallback item.
        PaginatedContainerConfiguration.PaginationConfiguration config = getConfiguration().getPagination();
        ContainerItemsConfiguration.ItemConfiguration previousItem = config.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextItem = config.getNextItem();

        PaginationComponent component = new PaginationComponent(config.getSlots(),
                new PagingData(config.getAlignItems(),
                        new PagingData.PaginationController(
                                previousItem.getSlot(),
                                previousItem.getMaterial(),
                                previousItem.getCustomModelData(),
                                previousItem.getItemModel(),
                                previousItem.getDisplayName(),
                                previousItem.getLore()
                        ),
                        new PagingData.PaginationController(
                                nextItem.getSlot(),
                                nextItem.getMaterial(),
                                nextItem.getCustomModelData(),
                                nextItem.getItemModel(),
                                nextItem.getDisplayName(),
                                nextItem.getLore()
                        )));

        // Fallback clicks run the fill item's actions for the viewer of the render context that
        // built it.
        component.setFallbackItem((ctx, view) -> view
                .withItem(config.getFillItem().getMaterial())
                .withDisplayName(config.getFillItem().getDisplayName())
                .withLore(config.getFillItem().getLore())
                .withCustomModelData(config.getFillItem().getCustomModelData())
                .whenClick(c -> ActionsFacade.executeSerializedActions(
                        getActionsFactory(),
                        getPlugin(),
                        config.getFillItem().getActions(),
                        ctx.getViewer())));
        return component;
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);

        ContainerView view = context.getContainerView();
        // Looked up so that each filter click can reset the listing to page 1.
        PaginationComponent pagination = getComponentOrNull(view, "pagination");
        Player viewer = context.getViewer();

        // Match type filter
        PlayerStats.MatchType currentType = view.getMetadata(TYPE_META_KEY, PlayerStats.MatchType.RANKED);
        List<String> displayedOptions = new ArrayList<>();
        // Only RANKED and UNRANKED are offered. Each option line is the first line of the
        // translation under leaderboard.<lower-case name>; the selected option gets the green
        // prefix and the others the grey one. For example, with UNRANKED current the lines read
        // grey RANKED, then green UNRANKED.
        PlayerStats.MatchType[] filtered = new PlayerStats.MatchType[]{PlayerStats.MatchType.RANKED, PlayerStats.MatchType.UNRANKED};
        for (PlayerStats.MatchType type : filtered) {
            if (currentType.equals(type))
                displayedOptions.add("&2◆ &a" + t("leaderboard." + type.name().toLowerCase())[0]);
            else
                displayedOptions.add("&8◆ &7" + t("leaderboard." + type.name().toLowerCase())[0]);
        }

        // The option lines replace %options% in the configured match filter item. On click, the
        // type is read from metadata again rather than reusing the value captured when drawing,
        // then stepped through filtered by (ordinal + 1) % 2.
        setItem(context, r(getConfiguration().getMatchFilterItem(), "%options%", displayedOptions), ctx -> {
            PlayerStats.MatchType current = view.getMetadata(TYPE_META_KEY, PlayerStats.MatchType.RANKED);
            view.setMetadata(TYPE_META_KEY, filtered[(current.ordinal() + 1) % filtered.length], true);
            // The page is reset to 1 so the newly filtered listing starts from its first page.
            pagination.setCurrentPage(view, 1);
            updateView(view);
        });

        // Period filter
        StatsManager.Period currentPeriod = view.getMetadata(PERIOD_META_KEY, StatsManager.Period.ALL);
        List<String> displayedPeriodOptions = new ArrayList<>();
        // Unlike the match type, every Period constant is offered, in declaration order.
        for (StatsManager.Period period : StatsManager.Period.values()) {
            if (currentPeriod.equals(period))
                displayedPeriodOptions.add("&2◆ &a" + t("leaderboard." + period.name().toLowerCase())[0]);
            else
                displayedPeriodOptions.add("&8◆ &7" + t("leaderboard." + period.name().toLowerCase())[0]);
        }
        setItem(context, r(getConfiguration().getPeriodFilterItem(), "%options%", displayedPeriodOptions), ctx -> {
            StatsManager.Period current = view.getMetadata(PERIOD_META_KEY, StatsManager.Period.ALL);
            // Steps to the next constant and wraps around: with n periods, ordinal n-1 goes back
            // to 0.
            view.setMetadata(PERIOD_META_KEY, StatsManager.Period.values()[(current.ordinal() + 1) % StatsManager.Period.values().length], true);
            pagination.setCurrentPage(view, 1);
            updateView(viewer);
        });

        // Sorting filter
        StatsManager.Sorting currentSorting = view.getMetadata(SORTING_META_KEY, StatsManager.Sorting.SCORE);
        List<String> displayedSortingOptions = new ArrayList<>();
        // Every Sorting constant is listed in the same way, with the current one highlighted.
        for (StatsManager.Sorting sorting : StatsManager.Sorting.values()) {
            if (currentSorting.equals(sorting))
                displayedSortingOptions.add("&2◆ &a" + t("leaderboard." + sorting.name().toLowerCase())[0]);
            else
                displayedSortingOptions.add("&8◆ &7" + t("leaderboard." + sorting.name().toLowerCase())[0]);
        }
        setItem(context, r(getConfiguration().getSortingItem(), "%options%", displayedSortingOptions), ctx -> {
            StatsManager.Sorting current = view.getMetadata(SORTING_META_KEY, StatsManager.Sorting.SCORE);
            // Uses the same wraparound cycling over all Sorting constants; the page resets to 1
            // because the order of every page changes.
            view.setMetadata(SORTING_META_KEY, StatsManager.Sorting.values()[(current.ordinal() + 1) % StatsManager.Sorting.values().length], true);
            pagination.setCurrentPage(view, 1);
            updateView(view);
        });
    }
}
