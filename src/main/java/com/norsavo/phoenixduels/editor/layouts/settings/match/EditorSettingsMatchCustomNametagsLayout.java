/*
 * Builds the editor screen for custom match nametags: an on/off toggle and a text field for the
 * prefix. Both are read from Duels.getConfiguration() when onPrepare runs and written back through
 * their setters, each followed by a queued configuration save. The components sit at (4, 2) and
 * (6, 2), which leaves (5, 2) empty.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.match;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

public class EditorSettingsMatchCustomNametagsLayout extends EditorFacade.EditorLayout {

    public EditorSettingsMatchCustomNametagsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.match.custom-nametags"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The icon is LIME_DYE or GRAY_DYE depending on the enabled flag at the moment the screen
        // is prepared. That same flag is the toggle's initial value.
        addComponent(view, new EditableBoolean(
                SlotCompound.from(4, 2),
                createData(
                        Duels.getConfiguration().isMatchCustomNametagsEnabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                        Translatable.key("editor.settings.match.custom-nametags.status.title"),
                        Translatable.key("editor.settings.match.custom-nametags.status.description")
                ),
                label("enabled"),
                Duels.getConfiguration().isMatchCustomNametagsEnabled()
        ).setOnValueChange(value -> {
            Duels.getConfiguration().setMatchCustomNametagsEnabled(value);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));

        // The translation keys say format, but the value that is edited and stored is the nametag
        // prefix, through getMatchCustomNametagsPrefix and setMatchCustomNametagsPrefix.
        addComponent(view, new EditableString(
                SlotCompound.from(6, 2),
                createData(
                        Material.NAME_TAG,
                        Translatable.key("editor.settings.match.custom-nametags.format.title"),
                        Translatable.key("editor.settings.match.custom-nametags.format.description")
                ),
                Duels.getConfiguration().getMatchCustomNametagsPrefix()
        ).setOnValueChange(prefix -> {
            // Setter first, then queueSave, matching the other settings screens, so the queued
            // save sees the new prefix.
            Duels.getConfiguration().setMatchCustomNametagsPrefix(prefix);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));
    }
}
