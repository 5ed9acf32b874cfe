/*
 * Base for paginated configurable menus: it passes the given plugin, the translation provider, the
 * configuration, the entry supplier and the shared Actions factory to ConfigurablePaginatedLayout.
 * It also resolves placeholders in every rendered item's name and lore for the viewing player.
 * getConfiguration returns the configuration under its concrete type.
 */
package com.norsavo.phoenixduels.limbo.menus;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configurable.ConfigurablePaginatedLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public abstract class GenericPaginatedConfigurableLayout<T extends PaginatedContainerConfiguration, K> extends ConfigurablePaginatedLayout<K> {

    public GenericPaginatedConfigurableLayout(PhoenixDuels plugin, T configuration, Supplier<List<K>> itemsSupplier) {
        // Unlike the non-paginated base, the plugin comes from the caller, and the actions factory
        // is always the shared one.
        super(plugin, Translations.getProvider(), configuration, itemsSupplier, Actions.getFactory());
    }

    @Override
    public void onRenderSlot(RenderViewContext context, VirtualItem item) {
        item.withDisplayName(Placeholders.setPlaceholders(item.getDisplayName(), context.getViewer()));
        // Lore can be null, so only the display name is resolved in that case.
        if (item.getLore() != null) {
            item.withLore(item.getLore().stream().map(it -> Placeholders.setPlaceholders(it, context.getViewer())).collect(Collectors.toList()));
        }
    }

    @Override
    public T getConfiguration() {
        // The constructor only accepts a T, so this unchecked cast hands back that same
        // configuration typed for subclasses.
        return (T) super.getConfiguration();
    }

}
