/*
 * Builds an editor screen that lists the add-ons fetched from a remote product API, with a price
 * filter and a category selector that narrow the list. The chosen filter and category are kept in
 * the view's metadata. Changing either one updates the view, so the paginated list recounts and
 * reslices its items through getFilteredAddons on the async service. Fetched products go into a
 * static list that every instance shares; it is filled lazily on first use under its own lock and
 * shuffled once, so the order stays the same afterwards. The last URL segment of each product, its
 * slug, is matched against a fixed display table that supplies its icon, documentation path,
 * gamemode flag, install-check name and optional screen.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.AsyncPaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.api.NorsaVoAPI;
import com.norsavo.phoenixduels.lib.common.utils.api.Product;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.PlayerUtil;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.registry.EditorRegistry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;

public class EditorAddonsLayout extends EditorFacade.EditorLayout {

    /**
     * Set only after the fetch loop and shuffle finish without an exception. While it is false,
     * every call to prepareCachedAddons tries the fetch again.
     */
    private static final AtomicBoolean ADDONS_FETCHED = new AtomicBoolean(false);
    /**
     * Shared by all instances and guarded by its own monitor. getFilteredAddons holds that monitor
     * while the list is filled and while it is read, so readers never see a half-filled list.
     */
    private static final List<Product> CACHED_ADDONS = new ArrayList<>();

    /**
     * Price filter. It only looks at the original price, so the current (possibly discounted)
     * price plays no part in it.
     */
    private enum FilterType {

        ALL("all"),
        FREE("free"),
        PREMIUM("premium");

        private final String key;

        FilterType(final String key) {
            this.key = key;
        }

        /**
         * The key is appended to a fixed prefix, e.g. FREE resolves to
         * "editor.addons.filter.free".
         */
        public Translatable getTitle() {
            return Translatable.key("editor.addons.filter." + key);
        }

    }

    /**
     * GAMEMODES and FEATURES split products by the display table's gamemode flag. INSTALLED and
     * NOT_INSTALLED ask the addon registry. ALL keeps everything.
     */
    private enum CategoryType {

        ALL("all"),
        GAMEMODES("gamemodes"),
        FEATURES("features"),
        INSTALLED("installed"),
        NOT_INSTALLED("not-installed");

        private final String key;

        CategoryType(final String key) {
            this.key = key;
        }

        public Translatable getTitle() {
            return Translatable.key("editor.addons.category." + key);
        }

    }

    /**
     * Static display metadata for each known add-on, keyed by the API "slug" (derived from
     * {@link Product#getUrl()}).
     */
    private enum AddonDisplay {

        /**
         * The slug must equal a product URL's last segment exactly. A product with no matching
         * entry gets a paper icon, the general documentation page, counts as a feature and is
         * never reported as installed.
         */
        PLAYER_KITS("player-kits-addon", Material.NAUTILUS_SHELL,
                "player-kits", "PlayerKits", false, "PLAYER_KIT_CATEGORIES"),
        ELO_RANKS("elo-ranks-add-on", Material.GOLD_INGOT,
                "elo-ranks", "EloRanks", false, "ELO_RANKS"),
        SIGN_QUEUES("signqueues-addon", Material.OAK_SIGN,
                "sign-queues", "SignQueue", false),
        LOBBY_ITEMS("lobby-items-addon", Material.COMPASS,
                "lobby-items", "Lobby", false),
        PUBLIC_FFA("public-ffa-addon", Material.DIAMOND_SWORD,
                "public-ffa", "PublicFFA", false),
        /**
         * A null documentation path makes the outer getDocumentationUrl fall back to the general
         * page instead of calling this entry's getDocumentationUrl.
         */
        PUBLIC_PARTIES("public-parties", Material.CAKE,
                null, "PublicParties", false),
        REMATCH_REQUEUE("rematch-requeue", Material.REPEATER,
                "rematch-requeue", "RematchRequeue", false),

        BED_FIGHT("bed-fight-addon", Material.RED_BED,
                "gamemodes/bed-fight", "BedFight", true),
        BOXING("boxing-addon", Material.LEATHER_CHESTPLATE,
                "gamemodes/boxing", "Boxing", true),
        THE_BRIDGE("the-bridge-addon", Material.BLUE_TERRACOTTA,
                "gamemodes/the-bridge", "Bridge", true),
        SPLEEF("spleef-addon", Material.DIAMOND_SHOVEL,
                "gamemodes/spleef", "Spleef", true),
        TNT_RUN("tnt-run-addon", Material.TNT,
                "gamemodes/tnt-run", "TntRun", true),
        SKYWARS("skywars", Material.CHEST,
                "gamemodes/skywars", "SkyWars", true),
        FLOOR_IS_LAVA("floor-is-lava", Material.MAGMA_BLOCK,
                "gamemodes/floor-is-lava", "FloorIsLava", true),
        PILLAR_OF_FORTUNE("pillar-of-fortune", Material.QUARTZ_PILLAR,
                "gamemodes/pillar-of-fortune", "PillarOfFortune", true),

        /**
         * This entry and the first two are the only ones with a screen key. They are therefore the
         * only add-ons whose left-click can open their own screen.
         */
        TOURNAMENTS("tournaments", Material.GOLDEN_HELMET,
                "tournaments", "Tournaments", false, "TOURNAMENTS"),
        CROSS_SERVER_QUEUE("cross-server-queue", Material.ENDER_EYE,
                "cross-server-queue", "CrossServerQueue", false);

        private final String slug;
        private final Material material;
        private final String documentationPath;
        /** Name checked against the addon registry for install-state detection. */
        private final String addonName;
        /**
         * Drives both the category split and the sort order, which puts features before gamemodes.
         */
        private final boolean gamemode;
        /** Editor registry key of the add-on's own in-game screen, when it has one. */
        private final String screenKey;

        AddonDisplay(final String slug,
                     final Material material,
                     final String documentationPath,
                     final String addonName,
                     final boolean gamemode) {
            // Delegates with a null screen key, so add-ons built through this constructor never
            // open a screen.
            this(slug, material, documentationPath, addonName, gamemode, null);
        }

        AddonDisplay(final String slug,
                     final Material material,
                     final String documentationPath,
                     final String addonName,
                     final boolean gamemode,
                     final String screenKey) {
            this.slug = slug;
            this.material = material;
            this.documentationPath = documentationPath;
            this.addonName = addonName;
            this.gamemode = gamemode;
            this.screenKey = screenKey;
        }

        /** Link to this add-on's wiki page. */
        public String getDocumentationUrl() {
            // Only reached through the outer static getDocumentationUrl, which first checks that
            // the documentation path is not null.
            return "https://wiki.example/duels/add-ons/" + documentationPath;
        }

        /**
         * Linear scan over every constant. getSlug never returns null, and an empty slug matches
         * no entry, so both end in the null return that callers treat as an unknown add-on.
         */
        public static AddonDisplay bySlug(String slug) {
            for (AddonDisplay display : values())
                if (display.slug.equals(slug))
                    return display;

            return null;
        }

    }

    /**
     * An inner class, so it can use the outer layout's translations, labels and filter state.
     */
    public class AddonsListComponent extends AsyncPaginatedList<Product> {

        public AddonsListComponent() {
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3))
            );
        }

        @Override
        public CompletableFuture<List<Product>> onPrepareItems(ContainerView view, int startIndex, int endIndex) {
            // Runs on the shared async service because the first call may block on the remote
            // fetch. Both bounds are clamped to the list size: with 5 matching add-ons, start 7
            // and end 14 become subList(5, 5), an empty page. The slice is copied into a new list.
            return CompletableFuture.supplyAsync(() -> {
                        List<Product> addons = getFilteredAddons(view);

                        if (addons.isEmpty())
                            return Collections.<Product>emptyList();

                        return new ArrayList<>(addons.subList(
                                Math.min(startIndex, addons.size()),
                                Math.min(endIndex, addons.size())
                        ));
                    },
                    Utilities.getAsyncService());
        }

        @Override
        public CompletableFuture<Integer> countMaxItems(ContainerView view) {
            // Reapplies the full filter to get the count, so it takes the same lock and may also
            // trigger the first fetch.
            return CompletableFuture.supplyAsync(() -> getFilteredAddons(view).size(), Utilities.getAsyncService());
        }

        @Override
        public void onRenderItems(RenderViewContext context) {
            // Relies on the item count already being stored in view metadata under this
            // component's formatted key. The cast unboxes it, so it must be present.
            int maxItems = (Integer) context.getContainerView().getMetadata(String.format(MAX_ITEMS_KEY, id));

            // With zero matches, a single barrier placeholder is drawn at (5, 3) instead of the
            // paged items.
            if (maxItems == 0) {
                VirtualItem.from(Material.BARRIER)
                        .withSlots(SlotCompound.from(5, 3))
                        .withDisplayName(t("editor.addons.empty.title")[0])
                        .withLore(t("editor.addons.empty.description"))
                        .render(context);
            } else {
                super.onRenderItems(context);
            }
        }

        /**
         * Left empty on purpose: clicks are handled by the per-item whenClick handler installed in
         * onRenderItem.
         */
        @Override
        public void onItemClick(ClickViewContext context, int index, Product product) {
        }

        @Override
        public void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, Product addon) {
            String displayedPrice = null;

            // An original price of 0 shows the free label. Otherwise the lower of the two prices
            // is shown, and when the current price is below the original, the original is appended
            // with its own formatting codes. For example, original 10 and current 7.5 shows 7.5
            // followed by 10.
            if (addon.getOriginalPrice() == 0) {
                displayedPrice = t("labels.free")[0];
            } else {
                displayedPrice = "\u00a7a" + Constants.DECIMAL2_FORMAT.format(Math.min(addon.getOriginalPrice(), addon.getCurrentPrice())) + "€";

                if (addon.getCurrentPrice() < addon.getOriginalPrice()) {
                    displayedPrice += " \u00a7c\u00a7m" + Constants.DECIMAL2_FORMAT.format(addon.getOriginalPrice()) + "€";
                }
            }

            // The description is passed through divideString with 35 before substitution. The
            // installed placeholder becomes the translated yes or no word.
            List<String> lore = new ArrayList<>(Arrays.asList(t("editor.addons.addon.description", "%description%", StringUtil.divideString(addon.getDescription(), 35), "%price%", displayedPrice, "%installed%", t(isInstalled(addon) ? "labels.yes-word" : "labels.no-word")[0])));
            // A discount adds an extra upper-cased limited-time line. This is the same condition
            // that appends the original price above.
            if (addon.getCurrentPrice() < addon.getOriginalPrice())
                lore.add("\u00a7d\u00a7l" + t("labels.limited-time-offer")[0].toUpperCase() + "!");

            // In Lite every add-on opens the upgrade teaser instead of its product page.
            boolean free = PremiumTeasers.isLite();

            // Installed add-ons with their own screen open it on left-click; the product page
            // then moves to right-click.
            EditorFacade.EditorLayout screen = free ? null : screenOf(addon);

            // One of three lore and click layouts. Lite shows left see-more and drop documentation
            // plus the upgrade lines. An installed add-on with its own screen gets NAVIGATE, then
            // right-click see-more and drop documentation. Every other case gets left see-more and
            // drop documentation.
            List<String> shown;
            if (free) {
                shown = new ArrayList<>(ClickActionsFacade.applyActions(EditorAddonsLayout.this, lore,
                        new ClickAction(ClickAction.ClickType.LEFT, label("see-more")),
                        new ClickAction(ClickAction.ClickType.DROP, label("documentation"))));
                shown.addAll(Arrays.asList(t("plans.upgrade-at")));
                shown.addAll(Arrays.asList(t("plans.teaser.lore")));
            } else if (screen != null) {
                shown = ClickActionsFacade.applyActions(EditorAddonsLayout.this, lore,
                        ClickAction.NAVIGATE,
                        new ClickAction(ClickAction.ClickType.RIGHT, label("see-more")),
                        new ClickAction(ClickAction.ClickType.DROP, label("documentation")));
            } else {
                shown = ClickActionsFacade.applyActions(EditorAddonsLayout.this, lore,
                        new ClickAction(ClickAction.ClickType.LEFT, label("see-more")),
                        new ClickAction(ClickAction.ClickType.DROP, label("documentation")));
            }

            // Only Lite glows and uses the locked title. The screen chosen above is captured when
            // the item is rendered, so an install change takes effect only on the next render.
            virtualItem.withItem(getDisplayMaterial(addon))
                    .withGlow(free)
                    .withDisplayName(free ? PremiumTeasers.lockedTitle(addon.getName())
                            : t("editor.addons.addon.title", "%name%", addon.getName())[0])
                    .withLore(shown)
                    .withFlag(Constants.ITEM_FLAGS)
                    .whenClick(ctx -> {
                        // Drop and control-drop are checked first, so documentation works in every
                        // mode, including Lite. In Lite any other click opens the teaser. With a
                        // screen, left-click opens it and right-click sends the product link.
                        // Without one, left-click sends the link. Any other click does nothing.
                        if (ctx.getClick() == ClickType.DROP || ctx.getClick() == ClickType.CONTROL_DROP) {
                            PlayerUtil.sendClickableLink(ctx.getViewer(), t("editor.addons.addon.documentation", "%name%", addon.getName())[0], getDocumentationUrl(addon));
                        } else if (free) {
                            PremiumTeasers.open(ctx.getViewer(), "addons", addon.getName());
                        } else if (screen != null && ctx.isLeftClick()) {
                            screen.open(ctx.getViewer());
                        } else if (screen != null ? ctx.isRightClick() : ctx.isLeftClick()) {
                            PlayerUtil.sendClickableLink(ctx.getViewer(), t("editor.addons.addon.link", "%name%", addon.getName())[0], addon.getUrl());
                        }
                    });
        }

        @Override
        public VirtualItem prepareLoadingSlot() {
            // Placeholder shown in list slots while the async item load is still pending.
            return new VirtualItem()
                    .withItem(Material.GRAY_DYE)
                    .withDisplayName(t("editor.addons.loading.title")[0])
                    .withLore(t("editor.addons.loading.description"));
        }

    }

    public EditorAddonsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.addons"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Filter selector, starting from the value stored in the view (ALL by default). A change
        // is written back to metadata before updateView, so the list rereads it when it refreshes.
        addComponent(view, new EditableListOption<>(
                SlotCompound.from(2, 6),
                createData(Material.HOPPER, Translatable.key("editor.addons.filter.title"), Translatable.key("editor.addons.filter.description")),
                Arrays.asList(FilterType.values()),
                getFilterType(view)
        ).setItemFormatter(FilterType::getTitle).setOnOptionChange(value -> {
            setFilterType(view, value);
            view.updateView();
        }).setFixedPosition(true));

        // Category selector. It follows the same store-then-update order as the filter selector.
        addComponent(view, new EditableListOption<>(
                SlotCompound.from(3, 6),
                createData(ItemBuilder.of(Material.IRON_SWORD).addItemFlags(Constants.ITEM_FLAGS), Translatable.key("editor.addons.category.title"), Translatable.key("editor.addons.category.description")),
                Arrays.asList(CategoryType.values()),
                getCategoryType(view)
        ).setItemFormatter(CategoryType::getTitle).setOnOptionChange(value -> {
            setCategoryType(view, value);
            view.updateView();
        }).setFixedPosition(true));

        // A fixed informational item at (7, 6) with only a title and description.
        addComponent(view,createComponent(
                SlotCompound.from(7, 6),
                createData(Material.BOOK, Translatable.key("editor.addons.install.title"), Translatable.key("editor.addons.install.description"))
        ).setFixedPosition(true));

        // Added last, after both selectors whose state it reads.
        addComponent(view, new AddonsListComponent());
    }

    private FilterType getFilterType(ContainerView view) {
        // The metadata key must match the one used by setFilterType, or the selection would be
        // lost on refresh.
        return view.getMetadata("addons-filter-type", FilterType.ALL);
    }

    private void setFilterType(ContainerView view, FilterType filterType) {
        view.setMetadata("addons-filter-type", filterType, true);
    }

    private CategoryType getCategoryType(ContainerView view) {
        // Defaults to ALL when the view has no category stored. Shares its key with
        // setCategoryType.
        return view.getMetadata("addons-category-type", CategoryType.ALL);
    }

    private void setCategoryType(ContainerView view, CategoryType categoryType) {
        view.setMetadata("addons-category-type", categoryType, true);
    }

    private List<Product> getFilteredAddons(ContainerView view) {
        FilterType filterType = getFilterType(view);
        CategoryType categoryType = getCategoryType(view);

        // Holding the lock across the fetch and the stream means concurrent async calls wait for
        // the first fetch to finish. The nested synchronized block in prepareCachedAddons
        // re-enters the same monitor.
        synchronized (CACHED_ADDONS) {
            prepareCachedAddons();

            return CACHED_ADDONS.stream()
                    .filter(addon -> {
                        switch (filterType) {
                            // Uses the original price, so a product discounted from 5 to 0 still
                            // counts as premium.
                            case FREE: return addon.getOriginalPrice() == 0;
                            case PREMIUM: return addon.getOriginalPrice() > 0;
                            default: return true;
                        }
                    })
                    .filter(addon -> {
                        switch (categoryType) {
                            case GAMEMODES: return isGamemode(addon);
                            case FEATURES: return !isGamemode(addon);
                            case INSTALLED: return isInstalled(addon);
                            case NOT_INSTALLED: return !isInstalled(addon);
                            default: return true;
                        }
                    })
                    .sorted(Comparator.comparing(EditorAddonsLayout::isGamemode))
                    .collect(Collectors.toList());
        }
    }

    private static Material getDisplayMaterial(Product addon) {
        AddonDisplay display = AddonDisplay.bySlug(getSlug(addon));
        // Unknown slugs fall back to paper.
        return display != null ? display.material : Material.PAPER;
    }

    /** Checks whether the add-on is enabled in the plugin's addon registry. */
    private boolean isInstalled(Product addon) {
        AddonDisplay display = AddonDisplay.bySlug(getSlug(addon));
        // Needs a display entry to know which name to check, so add-ons missing from the table
        // always read as not installed.
        return display != null && getPlugin().getAddonRegistry().isAddonEnabled(display.addonName);
    }

    /**
     * The add-on's in-game editor screen, looked up in the editor registry, when it ships one
     * and is currently installed; {@code null} otherwise.
     */
    private EditorFacade.EditorLayout screenOf(Product addon) {
        AddonDisplay display = AddonDisplay.bySlug(getSlug(addon));
        // Returns null if the add-on has no entry, has no screen key or is not installed;
        // otherwise it looks up the screen, passing this layout along with the key.
        if (display == null || display.screenKey == null || !isInstalled(addon))
            return null;

        return EditorRegistry.get(Key.of(display.screenKey), this);
    }

    private static String getDocumentationUrl(Product addon) {
        AddonDisplay display = AddonDisplay.bySlug(getSlug(addon));
        // Falls back to the general documentation page when there is no entry or the entry has no
        // path, as with PUBLIC_PARTIES.
        return display != null && display.documentationPath != null ? display.getDocumentationUrl() : "https://wiki.example/duels";
    }

    /** The URL path segment identifying an add-on (its product page slug). */
    private static String getSlug(Product addon) {
        String url = addon.getUrl();
        if (url == null || url.isEmpty())
            return "";

        // Takes everything after the last slash: a URL ending in "/tnt-run-addon" yields
        // "tnt-run-addon". A URL without a slash is used whole, and a trailing slash yields an
        // empty slug that matches no entry.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static boolean isGamemode(Product addon) {
        AddonDisplay display = AddonDisplay.bySlug(getSlug(addon));
        // Anything missing from the display table is treated as a feature.
        return display != null && display.gamemode;
    }

    private void prepareCachedAddons() {
        // Callers already hold the CACHED_ADDONS lock, so this check and the fill cannot run twice
        // at the same time.
        if (!ADDONS_FETCHED.get()) {
            try {
                synchronized (CACHED_ADDONS) {
                    for (Product addon : NorsaVoAPI.fetchProductAddons(getPlugin().getPlatform().getProductId())) {
                        // Drops products whose name contains "(discontinued)", in any letter case.
                        // Products with a null name are kept.
                        if (addon.getName() != null && addon.getName().toLowerCase().contains("(discontinued)"))
                            continue;

                        CACHED_ADDONS.add(addon);
                    }

                    // Shuffled once at fetch time. Later requests reuse this order, so the pages
                    // stay consistent.
                    Collections.shuffle(CACHED_ADDONS);
                }

                ADDONS_FETCHED.set(true);
            } catch (Exception ex) {
                // Wraps any failure unchecked. Inside supplyAsync it turns into an exceptionally
                // completed future, and the fetched flag stays false.
                throw new RuntimeException(ex);
            }
        }
    }

}
