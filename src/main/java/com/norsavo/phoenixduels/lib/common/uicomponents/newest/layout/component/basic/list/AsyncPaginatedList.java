package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Material;

/**
 * A paginated list whose pages load in the background: while a page loads its slots show the
 * loading item, and the view is drawn again once it arrived. The loaded count is kept in the
 * view's data under {@link #MAX_ITEMS_KEY} (formatted with the list's id).
 */
public abstract class AsyncPaginatedList<T> extends PaginatedList<T> {
    public static final String MAX_ITEMS_KEY = "components.%s.max-items";
    public static final String ITEMS_KEY = "components.%s.items";
    /** The page whose items were loaded, or whose loading is running. */
    private static final String LOADED_PAGE_KEY = "components.%s.loaded-page";
    /** Set while a fresh load waits to be drawn. */
    private static final String FRESH_KEY = "components.%s.fresh";
    /** The token of the current load while it runs; a load whose token is gone is dropped. */
    private static final String LOADING_KEY = "components.%s.loading";

    protected AsyncPaginatedList(SlotCompound slots, PagingData pagingData) {
        super(slots, pagingData);
    }

    /**
     * Loads the items from index start (included) to end (excluded).
     */
    public abstract CompletableFuture<List<T>> onPrepareItems(ContainerView view, int startIndex, int endIndex);

    /**
     * Loads how many items the whole list has.
     */
    public abstract CompletableFuture<Integer> countMaxItems(ContainerView view);

    /**
     * The item shown on the list's slots while a page loads.
     */
    public VirtualItem prepareLoadingSlot() {
        return VirtualItem.from(Material.GRAY_DYE).withDisplayName("§7Loading...");
    }

    @Override
    public List<T> onPrepareItems(RenderViewContext context, int start, int end) {
        List<T> items = context.getContainerView().getMetadata(key(ITEMS_KEY));
        return items == null ? new ArrayList<>() : items;
    }

    /**
     * The count loaded last (for the view being drawn).
     */
    @Override
    public int countMaxItems() {
        ContainerView view = getContainerView();
        Integer max = view == null ? null : view.getMetadata(key(MAX_ITEMS_KEY));
        return max == null ? 0 : max;
    }

    /**
     * Nothing is read ahead: {@link #onRender} loads the page and draws it once it is there.
     */
    @Override
    public void prepare(RenderViewContext context) {
    }

    /**
     * Draws the loaded page when a fresh load is there; otherwise starts loading and shows the
     * page loaded before (or loading items) until it arrives.
     */
    @Override
    public void onRender(RenderViewContext context) {
        if (!isVisible()) {
            return;
        }
        ContainerView view = context.getContainerView();
        attach(getContainerLayout(), view);
        int page = getCurrentPage(view) - 1;
        Integer loadedPage = view.getMetadata(key(LOADED_PAGE_KEY));
        boolean fresh = view.getMetadata(key(FRESH_KEY), false) && loadedPage != null && loadedPage == page;
        if (fresh) {
            view.removeMetadata(key(FRESH_KEY));
        } else if (!view.containsMetadata(key(LOADING_KEY))) {
            load(view, page);
        }
        onPreRender(context);
        if (view.containsMetadata(key(MAX_ITEMS_KEY)) && loadedPage != null && loadedPage == page) {
            onRenderItems(context);
            // A list that got shorter lowered the page: load it and show its loading items.
            if (getCurrentPage(view) - 1 != page) onRender(context);
        } else {
            for (int slot : getSlot().asArray()) {
                prepareLoadingSlot().withSlot(slot).render(context);
            }
        }
    }

    /**
     * Setting the page (a page button, or a filter starting again at page 1) makes a running load
     * no longer the current one, and the list shows its loading items until the page is there.
     */
    @Override
    public void setCurrentPage(ContainerView view, int page) {
        super.setCurrentPage(view, page);
        view.removeMetadata(key(LOADING_KEY));
        view.removeMetadata(key(LOADED_PAGE_KEY));
    }

    /**
     * Loads the page and draws it on the viewer's thread, unless by then another load took its
     * place: the list's view data changed meanwhile, so this one is dropped.
     */
    private void load(ContainerView view, int page) {
        int size = Math.max(1, getPageSize());
        Object token = new Object();
        view.setMetadata(key(LOADING_KEY), token, false);
        CompletableFuture<Integer> count = countMaxItems(view);
        CompletableFuture<List<T>> items = onPrepareItems(view, page * size, page * size + size);
        count.thenCombine(items, (max, list) -> (Runnable) () -> {
            view.setMetadata(key(MAX_ITEMS_KEY), max == null ? 0 : max, true);
            view.setMetadata(key(ITEMS_KEY), list == null ? new ArrayList<T>() : new ArrayList<>(list), true);
        }).whenComplete((store, error) -> onViewerThread(view, () -> {
            if (view.getMetadata(key(LOADING_KEY)) != token) {
                return;
            }
            view.removeMetadata(key(LOADING_KEY));
            if (error != null) {
                view.setMetadata(key(MAX_ITEMS_KEY), 0, true);
                view.setMetadata(key(ITEMS_KEY), new ArrayList<T>(), true);
                if (UiComponents.getPlugin() != null) {
                    UiComponents.getPlugin().getLogger().error("Could not load a menu page", error);
                }
            } else {
                store.run();
            }
            view.setMetadata(key(LOADED_PAGE_KEY), page, true);
            view.setMetadata(key(FRESH_KEY), true, true);
            if (view.isOpen()) view.updateView();
        }));
    }

    /**
     * Runs the task on the viewer's thread: a load can end before the view that started it has
     * finished opening.
     */
    private static void onViewerThread(ContainerView view, Runnable task) {
        if (UiComponents.getPlugin() != null && view.getViewer() != null) {
            UiComponents.getPlugin().getScheduler().runSync(view.getViewer(), task);
        } else {
            task.run();
        }
    }

    private String key(String format) {
        return String.format(format, id);
    }
}
