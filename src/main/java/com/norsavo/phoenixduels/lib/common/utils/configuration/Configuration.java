package com.norsavo.phoenixduels.lib.common.utils.configuration;

/**
 * Base of a settings object: its fields marked with
 * {@link com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField} are read
 * from and written to a YAML file by a worker, their initial values being the defaults.
 */
public abstract class Configuration implements Cloneable {

    /**
     * A shallow copy; settings classes override it to give a fresh instance.
     */
    @Override
    public Configuration clone() {
        try {
            // Fields are copied by reference, so lists and maps stay shared with the original
            // until a subclass copies them.
            return (Configuration) super.clone();
        } catch (CloneNotSupportedException ex) {
            // This cannot happen, as the class implements Cloneable.
            throw new IllegalStateException(ex);
        }
    }
}
