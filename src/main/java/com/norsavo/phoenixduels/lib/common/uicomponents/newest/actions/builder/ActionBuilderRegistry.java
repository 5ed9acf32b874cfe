package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The menus that build a click action of each registered type: a builder asks for the action's
 * arguments and hands the serialized action ("[TYPE] arguments") to whoever asked. A type
 * registered as instant takes no arguments and is built at once.
 */
public class ActionBuilderRegistry {
    private final ActionsFactory factory;
    /**
     * Linked collections keep registration order. Registering a name again replaces its builder.
     */
    private final Map<String, BuilderFactory> builders = new LinkedHashMap<>();
    private final Set<String> instant = new LinkedHashSet<>();

    public ActionBuilderRegistry(ActionsFactory factory) {
        this.factory = factory;
    }

    public ActionsFactory getFactory() {
        return factory;
    }

    public void register(String typeName, BuilderFactory builder) {
        builders.put(typeName, builder);
    }

    public void registerInstant(String typeName) {
        instant.add(typeName);
    }

    /**
     * The type names that can be built, in registration order.
     */
    public Set<String> getTypeNames() {
        // Builder types come first, then instant ones, and a name in both is listed once. The
        // result is a copy.
        Set<String> names = new LinkedHashSet<>(builders.keySet());
        names.addAll(instant);
        return Collections.unmodifiableSet(names);
    }

    /**
     * Builds an action of the type for the receiver: an instant one at once, otherwise by opening
     * the type's builder for the player. Returns false for an unknown type.
     */
    public boolean build(String typeName, ActionReceiver receiver, org.bukkit.entity.Player player) {
        // The factory must know the type too, or nothing is built even if it is registered here.
        ActionType type = factory.getTypeByNameOrNull(typeName);
        if (type == null) {
            return false;
        }
        // Checked before the builders, so a name in both is built instantly with no menu, and the
        // player is not used.
        if (instant.contains(typeName)) {
            // Uses typeName as passed, while builder menus write type.getName().
            receiver.onActionBuilt("[" + typeName + "]");
            return true;
        }
        BuilderFactory builder = builders.get(typeName);
        if (builder == null) {
            return false;
        }
        builder.create(receiver, type).open(player);
        return true;
    }

    /**
     * Makes the builder menu of a type.
     */
    @FunctionalInterface
    public interface BuilderFactory {
        ContainerLayout create(ActionReceiver parent, ActionType type);
    }

    /**
     * The menu a builder was opened from, which gets the built action.
     */
    public interface ActionReceiver {
        /**
         * The menu to return to.
         */
        ContainerLayout getLayout();

        void onActionBuilt(String serializedAction);
    }
}
