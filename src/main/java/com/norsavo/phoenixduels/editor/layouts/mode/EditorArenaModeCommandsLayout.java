/*
 * Edits the four command lists of a Mode (start, end, winner and loser), each shown as an editable
 * string list. onPrepare seeds each list from the mode's matching getter. When a list changes, its
 * handler stores the new list through the matching setter and then calls save. save either
 * registers the mode or saves it through ModesManager, depending on whether it is already
 * registered. Errors while persisting are shown to the viewing player rather than thrown out of
 * the change handler.
 */
package com.norsavo.phoenixduels.editor.layouts.mode;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

// A layout for editing what must be run on a match
public class EditorArenaModeCommandsLayout extends EditorFacade.EditorLayout {

    /**
     * The single Mode instance that all four handlers change in place.
     */
    private final Mode mode;

    /**
     * The title key is filled with the mode's identifier as it is when this layout is constructed.
     */
    public EditorArenaModeCommandsLayout(Mode mode, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.modes.commands", "%mode%", mode.getIdentifier()), parent);
        this.mode = mode;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The four lists sit at positions (3,2), (4,2), (6,2) and (7,2), and each uses the
        // "command" label for its entries.
        addComponent(view, new EditableStringList(
                        SlotCompound.from(3, 2),
                        createData(
                                Material.SNOWBALL,
                                Translatable.key("editor.modes.commands.start.title"),
                                Translatable.key("editor.modes.commands.start.description")
                        ),
                        label("command"),
                        mode.getStartCommands()
                ).setOnValueChange(value -> {
                    // The setter runs before save so that what gets persisted holds the edited
                    // list. In the other order the old list would be written.
                    mode.setStartCommands(value);
                    this.save(view);
                })
        );

        addComponent(view, new EditableStringList(
                        SlotCompound.from(4, 2),
                        createData(
                                Material.FIREWORK_STAR,
                                Translatable.key("editor.modes.commands.end.title"),
                                Translatable.key("editor.modes.commands.end.description")
                        ),
                        label("command"),
                        mode.getEndCommands()
                ).setOnValueChange(value -> {
                    mode.setEndCommands(value);
                    this.save(view);
                })
        );

        addComponent(view, new EditableStringList(
                        SlotCompound.from(6, 2),
                        createData(
                                Material.MAGMA_CREAM,
                                Translatable.key("editor.modes.commands.winner.title"),
                                Translatable.key("editor.modes.commands.winner.description")
                        ),
                        label("command"),
                        mode.getWinCommands()
                ).setOnValueChange(value -> {
                    mode.setWinCommands(value);
                    this.save(view);
                })
        );

        addComponent(view, new EditableStringList(
                        SlotCompound.from(7, 2),
                        createData(
                                Material.SLIME_BALL,
                                Translatable.key("editor.modes.commands.loser.title"),
                                Translatable.key("editor.modes.commands.loser.description")
                        ),
                        label("command"),
                        mode.getLoseCommands()
                ).setOnValueChange(value -> {
                    mode.setLoseCommands(value);
                    this.save(view);
                })
        );
    }

    /**
     * Picks registerMode or saveMode by mode.isRegistered(). A mode that has never been registered
     * is registered, with true, on its first edit here, and a registered mode is saved.
     */
    private void save(ContainerView view) {
        try {
            ModesManager manager = Duels.getModesManager();
            // The ModesManager is fetched on each save rather than kept in a field.
            if(!mode.isRegistered())
                manager.registerMode(mode, true);
            else
                manager.saveMode(mode);
        } catch (Exception e) {
            // Any exception from registering or saving is reported to the viewer. The in-memory
            // mode keeps the new value even when persisting fails, because the setter has already
            // run.
            Translations.error(view.getViewer(), e);
        }
    }
}
