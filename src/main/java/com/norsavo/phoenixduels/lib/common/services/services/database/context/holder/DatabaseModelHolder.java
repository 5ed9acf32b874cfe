package com.norsavo.phoenixduels.lib.common.services.services.database.context.holder;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;

/**
 * In-memory state that is stored as a model of type T. A database id of -1 means the row has not
 * been inserted yet; the dirty flag tells that the state changed since it was last saved.
 */
public interface DatabaseModelHolder<T extends ModelIdentifier> {

    /**
     * A holder still at -1 has no row yet, so saving it needs an insert rather than an update.
     */
    int getDatabaseId();

    void setDatabaseId(int newId);

    void markDirty();

    void unmarkDirty();

    boolean isDirty();

    /**
     * A snapshot of the current state as a row to write.
     */
    T getDatabaseModel();
}
