package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;

/**
 * A list shown a page at a time over a set of slots, with buttons to the previous and next page.
 * The current page is kept in the view's data, per list. A click on an entry goes to
 * {@link #onItemClick}; a click on a list slot without an entry goes to {@link #onClick}.
 */
public abstract class PaginatedList<T> extends ClickableComponent<PaginatedList<T>> {
    /**
     * Formatted with the list id; holds the page counted from 1.
     */
    public static final String PAGE_KEY = "components.%s.page";

    @Getter
    protected final PagingData pagingData;
    private Function<RenderViewContext, VirtualItem> fallbackItem;
    private SimplePaginatedList.ItemRenderer<T> itemRenderer;
    private SimplePaginatedList.ItemClickHandler<T> itemClickHandler;
    private Function<RenderViewContext, VirtualItem> addItemSlot;
    @Getter
    @Setter
    private boolean visible = true;
    /** The page read by {@link #prepare} for the view about to be drawn. */
    private ContainerView preparedView;
    /**
     * Valid only for preparedView at preparedStart. It is cleared after each drawing, so the next
     * drawing reads again.
     */
    private List<T> preparedItems;
    private int preparedStart;

    protected PaginatedList(SlotCompound slots, PagingData pagingData) {
        // The list has no item of its own: its component data is an empty air item at slot 0.
        super(slots, new ComponentData(0, Material.AIR, "", new ArrayList<>()));
        this.pagingData = pagingData;
    }

    /**
     * The items from index start (included) to end (excluded), fewer past the end of the list.
     */
    public abstract List<T> onPrepareItems(RenderViewContext context, int start, int end);

    /**
     * How many items the whole list has.
     */
    public abstract int countMaxItems();

