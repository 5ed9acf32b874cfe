/*
 * Builds one shared ActionsFactory in the static initializer, registering each named action type
 * with its menu icon, then wraps it in an ActionBuilderRegistry that maps types to editor layouts.
 * The remaining methods expose these shared instances and convert stored strings to actions and
 * back through that same factory. Serialization can therefore handle only types known to the
 * factory. ACTION_BAR and TITLE resolve placeholders through Placeholders.setPlaceholders.
 */
package com.norsavo.phoenixduels.actions;

import com.norsavo.phoenixduels.actions.executors.BroadcastAction;
import com.norsavo.phoenixduels.actions.executors.BroadcastWorldAction;
import com.norsavo.phoenixduels.actions.executors.CommandAction;
import com.norsavo.phoenixduels.actions.executors.MenuAction;
import com.norsavo.phoenixduels.actions.executors.MessageAction;
import com.norsavo.phoenixduels.actions.executors.PotionEffectAction;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderRegistry;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.CommandActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.DelayActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.GamemodeActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.MessageActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.OptionActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.PotionEffectActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.SoundActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types.TitleActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixduels.lib.common.utils.actions.common.ActionBarAction;
import com.norsavo.phoenixduels.lib.common.utils.actions.common.ActionPlaceholders;
import com.norsavo.phoenixduels.lib.common.utils.actions.common.CloseInventoryAction;
import com.norsavo.phoenixduels.lib.common.utils.actions.common.GamemodeAction;
import com.norsavo.phoenixduels.lib.common.utils.actions.common.SoundAction;
import com.norsavo.phoenixduels.lib.common.utils.actions.common.TitleAction;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

public final class Actions {

    /**
     * Adapts Placeholders.setPlaceholders to the ActionPlaceholders interface. Only the ACTION_BAR
     * and TITLE constructors receive it.
     */
    private static final ActionPlaceholders PLACEHOLDERS = Placeholders::setPlaceholders;

    private static final ActionsFactory INSTANCE = new ActionsFactory();

    /** Builder layouts for the registered action types. */
    private static final ActionBuilderRegistry BUILDERS;

    static {
        // Each registration returns the new type, and the chained icon call sets the material
        // shown for it in menus.
        INSTANCE.registerAction("ACTION_BAR", arguments -> new ActionBarAction(arguments, PLACEHOLDERS)).icon(Material.NAME_TAG);
        // The parsed arguments are ignored because closing an inventory needs none.
        INSTANCE.registerAction("CLOSE_INVENTORY", arguments -> new CloseInventoryAction()).icon(Material.BARRIER);
        INSTANCE.registerAction("COMMAND", CommandAction::new).icon(Material.COMMAND_BLOCK);
        INSTANCE.registerAction("GAMEMODE", GamemodeAction::new).icon(Material.DIAMOND_PICKAXE);
        INSTANCE.registerAction("MESSAGE", MessageAction::new).icon(Material.PAPER);
        INSTANCE.registerAction("POTION_EFFECT", PotionEffectAction::new).icon(Material.POTION);
        INSTANCE.registerAction("SOUND", SoundAction::new).icon(Material.NOTE_BLOCK);
        INSTANCE.registerAction("TITLE", arguments -> new TitleAction(arguments, PLACEHOLDERS)).icon(Material.OAK_SIGN);
        INSTANCE.registerAction("MENU", MenuAction::new).icon(Material.CHEST);
        INSTANCE.registerAction("BROADCAST", BroadcastAction::new).icon(Material.BELL);
        INSTANCE.registerAction("BROADCAST_WORLD", BroadcastWorldAction::new).icon(Material.GRASS_BLOCK);
        // DELAY is not registered here, only given an icon, so the factory must already know it.
        // If the lookup returned null, this line would throw and the class would fail to
        // initialize.
        INSTANCE.getTypeByNameOrNull("DELAY").icon(Material.CLOCK);

        // Created after every type is registered, because the registry wraps the fully populated
        // factory.
        BUILDERS = new ActionBuilderRegistry(INSTANCE);
        // The four text-sending types share one message layout.
        BUILDERS.register("ACTION_BAR", MessageActionBuilderLayout::new);
        BUILDERS.register("MESSAGE", MessageActionBuilderLayout::new);
        BUILDERS.register("BROADCAST", MessageActionBuilderLayout::new);
        BUILDERS.register("BROADCAST_WORLD", MessageActionBuilderLayout::new);
        BUILDERS.register("COMMAND", CommandActionBuilderLayout::new);
        BUILDERS.register("GAMEMODE", GamemodeActionBuilderLayout::new);
        BUILDERS.register("POTION_EFFECT", PotionEffectActionBuilderLayout::new);
        BUILDERS.register("SOUND", SoundActionBuilderLayout::new);
        BUILDERS.register("TITLE", TitleActionBuilderLayout::new);
        BUILDERS.register("DELAY", DelayActionBuilderLayout::new);
        // MENU offers a choice among menu keys. The choices come from a method reference to
        // getAvailableMenus, not from a list fixed at class load, with a chest icon and the
        // "labels.menu" label.
        BUILDERS.register("MENU", (parent, type) -> new OptionActionBuilderLayout(parent, type, Material.CHEST,
                Translatable.key("labels.menu"), Actions::getAvailableMenus));
        // CLOSE_INVENTORY gets no layout, since its constructor ignores its arguments.
        BUILDERS.registerInstant("CLOSE_INVENTORY");
    }

    public static ActionsFactory getFactory() {
        return INSTANCE;
    }

    public static ActionBuilderRegistry getBuilders() {
        return BUILDERS;
    }

    public static Action unserialize(String format) {
        // Delegates to the shared factory, so only registered type names can be parsed.
        return INSTANCE.unserialize(format);
    }

    public static String serialize(Action action) {
        return INSTANCE.serialize(action);
    }

    private static List<String> getAvailableMenus() {
        // Copies the registry's keys into a new list so the sort never touches the registry's
        // collection.
        List<String> menus = new ArrayList<>(MenuRegistry.getInstance().getMenuKeys());
        // Sorting ignores case, so "arena", "Kits", "shop" keep that order, where natural order
        // would put "Kits" first.
        menus.sort(String::compareToIgnoreCase);
        return menus;
    }
}
