/*
 * Gives each action builder its fields and its Add button. A subclass places fields in
 * prepareFields through addText, addNumber and addOption. Each field writes every edit into the
 * view's metadata under a per-argument key. The subclass reads those values back in getArguments
 * through argument. onPrepare lays out the fields first and then the button, whose click runs
 * confirm to serialize the action and return to the receiver's menu.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DummyComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The base of the action builders: a menu with one field per argument of the action (kept in
 * the view's data, so they survive typing in chat) and a button that hands the built action
 * ("[TYPE] arg1;arg2...") to the menu that asked, then returns there.
 */
public abstract class ActionBuilderLayout extends ContainerLayout {
    /**
     * Prefix of the fields' metadata keys: the key "command" is stored as
     * "action-builder.argument.command".
     */
    private static final String ARGUMENT_KEY = "action-builder.argument.";

    protected final ActionBuilderRegistry.ActionReceiver receiver;
    protected final ActionType type;

    protected ActionBuilderLayout(ActionBuilderRegistry.ActionReceiver receiver, ActionType type) {
        // Takes the plugin and translations from the receiver's menu and titles this menu with the
        // type's name. It also passes the receiver's menu on as the last argument.
        super(receiver.getLayout().getPlugin(), receiver.getLayout().getTranslationsProvider(),
                Translatable.literal("Action: " + type.getName()), receiver.getLayout());
        this.receiver = receiver;
        this.type = type;
    }

    /**
     * Places the fields of the arguments.
     */
    protected abstract void prepareFields(ContainerView view);

    /**
     * The arguments in order, read from the fields; null when a required one is empty.
     */
    protected abstract List<String> getArguments(ContainerView view);

    @Override
    public void onPrepare(ContainerView view) {
        prepareFields(view);
        // The Add button sits at position (5, 3), below the fields' row 2, and its lore reads
        // "Left-Click: Add.".
        addComponent(view, new DummyComponent(SlotCompound.from(5, 3),
                new ComponentData(0, Material.LIME_STAINED_GLASS_PANE, Translatable.literal("§aAdd action"),
                        Translatable.literal(new ArrayList<>())))
                .setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Add"), context -> confirm(view, context.getViewer())));
    }

    private void confirm(ContainerView view, Player player) {
        // A null list means a required field is empty: the player is warned, stays in this menu
        // and nothing is handed on.
        List<String> arguments = getArguments(view);
        if (arguments == null) {
            player.sendMessage("§cFill in every required field first.");
            return;
        }
        // The type name goes in brackets, then a space and the arguments joined by ';'. For a type
        // named NAME, ["speed", "200", "0"] gives "[NAME] speed;200;0", and an empty list gives
        // "[NAME]" with no trailing space.
        receiver.onActionBuilt("[" + type.getName() + "]" + (arguments.isEmpty() ? "" : " " + String.join(";", arguments)));
        // The receiver gets the action before its menu is opened again for the player.
        receiver.getLayout().open(player);
    }

    /**
     * The value typed in a field, or the default.
     */
    protected String argument(ContainerView view, String key, String defaultValue) {
        // Each field also takes its starting value from here, so a view prepared again shows what
        // was already typed.
        return view.getMetadata(ARGUMENT_KEY + key, defaultValue);
    }

    protected void addText(ContainerView view, int column, String key, Material icon, String title, String defaultValue) {
        addComponent(view, new EditableString(SlotCompound.from(column, 2),
                new ComponentData(0, icon, Translatable.literal("§a" + title), Translatable.literal(new ArrayList<>())),
                argument(view, key, defaultValue))
                .setOnValueChange(value -> view.setMetadata(ARGUMENT_KEY + key, value, true)));
    }

    protected void addNumber(ContainerView view, int column, String key, Material icon, String title, Number defaultValue) {
        // The number is stored as text, so it is parsed by the default's type. A Double default
        // parses as a double and any other default as an int: default 20 with stored "35" gives
        // the int 35.
        String stored = argument(view, key, String.valueOf(defaultValue));
        Number value = defaultValue instanceof Double ? (Number) Double.parseDouble(stored) : (Number) Integer.parseInt(stored);
        addComponent(view, new EditableNumber(SlotCompound.from(column, 2),
                new ComponentData(0, icon, Translatable.literal("§a" + title), Translatable.literal(new ArrayList<>())),
                value)
                .setOnValueChange(number -> view.setMetadata(ARGUMENT_KEY + key, String.valueOf(number), true)));
    }

    protected void addOption(ContainerView view, int column, String key, Material icon, String title, List<String> options) {
        // With no options, no field is placed at all.
        if (options.isEmpty()) {
            return;
        }
        // An untouched option shows the first choice. Each subclass reading an option back falls
        // back to that same first choice.
        String current = argument(view, key, options.get(0));
        addComponent(view, new EditableListSingleOption<>(SlotCompound.from(column, 2),
                new ComponentData(0, icon, Translatable.literal("§a" + title), Translatable.literal(new ArrayList<>())),
                options, current)
                .setOnOptionChange(value -> view.setMetadata(ARGUMENT_KEY + key, value, true)));
    }
}
