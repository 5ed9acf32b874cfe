/*
 * Builds the editor screen for match chat settings. When onPrepare runs, it places a toggle, a
 * single-choice scope list and a text field, each seeded from the current value in
 * Duels.getConfiguration(). Every change callback first writes the new value through the matching
 * setter and then asks the plugin's configuration worker to queue a save.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.match;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;

import org.bukkit.Material;

public class EditorSettingsMatchChatLayout extends EditorFacade.EditorLayout {

    /**
     * Passes the translated title key and the parent layout to EditorLayout; this class stores
     * nothing else.
     */
    public EditorSettingsMatchChatLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.match.chat"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The icon is picked once, from the flag read when the screen is prepared: LIME_DYE when
        // chat is enabled, GRAY_DYE when it is disabled. The same getter also supplies the
        // toggle's starting value.
        addComponent(view, new EditableBoolean(
                SlotCompound.from(4, 2),
                createData(
                        Duels.getConfiguration().isMatchChatEnabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                        Translatable.key("editor.settings.match.chat.status.title"),
                        Translatable.key("editor.settings.match.chat.status.description")
                ),
                label("enabled"),
                Duels.getConfiguration().isMatchChatEnabled()
        ).setOnValueChange(value -> {
            // The setter runs before queueSave, so by the time a save is requested the
            // configuration object already holds the new value.
            Duels.getConfiguration().setMatchChatEnabled(value);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));

        // The options are every MatchChatScope constant in declaration order, with the configured
        // scope preselected. The formatter shows each one through StringUtil.humanize, wrapped as
        // literal text rather than as a translation key.
        addComponent(view, new EditableListSingleOption<>(
                SlotCompound.from(5, 2),
                createData(
                        Material.PAPER,
                        Translatable.key("editor.settings.match.chat.scope.title"),
                        Translatable.key("editor.settings.match.chat.scope.description")
                ),
                Arrays.asList(SettingsConfiguration.MatchChatScope.values()),
                Duels.getConfiguration().getMatchChatScope()
        ).setItemFormatter(scope -> Translatable.literal(StringUtil.humanize(scope)))
                .setOnOptionChange(value -> {
                    Duels.getConfiguration().setMatchChatScope(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        addComponent(view, new EditableString(
                SlotCompound.from(6, 2),
                createData(
                        Material.NAME_TAG,
                        Translatable.key("editor.settings.match.chat.format.title"),
                        Translatable.key("editor.settings.match.chat.format.description")
                ),
                Duels.getConfiguration().getMatchChatFormat()
        ).setOnValueChange(prefix -> {
            // The callback forwards the string it receives to setMatchChatFormat without changing
            // it.
            Duels.getConfiguration().setMatchChatFormat(prefix);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));
    }
}
