/*
 * Builds the elo category screen from two navigation tiles: one opens the elo number editor and
 * the other opens the ranks editor supplied by the EloRanks addon. The ranks tile's target, its
 * warnings and its lock all depend on one addon check. That check is made each time the screen is
 * prepared.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.elo;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Addons;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.registry.EditorRegistry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

/**
 * Category screen that anchors the elo editing submenus.
 */
public class EditorSettingsEloCategoryLayout extends EditorFacade.EditorLayout {

    public EditorSettingsEloCategoryLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.elo.title"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The number editor is a new EditorSettingsEloLayout with this screen as its parent, built
        // during prepare rather than held in a field.
        this.addComponent(view, new NavigableComponent(SlotCompound.from(4, 2),
                createData(Material.GOLD_INGOT, Translatable.key("editor.settings.main.elo.title"),
                        Translatable.key("editor.settings.main.elo.description")),
                new EditorSettingsEloLayout(this))
        );

        // Read once per prepare, and the warning and lock lambdas below capture this boolean, so a
        // change in the addon's state only shows after the screen is prepared again.
        boolean eloRanksInstalled = Duels.isAddonEnabled("EloRanks");
        // EditorRegistry is only asked for the ranks layout when the addon is enabled; otherwise
        // the tile navigates to a DummyLayout. The tile text here is plain strings placed via
        // getSlot, not translation keys.
        this.addComponent(view, new NavigableComponent(new ComponentData(getSlot(6, 2), Material.BOOK, "Ranks",
                Lists.newArrayList("By clicking here you will be able", "to configure the elo ranks")),
                eloRanksInstalled
                        ? EditorRegistry.get(Addons.ELO_RANKS, this)
                        : new EditorMainLayout.DummyLayout(this))
                .addWarning(() -> !eloRanksInstalled, "Elo Ranks Addon not installed!")
                .addWarning(() -> !eloRanksInstalled, "§4Buy at store.example")
                .setLocked(__ -> !eloRanksInstalled));
    }

}
