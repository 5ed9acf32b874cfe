/*
 * Shows number editors for the elo ranking (minimum, maximum, K-factor, default rating and
 * tolerance), each seeded from Duels.getEloRanking() when the screen is prepared. Every change
 * follows the same two steps: first the ranking's own setter is called, then a save of that
 * ranking's worker is queued through the plugin's files worker. The match screen instead saves
 * through the configuration worker.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.elo;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

/**
 * Editor screen for tuning the ELO ranking parameters.
 */
public class EditorSettingsEloLayout extends EditorFacade.EditorLayout {

    /**
     * Uses the same title key as the elo category screen, so both screens show the same heading.
     */
    public EditorSettingsEloLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.elo.title"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The current minimum is passed as a plain value, not a supplier, so it reflects the
        // ranking at the moment this screen is prepared.
        this.addComponent(view, new EditableNumber(SlotCompound.from(2, 2),
                createData(Material.COAL, Translatable.key("editor.settings.elo.min-rating.title"),
                        Translatable.key("editor.settings.elo.min-rating.description")),
                Duels.getEloRanking().getMinRating())
                .setOnValueChange(value -> {
                    // intValue() drops any fractional part of the edited Number before it reaches
                    // the ranking, e.g. 1200.9 is stored as 1200.
                    Duels.getEloRanking().setMinRating(value.intValue());
                    // Queued after the setter so the save of the ranking's worker covers the new
                    // value; each single edit queues its own save.
                    PhoenixDuels.getInstance().getFilesWorker().queueSave(Duels.getEloRanking().getWorker());
                }));

        // Same set-then-queue-save path as the minimum; the maximum is stored by its own setter,
        // independently of the minimum.
        this.addComponent(view, new EditableNumber(SlotCompound.from(3, 2),
                createData(Material.DIAMOND, Translatable.key("editor.settings.elo.max-rating.title"),
                        Translatable.key("editor.settings.elo.max-rating.description")),
                Duels.getEloRanking().getMaxRating())
                .setOnValueChange(value -> {
                    Duels.getEloRanking().setMaxRating(value.intValue());
                    PhoenixDuels.getInstance().getFilesWorker().queueSave(Duels.getEloRanking().getWorker());
                }));

        // The K-factor goes through the same intValue conversion, so fractional input is truncated
        // toward zero before storing.
        this.addComponent(view, new EditableNumber(SlotCompound.from(5, 2),
                createData(Material.GOLD_INGOT, Translatable.key("editor.settings.elo.k-factor.title"),
                        Translatable.key("editor.settings.elo.k-factor.description")),
                Duels.getEloRanking().getKFactor())
                .setOnValueChange(value -> {
                    Duels.getEloRanking().setKFactor(value.intValue());
                    PhoenixDuels.getInstance().getFilesWorker().queueSave(Duels.getEloRanking().getWorker());
                }));

        // Default rating editor, written and saved the same way as the other elo values.
        this.addComponent(view, new EditableNumber(SlotCompound.from(7, 2),
                createData(Material.IRON_INGOT, Translatable.key("editor.settings.elo.default-rating.title"),
                        Translatable.key("editor.settings.elo.default-rating.description")),
                Duels.getEloRanking().getDefaultRating())
                .setOnValueChange(value -> {
                    Duels.getEloRanking().setDefaultRating(value.intValue());
                    PhoenixDuels.getInstance().getFilesWorker().queueSave(Duels.getEloRanking().getWorker());
                }));

        // The tolerance icon is built with ItemBuilder so Constants.ITEM_FLAGS can be applied to
        // the sword, unlike the plain Material icons of the other editors.
        this.addComponent(view, new EditableNumber(SlotCompound.from(8, 2),
                createData(ItemBuilder.of(Material.STONE_SWORD).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.settings.elo.tolerance.title"),
                        Translatable.key("editor.settings.elo.tolerance.description")),
                Duels.getEloRanking().getTolerance())
                .setOnValueChange(value -> {
                    // Tolerance is stored as an int, like the rest, before the ranking worker's
                    // save is queued.
                    Duels.getEloRanking().setTolerance(value.intValue());
                    PhoenixDuels.getInstance().getFilesWorker().queueSave(Duels.getEloRanking().getWorker());
                })
        );
    }
}
