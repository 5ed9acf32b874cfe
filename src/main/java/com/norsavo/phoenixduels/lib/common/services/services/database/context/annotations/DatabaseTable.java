package com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The table a model is stored in; %prefix% in the name is replaced by the configured table prefix.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DatabaseTable {

    /**
     * The formatted name goes into SQL exactly as written, so it must be a plain identifier.
     */
    String name();
}
