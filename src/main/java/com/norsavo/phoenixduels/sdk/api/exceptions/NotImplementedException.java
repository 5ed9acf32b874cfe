package com.norsavo.phoenixduels.sdk.api.exceptions;

/**
 * Thrown where a case or a feature has no implementation (yet, or on this server version).
 */
public class NotImplementedException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public NotImplementedException() {
        super("Not implemented");
    }

    public NotImplementedException(String message) {
        super(message);
    }
}
