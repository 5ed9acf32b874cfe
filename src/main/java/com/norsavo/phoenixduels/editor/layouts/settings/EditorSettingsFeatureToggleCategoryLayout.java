/*
 * Shows a settings screen with five on/off switches in row 2, columns 3 to 7. Each switch is bound
 * to one flag on Duels.getFeatureToggles(). Each flag is a "disable" switch, so true turns the
 * feature off. A switch reads its flag once when the view is prepared. On change it writes the
 * flag and then queues a save of the toggles' worker through the plugin's files worker.
 */
package com.norsavo.phoenixduels.editor.layouts.settings;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

public class EditorSettingsFeatureToggleCategoryLayout extends EditorFacade.EditorLayout {

    public EditorSettingsFeatureToggleCategoryLayout(EditorFacade.EditorLayout parent) {
        // The title is a translation key, so its text depends on the active locale.
        super(Translatable.key("editor.titles.settings.feature-toggling.title"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Player-freeze switch at column 3. The shared Constants.ITEM_FLAGS are applied to the
        // armor and sword icons but not to the sign or barrier icons.
        addComponent(view, new EditableBoolean(
                        SlotCompound.from(3, 2),
                        createData(
                                ItemBuilder.of(Material.IRON_BOOTS)
                                        .addItemFlags(Constants.ITEM_FLAGS),
                                Translatable.key("editor.settings.feature-toggling.player-freeze.title"),
                                Translatable.key("editor.settings.feature-toggling.player-freeze.description")
                        ),
                        label("disabled"),
                        Duels.getFeatureToggles().isDisablePlayerFreeze())
                .setOnValueChange((value) -> {
                    // The flag is set before queueSave so that the queued save carries the new
                    // value; the same order is used in each callback below.
                    Duels.getFeatureToggles().setDisablePlayerFreeze(value);

                    PhoenixDuels.getInstance()
                            .getFilesWorker()
                            .queueSave(Duels.getFeatureToggles().getWorker());
                })
        );

        // Leather-armor-coloring switch at column 4, with the same flag-then-save pattern as the
        // others.
        addComponent(view, new EditableBoolean(
                        SlotCompound.from(4, 2),
                        createData(
                                ItemBuilder.of(Material.LEATHER_CHESTPLATE)
                                        .addItemFlags(Constants.ITEM_FLAGS),
                                Translatable.key("editor.settings.feature-toggling.armor-coloring.title"),
                                Translatable.key("editor.settings.feature-toggling.armor-coloring.description")
                        ),
                        label("disabled"),
                        Duels.getFeatureToggles().isDisableLeatherArmorColoring())
                .setOnValueChange((value) -> {
                    Duels.getFeatureToggles().setDisableLeatherArmorColoring(value);

                    PhoenixDuels.getInstance()
                            .getFilesWorker()
                            .queueSave(Duels.getFeatureToggles().getWorker());
                })
        );

        // Vanilla-stat-tracking switch at column 5.
        addComponent(view, new EditableBoolean(
                        SlotCompound.from(5, 2),
                        createData(
                                ItemBuilder.of(Material.GOLDEN_SWORD)
                                        .addItemFlags(Constants.ITEM_FLAGS),
                                Translatable.key("editor.settings.feature-toggling.vanilla-stat-tracking.title"),
                                Translatable.key("editor.settings.feature-toggling.vanilla-stat-tracking.description")
                        ),
                        label("disabled"),
                        Duels.getFeatureToggles().isDisableVanillaStatTracking())
                .setOnValueChange((value) -> {
                    Duels.getFeatureToggles().setDisableVanillaStatTracking(value);

                    PhoenixDuels.getInstance()
                            .getFilesWorker()
                            .queueSave(Duels.getFeatureToggles().getWorker());
                })
        );

        // Invitations-in-match switch at column 6; its icon is a plain Material, so no ItemBuilder
        // flags are added.
        addComponent(view, new EditableBoolean(
                        SlotCompound.from(6, 2),
                        createData(
                                Material.OAK_SIGN,
                                Translatable.key("editor.settings.feature-toggling.invitations-in-match.title"),
                                Translatable.key("editor.settings.feature-toggling.invitations-in-match.description")
                        ),
                        label("disabled"),
                        Duels.getFeatureToggles().isDisableInvitationsInMatch())
                .setOnValueChange((value) -> {
                    Duels.getFeatureToggles().setDisableInvitationsInMatch(value);

                    PhoenixDuels.getInstance()
                            .getFilesWorker()
                            .queueSave(Duels.getFeatureToggles().getWorker());
                })
        );

        // Arena-knockback switch at column 7, the last slot of the row.
        addComponent(view, new EditableBoolean(
                        SlotCompound.from(7, 2),
                        createData(
                                Material.BARRIER,
                                Translatable.key("editor.settings.feature-toggling.arena-knockback.title"),
                                Translatable.key("editor.settings.feature-toggling.arena-knockback.description")
                        ),
                        label("disabled"),
                        Duels.getFeatureToggles().isDisableArenaKnockback())
                .setOnValueChange((value) -> {
                    // As with the other switches, only the toggles' own worker is queued for
                    // saving; this method changes nothing else.
                    Duels.getFeatureToggles().setDisableArenaKnockback(value);

                    PhoenixDuels.getInstance()
                            .getFilesWorker()
                            .queueSave(Duels.getFeatureToggles().getWorker());
                })
        );
    }
}