    /**
     * Fills the item drawn for a list entry, by default with the renderer given to
     * {@link #setOnItemRender}; a click on it goes to onItemClick unless a click consumer is set here.
     */
    public void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, T value) {
        if (itemRenderer != null) {
            itemRenderer.render(context, index, virtualItem, value);
        }
    }

    public PaginatedList<T> setOnItemRender(SimplePaginatedList.ItemRenderer<T> renderer) {
        this.itemRenderer = renderer;
        return this;
    }

    /**
     * Answers a click on an entry, by default with the handler given to {@link #setOnItemClick}.
     */
    public void onItemClick(ClickViewContext context, int index, T value) {
        if (itemClickHandler != null) {
            itemClickHandler.onClick(context, index, value);
        }
    }

    public PaginatedList<T> setOnItemClick(SimplePaginatedList.ItemClickHandler<T> handler) {
        this.itemClickHandler = handler;
        return this;
    }

    /**
     * An extra button drawn after the last entry (to add one), or null for none; by default the
     * one given to {@link #setAddItemSlot}.
     */
    public VirtualItem onPrepareAddItem(RenderViewContext context) {
        return addItemSlot == null ? null : addItemSlot.apply(context);
    }

    /**
     * The button drawn after the last item, made for each drawing (null or air for none).
     */
    public PaginatedList<T> setAddItemSlot(Function<RenderViewContext, VirtualItem> item) {
        this.addItemSlot = item;
        return this;
    }

    public PaginatedList<T> setAddItemSlot(VirtualItem item) {
        // The same item instance is returned for every drawing.
        return setAddItemSlot(context -> item);
    }

    /**
     * Runs before the list is drawn.
     */
    public void onPreRender(RenderViewContext context) {
    }

    public PaginatedList<T> setFallbackItem(VirtualItem item) {
        // Every free slot is given this same instance.
        this.fallbackItem = context -> item;
        return this;
    }

    /**
     * The fallback item filled in for each free slot, starting from an empty item.
     */
    public PaginatedList<T> setFallbackItem(BiConsumer<RenderViewContext, VirtualItem> filler) {
        this.fallbackItem = context -> {
            VirtualItem item = new VirtualItem();
            filler.accept(context, item);
            return item;
        };
        return this;
    }

    /**
     * The item drawn on the list's slots that no entry takes.
     */
    public PaginatedList<T> setFallbackItem(Function<RenderViewContext, VirtualItem> item) {
        this.fallbackItem = item;
        return this;
    }

    public int getPageSize() {
        // A page holds one entry per slot of the list.
        return getSlot().length();
    }

    /**
     * The page the view shows, counted from 1.
     */
    public int getCurrentPage(ContainerView view) {
        // Page 1 when the view has no page stored for this list.
        return view.getMetadata(String.format(PAGE_KEY, id), 1);
    }

    public void setCurrentPage(ContainerView view, int page) {
        // Pages below 1 are stored as 1. Pages past the end are clamped only when drawn.
        view.setMetadata(String.format(PAGE_KEY, id), Math.max(1, page), true);
    }

    @Override
    public void onRender(RenderViewContext context) {
        if (!visible) {
            return;
        }
        // If the layout already prepared this view, its items are reused rather than read twice.
        if (preparedView != context.getContainerView()) {
            prepare(context);
        }
        onRenderItems(context);
    }

    /**
     * Reads the list ahead of its drawing: {@link #onPreRender}, then the items of the current
     * page. The layout calls it for every list before it draws any component, so a list's
     * {@link #onRender} can already count its items.
     */
    public void prepare(RenderViewContext context) {
        if (!visible) {
            return;
        }
        onPreRender(context);
        int size = Math.max(1, getPageSize());
        // Clamped to the last page for reading only; the stored page is left alone. With 9 slots
        // and 20 items the last index is (20-1)/9 = 2, and an empty list gives 0.
        int page = Math.min(getCurrentPage(context.getContainerView()) - 1, Math.max(0, (countMaxItems() - 1) / size));
        preparedStart = page * size;
        preparedItems = onPrepareItems(context, preparedStart, preparedStart + size);
        preparedView = context.getContainerView();
    }

    /**
     * Draws the current page (the last one when the list got shorter), the page buttons and the
     * fallback item on the free slots.
     */
    public void onRenderItems(RenderViewContext context) {
        ContainerView view = context.getContainerView();
        int size = Math.max(1, getPageSize());
        int max = countMaxItems();
        int page = getCurrentPage(view) - 1;
        // With 0 items, (0-1)/size truncates to 0, so the last page is the first.
        int lastPage = Math.max(0, (max - 1) / size);
        if (page > lastPage) {
            page = lastPage;
            // The clamped page is stored, so the page buttons and later drawings agree.
            setCurrentPage(view, page + 1);
        }
        int start = page * size;
        // Prepared items are reused only for the same view and start; the clamp above can move
        // start.
        List<T> items = preparedView == view && preparedStart == start ? preparedItems : onPrepareItems(context, start, start + size);
        // Cleared so a later drawing reads the items again instead of reusing old ones.
        preparedView = null;
        preparedItems = null;
        List<VirtualItem> drawn = new ArrayList<>();
        // Stops at size even if onPrepareItems returns more than a page.
        for (int i = 0; i < items.size() && i < size; i++) {
            int index = start + i;
            T value = items.get(i);
            VirtualItem item = new VirtualItem();
            onRenderItem(context, index, item, value);
            // An item that set its own click consumer in onRenderItem keeps it. The others go to
            // onItemClick with the index in the whole list.
            if (item.getClickConsumer() == null) {
                item.whenClick(click -> onItemClick(click, index, value));
            }
            drawn.add(item);
        }
        // Example: 9 slots, start 9, 18 items. 18 < 18 is false, so there is no next button.
        boolean hasNext = start + size < max;
        // The add button goes only on the last page, and only when that page has a free slot.
        if (!hasNext && drawn.size() < size) {
            VirtualItem add = onPrepareAddItem(context);
            if (add != null) {
                drawn.add(add);
            }
        }
        Map<Integer, VirtualItem> placed = place(drawn);
        for (int slot : getSlot().asArray()) {
            VirtualItem item = placed.get(slot);
            if (item == null && fallbackItem != null) {
                // The fallback item is made once for each free slot.
                item = fallbackItem.apply(context);
            }
            if (item != null) {
                item.withSlot(slot).render(context);
            }
        }
        if (page > 0 && pagingData.getPrevious() != null) {
            int target = page - 1;
            // target counts from 0; toItem gets the page counted from 1.
            pagingData.getPrevious().toItem(target + 1).whenClick(click -> turnTo(click, target)).render(context);
        }
        if (hasNext && pagingData.getNext() != null) {
            int target = page + 1;
            pagingData.getNext().toItem(target + 1).whenClick(click -> turnTo(click, target)).render(context);
        }
    }

    private void turnTo(ClickViewContext click, int page) {
        setCurrentPage(click.getContainerView(), page + 1);
        // The new page shows when the view is drawn again.
        click.getContainerView().updateView();
    }

    /**
     * The slot of each drawn item: in slot order, or centred in each row for CENTER.
     */
    private Map<Integer, VirtualItem> place(List<VirtualItem> drawn) {
        Map<Integer, VirtualItem> placed = new LinkedHashMap<>();
        int[] slots = getSlot().asArray();
        // Every alignment but CENTER fills the slots in order.
        if (pagingData.getAlign() != PaginationSettings.ItemsAlign.CENTER) {
            for (int i = 0; i < drawn.size() && i < slots.length; i++) {
                placed.put(slots[i], drawn.get(i));
            }
            return placed;
        }
        List<List<Integer>> rows = new ArrayList<>();
        for (int slot : slots) {
            // A new row starts whenever the row (slot / 9) differs from the current row's, so
            // slots should come in row order.
            if (rows.isEmpty() || rows.get(rows.size() - 1).get(0) / 9 != slot / 9) {
                rows.add(new ArrayList<>());
            }
            rows.get(rows.size() - 1).add(slot);
        }
        int next = 0;
        for (List<Integer> row : rows) {
            // Earlier rows are filled completely; only the last row used can hold fewer items.
            int count = Math.min(row.size(), drawn.size() - next);
            if (count <= 0) {
                break;
            }
            // Example: a row of 7 slots with 4 items gives offset (7-4)/2 = 1, leaving one slot
            // free on the left and two on the right.
            int offset = (row.size() - count) / 2;
            for (int i = 0; i < count; i++) {
                placed.put(row.get(offset + i), drawn.get(next++));
            }
        }
        return placed;
    }
}
