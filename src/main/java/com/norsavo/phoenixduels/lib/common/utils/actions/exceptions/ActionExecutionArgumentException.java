package com.norsavo.phoenixduels.lib.common.utils.actions.exceptions;

/**
 * An action lacks an argument it needs.
 */
public class ActionExecutionArgumentException extends ActionExecutionException {
    public ActionExecutionArgumentException(String message) {
        super(message);
    }
}
