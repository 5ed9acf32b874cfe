/*
 * Turns the pagination section of a menu's settings into one paginated list component, built for
 * each view in onPrepare. The list asks itemsSupplier for its entries, hands each drawn entry to
 * onRenderItem and each click on one to onItemClick, so subclasses supply only those two. Free
 * list slots show the configured fill item, whose click runs its serialized actions for the
 * clicking player.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.configurable;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixduels.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.List;
import java.util.function.Supplier;

/**
 * A configurable menu with one paginated list, laid out by the pagination part of its settings
 * file, over the items the supplier gives at each drawing.
 */
public abstract class ConfigurablePaginatedLayout<K> extends ConfigurableLayout {
    public static final String PAGINATION_ID = "pagination";

    /**
     * Called afresh each time the list asks for its entries, so the list follows the current data
     * rather than a snapshot taken at construction.
     */
    private final Supplier<List<K>> itemsSupplier;

    protected ConfigurablePaginatedLayout(ServerPlugin plugin, PluginTranslationsProvider translationsProvider,
                                          PaginatedContainerConfiguration configuration, Supplier<List<K>> itemsSupplier,
                                          ActionsFactory actionsFactory) {
        super(plugin, translationsProvider, configuration, actionsFactory);
        this.itemsSupplier = itemsSupplier;
    }

    /**
     * Fills the item drawn for an entry of the list.
     */
    public abstract void onRenderItem(RenderViewContext context, int index, VirtualItem item, K value);

    /**
     * Handles a click on a drawn entry; it is hooked onto the list's click handler in onPrepare.
     */
    public abstract void onItemClick(ClickViewContext context, int index, K value);

    /**
     * Places the list, under the id "pagination".
     */
    @Override
    public void onPrepare(ContainerView view) {
        // The cast cannot fail: the constructor accepts only a PaginatedContainerConfiguration and
        // the field is final.
        PaginatedContainerConfiguration.PaginationConfiguration paging = ((PaginatedContainerConfiguration) configuration).getPagination();
        ContainerItemsConfiguration.ItemConfiguration previous = paging.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration next = paging.getNextItem();
        // The page buttons take only slot, material, custom model data, item model, name and lore
        // from their configured items; amount, glow, tooltip settings and actions are not passed
        // on.
        SimplePaginatedList<K> list = new SimplePaginatedList<>(paging.getSlots(),
                new PagingData(paging.getAlignItems(),
                        new PagingData.PaginationController(previous.getSlot(), previous.getMaterial(), previous.getCustomModelData(), previous.getItemModel(), previous.getDisplayName(), previous.getLore()),
                        new PagingData.PaginationController(next.getSlot(), next.getMaterial(), next.getCustomModelData(), next.getItemModel(), next.getDisplayName(), next.getLore())),
                ignored -> itemsSupplier.get());
        list.setOnItemRender(this::onRenderItem).setOnItemClick(this::onItemClick);
        ContainerItemsConfiguration.NonSlotItemConfiguration fill = paging.getFillItem();
        // Each fallback item is built from the fill settings with only material, name, lore and
        // custom model data; amount, glow and tooltip fields are left out, and a click runs the
        // fill actions for the clicker.
        list.setFallbackItem(context -> VirtualItem.from(fill.getMaterial())
                .withDisplayName(fill.getDisplayName())
                .withLore(fill.getLore())
                .withCustomModelData(fill.getCustomModelData())
                .whenClick(click -> ActionsFacade.executeSerializedActions(actionsFactory, getPlugin(), fill.getActions(), click.getViewer())));
        list.linkView(view, PAGINATION_ID);
        addComponent(view, list);
    }
}
