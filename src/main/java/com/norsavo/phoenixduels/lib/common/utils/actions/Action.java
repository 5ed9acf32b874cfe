package com.norsavo.phoenixduels.lib.common.utils.actions;

import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionArgumentException;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;

import lombok.Getter;

/**
 * One configured action: its type name and the arguments of its serialized line
 * ({@code [NAME] first;second;...}), split on ";" and kept as written.
 */
public abstract class Action {
    @Getter
    private final String name;
    private final String[] arguments;

    public Action(String name, String[] arguments) {
        this.name = name;
        // Null becomes no arguments, so getArgument reports a missing argument rather than failing
        // on null.
        this.arguments = arguments == null ? new String[0] : arguments;
    }

    /** The arguments as written, spaces included (a message keeps its text). */
    public String[] getArguments() {
        // A copy, so callers cannot change the stored arguments.
        return arguments.clone();
    }

    /** The argument at the index without surrounding spaces; throws if the line has fewer arguments. */
    public String getArgument(int index) throws ActionExecutionArgumentException {
        if (index < 0 || index >= arguments.length) {
            // Counted from 1 in the message: index 0 is "argument 1".
            throw new ActionExecutionArgumentException("Action " + name + " needs argument " + (index + 1) + ": " + getArgumentsSyntax());
        }
        // Trimmed: in "[SOUND] X; 0.5" the second argument " 0.5" gives "0.5".
        return arguments[index].trim();
    }

    public abstract void execute(ActionExecutor executor) throws ActionExecutionException;

    /** How the arguments are written, shown when they are wrong. */
    public abstract String getArgumentsSyntax();
}
