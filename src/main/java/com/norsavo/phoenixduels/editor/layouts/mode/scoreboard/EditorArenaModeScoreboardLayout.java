/*
 * Builds the editor screen for one mode's match scoreboard, with two list editors (header frames
 * and lines), an enabled toggle and a reset button. Every edit writes straight into
 * mode.getScoreboard() and then calls save, which registers the mode if it is not yet registered
 * and otherwise saves it. CustomListComponent draws its list as item lore and turns clicks into
 * list changes. Left click adds an entry, shift-left adds an empty one, right click removes the
 * last entry and shift-right clears the list. The reset action captures both list components, so
 * they must be created before it.
 */
package com.norsavo.phoenixduels.editor.layouts.mode.scoreboard;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorArenaModeScoreboardLayout extends EditorFacade.EditorLayout {

    /**
     * The mode being edited; every callback below changes its scoreboard and passes it on to save.
     */
    private final Mode mode;

    public EditorArenaModeScoreboardLayout(Mode mode, EditorFacade.EditorLayout parent) {
        // The title embeds the mode identifier, so identifier "classic" gives "Editor > Edit
        // classic Mode".
        super(String.format("Editor > Edit %s Mode", mode.getIdentifier()), parent);
        this.mode = mode;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Kept in local variables rather than passed inline so the reset action can push fresh
        // values into these same component instances.
        CustomListComponent headerFramesComponent =
                (CustomListComponent) new CustomListComponent(
                        SlotCompound.from(4, 2),
                        createData(Material.BOOK, "Header Frames",
                                "This option allows you to change",
                                "the header frames of the match scoreboard."),
                        label("frame"),
                        mode.getScoreboard().getHeaderFrames())
                        .setOnValueChange(value -> {
                            // The callback gets the component's full new list, which replaces the
                            // scoreboard's list before the mode is persisted.
                            mode.getScoreboard().setHeaderFrames(value);
                            save(view);
                        });

        CustomListComponent linesComponent =
                (CustomListComponent) new CustomListComponent(
                        SlotCompound.from(6, 2),
                        createData(Material.BOOK, "Lines",
                                "This option allows you to change",
                                "the lines of the match scoreboard."),
                        label("line"),
                        mode.getScoreboard().getLines())
                        .setOnValueChange(value -> {
                            mode.getScoreboard().setLines(value);
                            save(view);
                        });

        // Render components
        addComponent(view, headerFramesComponent);
        addComponent(view, linesComponent);

        // The icon comes from prepareStateData, which is evaluated once here, so its dye colour
        // shows the state at the time the view was prepared.
        addComponent(view, new EditableBoolean(
                        SlotCompound.from(3, 4),
                        prepareStateData(),
                        label("enabled"),
                        mode.getScoreboard().isEnabled())
                .setOnValueChange(value -> {
                    mode.getScoreboard().setEnabled(value);
                    save(view);
                })
                .setFixedPosition(true));

        addComponent(view, createComponent(
                createData(7, 4, Material.FLINT,
                        "Reset Scoreboard",
                        "This option allows you to reset",
                        "the header and lines of this scoreboard."),
                Lists.newArrayList(
                        ClickAction.legacy(ClickAction.ClickType.LEFT, "Reset scoreboard")
                ),
                context -> {
                    // Each new ArrayList is a separate list built from the template's entries, so
                    // later edits to the mode's lists do not change the lists the template
                    // returns.
                    mode.getScoreboard().setLines(new ArrayList<>(Duels.getTemplate().getScoreboardLines()));
                    mode.getScoreboard().setHeaderFrames(new ArrayList<>(Duels.getTemplate().getScoreboardHeaderFrames()));

                    try {
                        // The components keep their own values, so without these setValue calls
                        // the screen would still show the old entries after the reset; any failure
                        // is only reported to the viewer.
                        headerFramesComponent.setValue(mode.getScoreboard().getHeaderFrames());
                        linesComponent.setValue(mode.getScoreboard().getLines());
                        view.updateView();
                        save(view);
                    } catch (Exception e) {
                        view.getViewer().sendMessage("§cAn error has occurred:", e.getMessage());
                    }
                })
                .setFixedPosition(true)
        );
    }

    /**
     * Picks lime dye when the scoreboard is enabled and gray dye when it is disabled.
     */
    private ComponentData prepareStateData() {
        return createData(
                mode.getScoreboard().isEnabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                "Enabled",
                "By clicking here you will be able",
                "to change if this mode scoreboard is enabled."
        );
    }

    /**
     * Persists the mode after each edit: an unregistered mode is registered with the flag true,
     * and a registered one is saved.
     */
    private void save(ContainerView view) {
        try {
            ModesManager manager = Duels.getModesManager();
            if (!mode.isRegistered()) {
                manager.registerMode(mode, true);
            } else {
                manager.saveMode(mode);
            }
        } catch (Exception e) {
            // Failures are sent to the viewer through Translations.error instead of being thrown,
            // so the calling edit callback still finishes.
            Player player = view.getViewer();

            Translations.error(player, e);
        }
    }

    /**
     * Declared as an inner (non-static) class because onRender passes the enclosing layout to
     * ClickActionsFacade.applyActions.
     */
    public class CustomListComponent extends EditableStringList {

        public CustomListComponent(SlotCompound slot, ComponentData data, Translatable displayType, List<String> value) {
            super(slot, data, displayType, value);
        }

        @Override
        public void onRender(RenderViewContext context) {
            // The lore is a green title, gray description lines, a blank separator, then a header
            // built from the capitalized display type plus "s". For example, a translated label
            // "line" gives the header "Lines:".
            VirtualItem item = new VirtualItem();
            item.withItem(getData().getItem());
            item.withDisplayName("§a" + t(getData().getTitle())[0]);

            List<String> lore = new ArrayList<>();

            for (String line : t(getData().getDescription()))
                lore.add("§7" + line);

            lore.add("");
            lore.add(String.format("§f%ss:", StringUtil.capitalize(t(displayType)[0])));

            // An empty list shows a single "(Empty)" placeholder; otherwise each entry becomes a
            // dash bullet, in list order.
            if (getValue().get().isEmpty()) {
                lore.add("§7(Empty)");
            } else {
                for (String object : getValue().get()) {
                    lore.add(String.format("§8- §7%s", object));
                }
            }

            // Click-action hints from getDisplayActions are added to the lore before the item is
            // placed in its slots.
            item.withLore(ClickActionsFacade.applyActions(EditorArenaModeScoreboardLayout.this, lore, getDisplayActions()));
            item.withSlots(getSlot())
                    .render(context);
        }

        @Override
        public void onClick(ClickViewContext context) {
            Player player = context.getViewer();
            // Every branch edits this copy and then replaces the whole value with setValue, rather
            // than changing the component's list in place.
            List<String> list = new ArrayList<>(getValue().get());
            if (context.isLeftClick()) {
                if (context.isShiftClick()) {
                    try {
                        // Appends an empty string, which adds a blank entry without asking the
                        // player for text.
                        list.add("");
                        setValue(list);
                        context.getContainerView().updateView();
                    } catch (Exception e) {
                        Translations.send(player, "§cAn error has occurred:", e.getMessage());
                        return;
                    }
                } else {
                    // A null answer adds nothing, but the view is still refreshed.
                    Consumer<String> answer = (input) -> {
                        if (input != null) {
                            try {
                                list.add(input);
                                setValue(list);
                                Translations.send(player, String.format("§a%s successfully added!", StringUtil.capitalize(t(displayType)[0]), input));
                            } catch (Exception e) {
                                Translations.send(player, "§cAn error has occurred:", e.getMessage());
                                return;
                            }
                        }
                        context.getContainerView().updateView();
                    };

                    // If the Bedrock form accepts the question, askValue returns true and the chat
                    // prompt below is skipped, so the answer arrives only once.
                    if (BedrockForms.askValue(
                            player,
                            "bedrock.input.scoreboard-line",
                            "",
                            answer)) return;

                    Translations.send(player, String.format("§eWrite the new %s in the chat.", t(getData().getTitle())[0].toLowerCase()));
                    // The inventory is closed so the player can type in chat; TextReader then
                    // hands the typed text to the same answer callback.
                    player.closeInventory();
                    TextReader.askForInput(Translations.getProvider(), player, answer);
                }
            } else if (context.isRightClick()) {
                if (context.isShiftClick()) {
                    try {
                        // Shift-right click removes every entry at once.
                        list.clear();
                        setValue(list);
                        context.getContainerView().updateView();
                    } catch (Exception e) {
                        Translations.send(player, "§cAn error has occurred:", e.getMessage());
                        return;
                    }
                } else {
                    // A plain right click drops only the last entry, and does nothing when the
                    // list is already empty.
                    if (list.isEmpty()) return;

                    try {
                        list.remove(list.size() - 1);
                        setValue(list);
                        context.getContainerView().updateView();
                    } catch (Exception e) {
                        Translations.send(player, "§cAn error has occurred:", e.getMessage());
                        return;
                    }
                }
            }
        }
    }
}
