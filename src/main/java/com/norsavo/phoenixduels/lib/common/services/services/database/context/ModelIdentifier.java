package com.norsavo.phoenixduels.lib.common.services.services.database.context;

/**
 * A database model: a class annotated with DatabaseTable whose DatabaseField fields are its
 * columns. The id is the value of its PrimaryKey column.
 */
public interface ModelIdentifier {

    /**
     * DatabaseRepository never calls this; it reads the PrimaryKey field directly.
     */
    int getId();
}
