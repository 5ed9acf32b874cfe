/*
 * Main editing screen for a single Mode. It edits the identifier, public broadcast flag, loadout,
 * enabled flag and permission requirement directly, and it links to sub-layouts for player types,
 * scoreboard, rules, commands, match settings and display. Direct edits write into the shared mode
 * and then persist it through ModeFacade.saveMode with the current view. Every sub-layout receives
 * the same Mode instance, with this layout as its parent. A delete button unregisters the mode
 * after asking for confirmation, or just goes back to the parent when the mode was never
 * registered.
 */
package com.norsavo.phoenixduels.editor.layouts.mode;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.mode.rule.EditorArenaModeRulesLayout;
import com.norsavo.phoenixduels.editor.layouts.mode.scoreboard.EditorArenaModeScoreboardLayout;
import com.norsavo.phoenixduels.facades.ModeFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.limbo.components.LoadoutComponent;
import com.norsavo.phoenixduels.limbo.components.PermissionComponent;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.compat.Materials;

import org.bukkit.Material;
import org.bukkit.entity.Player;

// A layout for editing a mode
public class EditorArenaModeLayout extends EditorFacade.EditorLayout {

    /**
     * The one Mode instance edited here and handed to every sub-layout, so changes made in any of
     * them appear in this layout too.
     */
    private final Mode mode;

    public EditorArenaModeLayout(Mode mode, EditorFacade.EditorLayout parent) {
        // The title is filled with the identifier as it is when this layout is constructed.
        super(Translatable.key("editor.titles.modes.mode", "%mode%", mode.getIdentifier()), parent);
        this.mode = mode;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Identifier editor: the modifier checks and normalizes the input, and the change handler
        // renames and saves the mode.
        addComponent(view, new EditableString(
                        SlotCompound.from(2, 2),
                        createData(
                                Material.NAME_TAG,
                                Translatable.key("editor.modes.identifier.title"),
                                Translatable.key("editor.modes.identifier.description")
                        ),
                        mode.getIdentifier()
                ).addModifier(value -> {
                    // An empty or all-space value, such as "   ", has length 0 once spaces are
                    // removed. It is rejected as invalid input before the no-spaces check, so the
                    // two errors keep separate messages. Each error message is the first
                    // translated line from t.
                    if(value.replace(" ", "").length() == 0)
                        throw new IllegalArgumentException(t("editor.errors.invalid-input")[0]);
                    // Spaces are never stripped for the user: "my mode" is rejected outright
                    // instead of becoming "mymode".
                    if(value.contains(" "))
                        throw new IllegalArgumentException(t("editor.errors.no-spaces")[0]);
                    // Uniqueness is checked on the normalized value, not the raw input. Any input
                    // that normalizes to an existing mode's identifier is therefore refused, even
                    // if the raw text differs.
                    String newIdentifier = ObjectModifiers.ID_NORMALIZER.process(value);
                    if(Duels.getModesManager().getModeOrNull(newIdentifier) != null)
                        throw new IllegalArgumentException(t("editor.errors.identifier-already-in-use")[0]);
                    return newIdentifier;
                })
                .setOnValueChange(value -> {
                    // The mode is renamed in place and saved, after the lookup above has found no
                    // mode under the new identifier.
                    mode.setIdentifier(value);
                    ModeFacade.saveMode(mode, view);
                })
        );

        // Each NavigableComponent gets a sub-layout built at this point with the same mode and
        // this layout as parent. Running onPrepare again therefore builds new sub-layout
        // instances.
        addComponent(view, new NavigableComponent(
                        SlotCompound.from(3, 3),
                        createData(
                                ItemBuilder.of(Material.IRON_AXE).addItemFlags(Constants.ITEM_FLAGS),
                                Translatable.key("editor.modes.player-types.title"),
                                Translatable.key("editor.modes.player-types.description")
                        ),
                        new EditorArenaModePlayerTypesLayout(mode, this)
                )
        );

        addComponent(view, new NavigableComponent(
                        SlotCompound.from(7, 2),
                        createData(
                                Material.PAINTING,
                                Translatable.key("editor.modes.scoreboard.title"),
                                Translatable.key("editor.modes.scoreboard.description")
                        ),
                        new EditorArenaModeScoreboardLayout(mode, this)
                )
        );

        addComponent(view, new NavigableComponent(
                        SlotCompound.from(2, 3),
                        createData(
                                Material.WRITABLE_BOOK,
                                Translatable.key("editor.modes.rules.title"),
                                Translatable.key("editor.modes.rules.description")
                        ),
                        new EditorArenaModeRulesLayout(mode, this)
                )
        );

        addComponent(view, new NavigableComponent(
                        SlotCompound.from(5, 3),
                        createData(
                                Material.BOOK,
                                Translatable.key("editor.modes.commands.title"),
                                Translatable.key("editor.modes.commands.description")
                        ),
                        new EditorArenaModeCommandsLayout(mode, this)
                )
        );

        addComponent(view, new NavigableComponent(
                        SlotCompound.from(8, 2),
                        createData(
                                Materials.of("WIND_CHARGE"),
                                Translatable.key("editor.modes.match-settings.title"),
                                Translatable.key("editor.modes.match-settings.description")
                        ),
                        new EditorArenaModeMatchSettingsLayout(mode, this)
                )
        );

        // Public broadcast is a plain flag, saved on every toggle.
        addComponent(view, new EditableBoolean(
                        SlotCompound.from(7, 3),
                        createData(
                                Material.OAK_SIGN,
                                Translatable.key("editor.modes.public-broadcast.title"),
                                Translatable.key("editor.modes.public-broadcast.description")
                        ),
                        label("enabled"),
                        mode.isPublicBroadcast()
                ).setOnValueChange(value -> {
                    mode.setPublicBroadcast(value);
                    ModeFacade.saveMode(mode, view);
                })
        );

        // The loadout component receives the mode itself as well as its slot and data. Its chosen
        // option arrives through setOnOptionChange rather than setOnValueChange, and is then
        // stored and saved.
        addComponent(view, new LoadoutComponent(
                        mode,
                        SlotCompound.from(5, 2),
                        createData(
                                ItemBuilder.of(Materials.of("MACE")).addItemFlags(Constants.ITEM_FLAGS),
                                Translatable.key("editor.modes.loadout.title"),
                                Translatable.key("editor.modes.loadout.description")
                        )
                ).setOnOptionChange(value -> {
                    mode.setLoadout(value);
                    ModeFacade.saveMode(mode, view);
                })
        );

        // Both helpers return a finished component. The permission helper wires two save handlers,
        // and the delete helper wires a confirmation flow.
        addComponent(view, this.preparePermissionRequirement(view));

        addComponent(view, this.prepareDeleteComponent(view));

        // The dye colour is picked once from mode.isEnabled() when the component is built, not
        // whenever the value changes. setFixedPosition(true) is set here and on the delete button.
        addComponent(view,
                new EditableBoolean(
                        SlotCompound.from(3, 5),
                        createData(
                                mode.isEnabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                                Translatable.key("editor.modes.enabled.title"),
                                Translatable.key("editor.modes.enabled.description")
                        ),
                        label("enabled"),
                        mode.isEnabled()
                ).setOnValueChange(value -> {
                    mode.setEnabled(value);
                    ModeFacade.saveMode(mode, view);
                }).setFixedPosition(true)
        );

        // The display link uses the mode's current icon, with the Constants item flags added, as
        // its own item.
        addComponent(view, new NavigableComponent(
                        SlotCompound.from(3, 2),
                        createData(
                                ItemBuilder.of(mode.getDisplayIcon()).addItemFlags(Constants.ITEM_FLAGS),
                                Translatable.key("editor.modes.display.title"),
                                Translatable.key("editor.modes.display.description")
                        ),
                        new EditorArenaModeDisplayLayout(mode, this)
                )
        );
    }

