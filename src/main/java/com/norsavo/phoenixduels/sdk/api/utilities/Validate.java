/*
 * Provides static guard checks that turn a false condition or a null argument into an
 * IllegalArgumentException carrying the caller's message.
 */
package com.norsavo.phoenixduels.sdk.api.utilities;

/**
 * Argument checks that throw IllegalArgumentException with the given message.
 */
public final class Validate {

    /**
     * Private so the class is used only through its static methods.
     */
    private Validate() {
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) throw new IllegalArgumentException(message);
    }

    public static void notNull(Object object) {
        notNull(object, "The validated object is null");
    }

    public static void notNull(Object object, String message) {
        if (object == null) throw new IllegalArgumentException(message);
    }
}
