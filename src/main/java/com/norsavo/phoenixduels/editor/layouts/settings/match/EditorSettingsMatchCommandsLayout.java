/*
 * Builds the editor screen that controls which commands players may use during a match. It shows a
 * mode picker and two string lists, a whitelist and a blacklist, all seeded from
 * Duels.getConfiguration() when onPrepare runs. Each change callback stores the new value with its
 * setter and then queues a configuration save. Both lists are always shown and saved on their own,
 * whatever mode is selected, so how the mode chooses between them is left to the code that reads
 * the configuration.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.match;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;

import org.bukkit.Material;

public class EditorSettingsMatchCommandsLayout extends EditorFacade.EditorLayout {

    public EditorSettingsMatchCommandsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.match.commands"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The choices are all CommandsMode constants in declaration order, with the configured
        // mode preselected. Each one is displayed through StringUtil.humanize as literal text.
        addComponent(view, new EditableListSingleOption<>(
                SlotCompound.from(4, 2),
                createData(
                        Material.COMPARATOR,
                        Translatable.key("editor.settings.match.commands.type.title"),
                        Translatable.key("editor.settings.match.commands.type.description")
                ),
                Arrays.asList(SettingsConfiguration.CommandsMode.values()),
                Duels.getConfiguration().getMatchCommandsMode()
        ).setItemFormatter(commandsMode -> Translatable.literal(StringUtil.humanize(commandsMode)))
                .setOnOptionChange(value -> {
                    Duels.getConfiguration().setMatchCommandsMode(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // The whitelist and blacklist share the BOOK icon and the label("command") entry label.
        // Only their slots and translation keys tell them apart, so keep those distinct when
        // adding entries.
        addComponent(view, new EditableStringList(
                SlotCompound.from(5, 2),
                createData(
                        Material.BOOK,
                        Translatable.key("editor.settings.match.commands.whitelist.title"),
                        Translatable.key("editor.settings.match.commands.whitelist.description")
                ),
                label("command"),
                Duels.getConfiguration().getMatchWhitelistCommands()
        ).setOnValueChange(value -> {
            // The whole edited list replaces the stored one. The save is queued after the setter,
            // so it covers the new list.
            Duels.getConfiguration().setMatchWhitelistCommands(value);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));

        addComponent(view, new EditableStringList(
                SlotCompound.from(6, 2),
                createData(
                        Material.BOOK,
                        Translatable.key("editor.settings.match.commands.blacklist.title"),
                        Translatable.key("editor.settings.match.commands.blacklist.description")
                ),
                label("command"),
                Duels.getConfiguration().getMatchBlacklistCommands()
        ).setOnValueChange(value -> {
            Duels.getConfiguration().setMatchBlacklistCommands(value);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));
    }
}
