/*
 * Builds the root settings editor screen as four navigation tiles on row 2, at columns 3, 4, 6 and
 * 7, each opening a settings category sub-layout: match, universal, plugin and feature toggles.
 * Every sub-layout is given this layout as its parent, which lets it navigate back here. The
 * sub-layouts are constructed anew each time onPrepare runs, so no sub-layout state is kept
 * between preparations of the view.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.settings.EditorSettingsFeatureToggleCategoryLayout;
import com.norsavo.phoenixduels.editor.layouts.settings.match.EditorSettingsMatchCategoryLayout;
import com.norsavo.phoenixduels.editor.layouts.settings.plugin.EditorSettingsPluginCategoryLayout;
import com.norsavo.phoenixduels.editor.layouts.settings.universal.EditorSettingsUniversalCategoryLayout;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

public class EditorSettingsMainLayout extends EditorFacade.EditorLayout {
    public EditorSettingsMainLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.main.title"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The sword icon has Constants.ITEM_FLAGS added through ItemBuilder, while the other three
        // tiles pass a plain Material.
        addComponent(view, new NavigableComponent(SlotCompound.from(3, 2),
                createData(
                        ItemBuilder.of(Material.DIAMOND_SWORD).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.settings.main.match.title"),
                        Translatable.key("editor.settings.main.match.description")
                ),
                new EditorSettingsMatchCategoryLayout(this))
        );
        addComponent(view, new NavigableComponent(SlotCompound.from(4, 2),
                createData(
                        Material.COMPASS,
                        Translatable.key("editor.settings.main.universal.title"),
                        Translatable.key("editor.settings.main.universal.description")
                ),
                new EditorSettingsUniversalCategoryLayout(this))
        );
        // Column 5 is left empty, splitting the tiles into two pairs around the middle of the row.
        addComponent(view, new NavigableComponent(SlotCompound.from(6, 2),
                createData(
                        Material.PAPER,
                        Translatable.key("editor.settings.main.plugin.title"),
                        Translatable.key("editor.settings.main.plugin.description")
                ),
                new EditorSettingsPluginCategoryLayout(this))
        );
        addComponent(view, new NavigableComponent(SlotCompound.from(7, 2),
                createData(
                        Material.REDSTONE,
                        Translatable.key("editor.settings.main.feature-toggling.title"),
                        Translatable.key("editor.settings.main.feature-toggling.description")
                ),
                new EditorSettingsFeatureToggleCategoryLayout(this))
        );
    }
}
