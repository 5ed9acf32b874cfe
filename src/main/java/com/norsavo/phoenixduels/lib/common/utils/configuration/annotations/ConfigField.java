package com.norsavo.phoenixduels.lib.common.utils.configuration.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a field to a path of its settings file; the field's value is its default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigField {
    /**
     * The path in the file, dot-separated; empty means the field's name in kebab case
     * ({@code displayName} is {@code display-name}).
     */
    String path() default "";

    /**
     * Older paths read when the path itself is absent.
     */
    String[] legacyPaths() default {};
}
