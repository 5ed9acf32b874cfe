package com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a column. The column is named after the field with its first letter in upper
 * case (uniqueId is stored as UniqueId).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseField {

    /**
     * The database generates the value on insert.
     */
    boolean autoIncrement() default false;

    /**
     * The maximum length of a text column; Integer.MAX_VALUE means no limit (a TEXT column).
     */
    int size() default 255;
}