    /**
     * Builds one PermissionComponent that holds both the "required" flag and the permission
     * string. It then attaches a separate save handler to each of the two sub-components, so each
     * change is stored and persisted on its own. The description here is given as literal lines
     * rather than translation keys.
     */
    private DisplayableComponent preparePermissionRequirement(ContainerView view) {

        PermissionComponent editablePermission = new PermissionComponent(
                view,
                SlotCompound.from(8, 3),
                createData(
                        Material.OAK_FENCE,
                        "Permission Requirement",
                        "By clicking here you will set",
                        "the permission a player must have",
                        "to select this mode."
                ),
                mode.isPermissionRequired(),
                mode.getPermission()
        );

        // Toggling the requirement saves only the flag and leaves the stored permission string as
        // it was.
        editablePermission.getRequirement().setOnValueChange(value -> {
            mode.setPermissionRequired(value);
            ModeFacade.saveMode(mode, view);
        });

        editablePermission.getPermission().setOnValueChange(value -> {
            mode.setPermission(value);
            ModeFacade.saveMode(mode, view);
        });

        return editablePermission;
    }

    /**
     * Makes the delete button at (7,5). A mode that was never registered has nothing to remove, so
     * the click just opens the parent layout. Otherwise a confirmation menu asks first: confirming
     * unregisters the mode and returns to the parent, and declining reopens this layout.
     */
    private DisplayableComponent prepareDeleteComponent(ContainerView view) {
        DisplayableComponent delete = createComponent(
                SlotCompound.from(7, 5),
                createData(
                        Material.BARRIER,
                        Translatable.key("editor.modes.delete.title"),
                        Translatable.key("editor.modes.delete.description")
                ),
                Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Delete mode")),
                context -> {
                    // The viewer is read once per click and reused by the confirmation callbacks,
                    // which run later.
                    Player player = view.getViewer();
                    if(!this.mode.isRegistered()) {
                        this.getParent().open(player);
                        return;
                    }

                    // The configuration stored under "confirmation_menu" is cast to
                    // ConfirmationMenuConfiguration, so it must be of that type or the click
                    // throws ClassCastException.
                    ConfirmationMenu menu = new ConfirmationMenu(
                            (ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"),
                            "Do you want to delete this mode?",
                            () -> {
                                ModesManager manager = Duels.getModesManager();
                                try {
                                    // If unregistering throws, the player sees the error, and the
                                    // close and parent-open steps are skipped, so the confirmation
                                    // menu stays open.
                                    manager.unregisterMode(this.mode, true);
                                    Translations.send(player, "§aArena Mode deleted successfully.");
                                    player.closeInventory();
                                    this.getParent().open(player);
                                } catch (Exception exception) {
                                    Translations.error(player, exception);
                                }
                            },
                            () -> this.open(player)
                    );

                    // Nothing is deleted until the player answers in this menu.
                    menu.open(player);
                }
        ).setFixedPosition(true);

        return delete;
    }


}
