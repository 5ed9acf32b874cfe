/*
 * Lists every menu key that MenuRegistry reports as editable and hands a clicked menu to the
 * layout editor. onPrepare adds one MenusList. The list draws its keys from the registry and
 * renders each key as a chest named after it. A click wraps the key in a new DuelsMenuTarget and
 * opens the layout editor for the player who clicked.
 */
package com.norsavo.phoenixduels.editor.layouts.menus;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.editor.LayoutElements;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

// A list of the editable menus
public class EditorMenusLayout extends EditorFacade.EditorLayout {

    public EditorMenusLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.menu-layouts"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new MenusList());
    }

    /**
     * Inner class, so the click handler can pass the enclosing layout to the editor as
     * EditorMenusLayout.this.
     */
    private class MenusList extends SimplePaginatedList<String> {

        MenusList() {
            // Items go in the SlotCompound.fromGrid(10, 3, 7) area and are aligned left, with the
            // two SlotCompound.from positions used for paging. The keys come from a lambda, so
            // they are read from the registry whenever the list calls it rather than fixed when
            // the list is built.
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
                    context -> MenuRegistry.getInstance().getEditableMenuKeys()
            );

            // Translations.t returns an array of lines, and only the first becomes the display
            // name, with %name% set to the humanized key and %identifier% to the raw key. This
            // lets two menus with similar humanized names still be told apart.
            this.setOnItemRender((context, index, virtualItem, item) -> virtualItem
                    .withMaterial(Material.CHEST)
                    .withDisplayName(Translations.t("editor.menu-layouts.menu.title", "%name%", LayoutElements.humanize(item), "%identifier%", item)[0])
                    .withLore(LoreBuilder.builder(EditorMenusLayout.this)
                            .description(Translatable.key("editor.menu-layouts.menu.description"))
                            .actions(ClickAction.EDIT(ClickAction.ClickType.LEFT, Translatable.label("menu")))
                            .build()
                    )
            );

            // A fresh DuelsMenuTarget is made on each click, so each editor session reads the menu
            // again through copy(). This layout is passed along with the viewer and the target.
            this.setOnItemClick((context, index, item) -> {
                PhoenixDuels.getInstance().getLayoutEditor().open(
                        context.getViewer(),
                        new DuelsMenuTarget(item),
                        EditorMenusLayout.this
                );
            });
        }
    }

}
