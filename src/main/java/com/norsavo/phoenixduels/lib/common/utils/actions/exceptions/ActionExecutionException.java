package com.norsavo.phoenixduels.lib.common.utils.actions.exceptions;

/**
 * An action could not run, e.g. because what it names does not exist.
 */
public class ActionExecutionException extends Exception {
    public ActionExecutionException(String message) {
        super(message);
    }
}
