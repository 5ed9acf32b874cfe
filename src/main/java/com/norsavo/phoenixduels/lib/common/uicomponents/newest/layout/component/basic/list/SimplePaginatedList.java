package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/**
 * A paginated list over the items a supplier gives for the view, read again on every drawing;
 * what each item looks like and what a click on it does are set with handlers.
 */
public class SimplePaginatedList<T> extends PaginatedList<T> {
    private final Function<ContainerView, ? extends Collection<T>> itemsSupplier;
    /**
     * Replaced on each read from the supplier, never changed in place.
     */
    private List<T> cachedItems = new ArrayList<>();

    public SimplePaginatedList(SlotCompound slots, PagingData pagingData, Function<ContainerView, ? extends Collection<T>> itemsSupplier) {
        super(slots, pagingData);
        this.itemsSupplier = itemsSupplier;
    }

    /**
     * A list whose items a subclass gives by overriding {@link #onPreRender}.
     */
    public SimplePaginatedList(SlotCompound slots, PagingData pagingData) {
        this(slots, pagingData, null);
    }

    /**
     * The items read for the latest drawing.
     */
    public List<T> getCachedItems() {
        return cachedItems;
    }

    /**
     * Reads the items for this drawing from the supplier.
     */
    @Override
    public void onPreRender(RenderViewContext context) {
        if (itemsSupplier != null) {
            Collection<T> items = itemsSupplier.apply(context.getContainerView());
            // Copied, so the supplier's collection can change without affecting this drawing; null
            // counts as empty.
            cachedItems = items == null ? new ArrayList<>() : new ArrayList<>(items);
        }
    }

    @Override
    public List<T> onPrepareItems(RenderViewContext context, int start, int end) {
        // Clamped to the cache, so a start past the end gives an empty page instead of an
        // exception. Example: start 20 with 15 items reads 15 to 15.
        int from = Math.min(Math.max(0, start), cachedItems.size());
        int to = Math.min(Math.max(from, end), cachedItems.size());
        // Copied, because subList is a view backed by the cache.
        return new ArrayList<>(cachedItems.subList(from, to));
    }

    /**
     * Also asked before the list is drawn (a menu that shows its empty item instead), so the items
     * are read for the view the list is on.
     */
    @Override
    public int countMaxItems() {
        // The supplier is read again here, so one drawing can call it twice (onPreRender and
        // here). The count then matches the latest read.
        if (itemsSupplier != null && getContainerView() != null) {
            Collection<T> items = itemsSupplier.apply(getContainerView());
            cachedItems = items == null ? new ArrayList<>() : new ArrayList<>(items);
        }
        return cachedItems.size();
    }

    /**
     * Overridden only to return SimplePaginatedList for chaining; the same holds for the setters
     * below.
     */
    @Override
    public SimplePaginatedList<T> setOnItemRender(ItemRenderer<T> renderer) {
        super.setOnItemRender(renderer);
        return this;
    }

    @Override
    public SimplePaginatedList<T> setOnItemClick(ItemClickHandler<T> handler) {
        super.setOnItemClick(handler);
        return this;
    }

    @Override
    public SimplePaginatedList<T> setAddItemSlot(Function<RenderViewContext, VirtualItem> item) {
        super.setAddItemSlot(item);
        return this;
    }

    @Override
    public SimplePaginatedList<T> setAddItemSlot(VirtualItem item) {
        super.setAddItemSlot(item);
        return this;
    }

    /**
     * Fills the item drawn for an entry.
     */
    @FunctionalInterface
    public interface ItemRenderer<T> {
        void render(RenderViewContext context, int index, VirtualItem display, T value);
    }

    /**
     * Answers a click on an entry.
     */
    @FunctionalInterface
    public interface ItemClickHandler<T> {
        void onClick(ClickViewContext context, int index, T value);
    }
}
