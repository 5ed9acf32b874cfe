/*
 * Builds the editor screen for match reconnect settings. It has a toggle and three numeric fields
 * for the reconnect window, the combat-log time and the per-match reconnect limit, placed at
 * SlotCompound positions (2, 2), (4, 2), (6, 2) and (8, 2). Every field is seeded from
 * Duels.getConfiguration() during onPrepare. On change, each field writes back through its setter
 * before a configuration save is queued. All three numbers carry the POSITIVE_NUMBER modifier and
 * are stored as int.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.match;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

public class EditorSettingsMatchReconnectLayout extends EditorFacade.EditorLayout {

    public EditorSettingsMatchReconnectLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.match.reconnect"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The icon is chosen once, from the enabled flag read at preparation: LIME_DYE when
        // reconnect is on, GRAY_DYE when it is off.
        addComponent(view, new EditableBoolean(
                SlotCompound.from(2, 2),
                createData(
                        Duels.getConfiguration().isMatchReconnectEnabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                        Translatable.key("editor.settings.match.reconnect.status.title"),
                        Translatable.key("editor.settings.match.reconnect.status.description")
                ),
                label("enabled"),
                Duels.getConfiguration().isMatchReconnectEnabled()
        ).setOnValueChange(value -> {
            Duels.getConfiguration().setMatchReconnectEnabled(value);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));

        // The formatter renders the value with the "second" label through Translations.plural, so
        // the displayed unit follows the number.
        addComponent(view, new EditableNumber(
                SlotCompound.from(4, 2),
                createData(
                        Material.CLOCK,
                        Translatable.key("editor.settings.match.reconnect.window-seconds.title"),
                        Translatable.key("editor.settings.match.reconnect.window-seconds.description")
                ),
                Duels.getConfiguration().getMatchReconnectWindowSeconds()
        ).setFormatter(value -> Translations.plural(label("second"), value))
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    // The editor reports a Number, and intValue narrows it for the int setter. If
                    // the value arrives as a Double such as 2.7, intValue truncates it to 2 before
                    // storing.
                    Duels.getConfiguration().setMatchReconnectWindowSeconds(value.intValue());
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // Follows the same pattern as the window field: plural seconds formatting, the
        // POSITIVE_NUMBER modifier and int storage. It is bound to the combat-log getter and
        // setter instead.
        addComponent(view, new EditableNumber(
                SlotCompound.from(6, 2),
                createData(
                        Material.IRON_SWORD,
                        Translatable.key("editor.settings.match.reconnect.combat-log-seconds.title"),
                        Translatable.key("editor.settings.match.reconnect.combat-log-seconds.description")
                ),
                Duels.getConfiguration().getMatchReconnectCombatLogSeconds()
        ).setFormatter(value -> Translations.plural(label("second"), value))
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setMatchReconnectCombatLogSeconds(value.intValue());
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // The reconnect limit is a plain count, so unlike the two timers it gets no seconds
        // formatter; only the modifier and the change callback are attached.
        addComponent(view, new EditableNumber(
                SlotCompound.from(8, 2),
                createData(
                        Material.ENDER_PEARL,
                        Translatable.key("editor.settings.match.reconnect.max-per-match.title"),
                        Translatable.key("editor.settings.match.reconnect.max-per-match.description")
                ),
                Duels.getConfiguration().getMatchReconnectMaxPerMatch()
        ).addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    // The value is narrowed to int and saved in the same setter-then-queueSave
                    // order as the other fields.
                    Duels.getConfiguration().setMatchReconnectMaxPerMatch(value.intValue());
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));
    }
}
