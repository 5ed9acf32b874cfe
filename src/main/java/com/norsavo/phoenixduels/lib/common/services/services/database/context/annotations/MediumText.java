package com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stores a text column as MEDIUMTEXT on MySQL/MariaDB (up to 16 MB), for large serialized values.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MediumText {
}
