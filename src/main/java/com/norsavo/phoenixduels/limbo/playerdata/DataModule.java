/*
 * Base for per-player data parts: each subclass binds one persisted model type through its generic
 * argument, shares a single repository with every other instance of the same subclass, and offers
 * load and save hooks plus a dirty flag that callers set and clear to track unsaved changes.
 */
package com.norsavo.phoenixduels.limbo.playerdata;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixduels.managers.players.PlayerData;

import java.lang.reflect.ParameterizedType;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

@Getter
public abstract class DataModule<T extends ModelIdentifier> {
    /**
     * Cache keyed by the concrete subclass, so the repository for a module type is created once
     * and then reused by all of its instances.
     */
    private final static ConcurrentHashMap<Class<?>, DatabaseRepository<?>> REPOSITORIES = new ConcurrentHashMap<>();
    protected final Object lock = new Object();
    protected final DatabaseRepository<T> repository;
    protected PlayerData playerData;
    private boolean dirty;

    public DataModule(PlayerData playerData) {
        // Reads T from the direct generic superclass, so this only works when the concrete class
        // extends DataModule with a concrete model type as its argument.
        Class<T> clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        this.repository = (DatabaseRepository<T>) REPOSITORIES.computeIfAbsent(
                getClass(), ignored ->
                        new DatabaseRepository<>(Duels.getDatabaseProvider(), clazz)
        );
        this.playerData = playerData;
    }

    public abstract void onLoad();

    public abstract void onSave();

    public void markDirty() {
        dirty = true;
    }

    public void unmarkDirty() {
        dirty = false;
    }
}
