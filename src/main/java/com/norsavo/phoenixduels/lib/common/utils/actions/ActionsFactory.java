package com.norsavo.phoenixduels.lib.common.utils.actions;

import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionArgumentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * The action types known by name, and the serialized form of an action:
 * {@code [NAME] first;second;...}. Every factory knows DELAY, which holds back the actions after it.
 */
public class ActionsFactory implements Cloneable {
    public static final String DELAY = "DELAY";

    /**
     * Insertion-ordered: getTypes() lists types in registration order, and replacing a type keeps
     * its place.
     */
    private Map<String, ActionType> types = new LinkedHashMap<>();

    public ActionsFactory() {
        // The facade spots delays by the DelayAction class, not by name. Registering DELAY again
        // with another creator removes the hold-back.
        registerAction(DELAY, DelayAction::new);
    }

    /** Registers (or replaces) the type of that name, matched without regard to case. */
    public ActionType registerAction(String name, Function<String[], Action> creator) {
        // Locale.ROOT keeps upper-casing the same under every system locale.
        ActionType type = new ActionType(name.toUpperCase(Locale.ROOT), creator);
        types.put(type.getName(), type);
        return type;
    }

    public ActionType getTypeByNameOrNull(String name) {
        return name == null ? null : types.get(name.toUpperCase(Locale.ROOT));
    }

    public Collection<ActionType> getTypes() {
        // A snapshot; later registrations do not show in it.
        return Collections.unmodifiableCollection(new ArrayList<>(types.values()));
    }

    /**
     * Builds the action of a serialized line such as {@code [SOUND] UI_BUTTON_CLICK;0.1;1}; null
     * when the line has no "[NAME]" head or names no registered type.
     */
    public Action unserialize(String format) {
        if (format == null) return null;
        String line = format.trim();
        // The first "]" ends the name: "[A]B]" names A, with the argument "B]".
        int end = line.indexOf(']');
        if (!line.startsWith("[") || end < 0) return null;
        ActionType type = getTypeByNameOrNull(line.substring(1, end).trim());
        if (type == null) return null;
        String rest = line.substring(end + 1);
        // Only one space after "]" is dropped; further spaces belong to the first argument.
        if (rest.startsWith(" ")) rest = rest.substring(1);
        // The -1 keeps trailing empty arguments: "a;;" gives three, not one. No text at all gives
        // no arguments rather than one empty one.
        return type.create(rest.isEmpty() ? new String[0] : rest.split(";", -1));
    }

    public String serialize(Action action) {
        String[] arguments = action.getArguments();
        return "[" + action.getName() + "]" + (arguments.length == 0 ? "" : " " + String.join(";", arguments));
    }

    /** A copy whose registrations can change without touching this factory. */
    @Override
    public ActionsFactory clone() {
        try {
            ActionsFactory copy = (ActionsFactory) super.clone();
            // A new map, but the ActionType objects are shared, so icon() on one shows in both
            // factories.
            copy.types = new LinkedHashMap<>(types);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * {@code [DELAY] ticks}: does nothing itself; {@link ActionsFacade} runs the actions after it
     * that many ticks later.
     */
    public static class DelayAction extends Action {
        public DelayAction(String[] arguments) {
            super(DELAY, arguments);
        }

        public long getTicks() throws ActionExecutionArgumentException {
            try {
                // Negative counts become 0, e.g. "-5" waits no ticks.
                return Math.max(0L, Long.parseLong(getArgument(0)));
            } catch (NumberFormatException e) {
                throw new ActionExecutionArgumentException("Delay is not a number of ticks: " + getArgument(0));
            }
        }

        /**
         * The wait is done by ActionsFacade. Run through execute alone, a delay does nothing.
         */
        @Override
        public void execute(ActionExecutor executor) {
        }

        @Override
        public String getArgumentsSyntax() {
            return "<ticks>";
        }
    }
}
