/*
 * Builds the worlds sub-screen that controls where duels are enabled. It holds a mode selector
 * listing every WorldsMode, editable whitelist and blacklist of world names, and a toggle for
 * challenges from disabled worlds. Each editor starts from the current value in
 * Duels.getConfiguration(); on change it writes the new value back and queues a save through the
 * configuration worker.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.plugin;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;

import org.bukkit.Material;

public class EditorSettingsPluginWorldsLayout extends EditorFacade.EditorLayout {

    public EditorSettingsPluginWorldsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.plugin.worlds"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Mode names are shown through StringUtil.humanize rather than as raw enum constants.
        addComponent(view, new EditableListSingleOption<>(SlotCompound.from(2, 2), createData(Material.COMPARATOR, Translatable.key("editor.settings.plugin.worlds.filtering.title"), Translatable.key("editor.settings.plugin.worlds.filtering.description")), Arrays.asList(SettingsConfiguration.WorldsMode.values()), Duels.getConfiguration().getWorldsMode()).setItemFormatter(mode -> Translatable.literal(StringUtil.humanize(mode))).setOnOptionChange(value -> {
            Duels.getConfiguration().setWorldsMode(value);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));
        // The whole edited list replaces the stored enabled worlds on each change, and the
        // blacklist below works the same way on the disabled worlds.
        addComponent(view, new EditableStringList(SlotCompound.from(4, 2), createData(Material.BOOK, Translatable.key("editor.settings.plugin.worlds.whitelist.title"), Translatable.key("editor.settings.plugin.worlds.whitelist.description")), label("world"), Duels.getConfiguration().getEnabledWorlds()).setOnValueChange(value -> {
            Duels.getConfiguration().setEnabledWorlds(value);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));
        addComponent(view, new EditableStringList(SlotCompound.from(6, 2), createData(Material.BOOK, Translatable.key("editor.settings.plugin.worlds.blacklist.title"), Translatable.key("editor.settings.plugin.worlds.blacklist.description")), label("world"), Duels.getConfiguration().getDisabledWorlds()).setOnValueChange(value -> {
            Duels.getConfiguration().setDisabledWorlds(value);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));
        // Unlike the Discord toggle in the category screen, this toggle shows the stored value
        // even when locked. Outside premium it is locked and teased, and its callback returns
        // early, so no write or save happens.
        boolean allowChallengesLocked = Duels.getEdition() != Edition.PREMIUM;
        EditableBoolean allowChallengesToggle = new EditableBoolean(SlotCompound.from(8, 2), createData(Material.ENDER_EYE, Translatable.key("editor.settings.plugin.worlds.allow-challenges-from-disabled-worlds.title"), Translatable.key("editor.settings.plugin.worlds.allow-challenges-from-disabled-worlds.description")), label("enabled"), Duels.getConfiguration().isAllowChallengesFromDisabledWorlds());
        allowChallengesToggle.setOnValueChange(value -> {
            if (allowChallengesLocked) {
                return;
            }
            Duels.getConfiguration().setAllowChallengesFromDisabledWorlds(value);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        });
        if (allowChallengesLocked) {
            allowChallengesToggle.setLocked(__ -> true);
            PremiumTeasers.tease(allowChallengesToggle, "disabled-world-challenges");
        }
        addComponent(view, allowChallengesToggle);
    }
}
