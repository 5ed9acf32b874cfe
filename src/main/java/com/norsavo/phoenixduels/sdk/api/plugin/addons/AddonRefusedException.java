package com.norsavo.phoenixduels.sdk.api.plugin.addons;

/**
 * Thrown by an add-on gate to refuse an add-on: the registry then skips it without loading it.
 * The gate tells the reason itself.
 */
public class AddonRefusedException extends RuntimeException {

    /**
     * Unchecked, so a gate can throw it without declaring it.
     */
    public AddonRefusedException() {
        super("Add-on refused");
    }

    public AddonRefusedException(String message) {
        super(message);
    }
}
