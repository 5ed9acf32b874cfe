package com.norsavo.phoenixduels.lib.common.utils.configuration.adapter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the adapter that reads and writes a type (and its subtypes) in settings files.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Adaptable {
    /**
     * The adapter class; it needs a no-argument constructor.
     */
    Class<? extends ConfigAdapter<?, ?>> adapter();
}
