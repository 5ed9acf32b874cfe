package com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions;

/**
 * A settings value or file that cannot be handled; reported as an error, and the field keeps its
 * default.
 */
public class ErrorException extends Exception {
    /**
     * Message only, for failures that have no underlying exception.
     */
    public ErrorException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public ErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
