/*
 * Builds the ranked-settings page with three controls for the unranked-games requirement: an
 * on/off toggle, the number of games required, and a bypass permission string. Each control reads
 * its starting value from `Duels.getConfiguration()` when the page is prepared. On change, each
 * writes back through the matching setter and then calls `queueSave` on the configuration worker,
 * so the order is always store first, then save. The page has no components that navigate
 * elsewhere.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.universal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

public class EditorSettingsUniversalRankedLayout extends EditorFacade.EditorLayout {

    public EditorSettingsUniversalRankedLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.universal.ranked"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The icon is lime dye when the requirement is on when the page is prepared, and gray dye
        // otherwise. Only this component calls `setFixedPosition(true)` on this page.
        addComponent(view, new EditableBoolean(SlotCompound.from(3, 4),
                createData(Duels.getConfiguration().isRankedUnrankedGamesRequirementEnabled() ? Material.LIME_DYE : Material.GRAY_DYE, Translatable.key("editor.settings.universal.ranked.unranked.status.title"), Translatable.key("editor.settings.universal.ranked.unranked.status.description")),
                label("enabled"), Duels.getConfiguration().isRankedUnrankedGamesRequirementEnabled())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setRankedUnrankedGamesRequirementEnabled(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }).setFixedPosition(true)
        );

        // Produces untranslated English text, for example 1 becomes "1 Game" and 3 becomes "3
        // Games". The value passes through `GREATHER_THEN_ONE` and is stored via `intValue()`.
        addComponent(view, new EditableNumber(SlotCompound.from(4, 2),
                createData(Material.IRON_SWORD, Translatable.key("editor.settings.universal.ranked.unranked.wins.title"), Translatable.key("editor.settings.universal.ranked.unranked.wins.description")),
                Duels.getConfiguration().getRankedUnrankedGamesRequirementAmount())
                .setFormatter(number -> Translatable.literal(String.format("%d %s", number.intValue(), number.intValue() == 1 ? "Game" : "Games")))
                .addModifier(ObjectModifiers.GREATHER_THEN_ONE)
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setRankedUnrankedGamesRequirementAmount(value.intValue());
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                })
        );

        // The bypass permission is stored exactly as the component returns it, with no trimming,
        // unlike the permission edits on the party page.
        addComponent(view, new EditableString(SlotCompound.from(6, 2),
                createData(Material.PAPER, Translatable.key("editor.settings.universal.ranked.unranked.permission-bypass.title"), Translatable.key("editor.settings.universal.ranked.unranked.permission-bypass.description")),
                Duels.getConfiguration().getRankedUnrankedGamesRequirementBypassPermission())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setRankedUnrankedGamesRequirementBypassPermission(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                })
        );
    }
}
