package com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions;

/**
 * A wrong settings value (wrong type, unknown name...); reported as a warning, and the field keeps
 * its default.
 */
public class WarningException extends Exception {
    /**
     * Message only: the reader logs just this text, with the file and path.
     */
    public WarningException(String message) {
        super(message);
    }
}
