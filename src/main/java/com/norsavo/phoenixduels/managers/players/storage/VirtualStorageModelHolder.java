/*
 * Holds a player's stored items in memory and flags them dirty whenever the list or the database
 * id changes. Item changes lock on the list itself, while the id uses a separate database lock.
 * getDatabaseModel takes both locks, in that order, and turns the list into one Base64 string
 * through BukkitSerialization for the storage model.
 */
package com.norsavo.phoenixduels.managers.players.storage;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.holder.DatabaseModelHolder;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitSerialization;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;

import org.bukkit.inventory.ItemStack;

public class VirtualStorageModelHolder implements DatabaseModelHolder<VirtualStorageDatabaseModel> {

    @Getter private Object databaseLock = new Object();

    private int databaseId;
    @Getter private final UUID uniqueId;
    /**
     * The list object itself never changes, so it also serves as the lock for every add, remove
     * and snapshot.
     */
    @Getter private final List<ItemStack> items = new ArrayList<>();

    private boolean dirty;

    public VirtualStorageModelHolder(int databaseId, UUID uniqueId) {
        this.databaseId = databaseId;
        this.uniqueId = uniqueId;
    }

    /**
     * Copies the given items into the holder's own list, so later changes to the argument don't
     * reach it, and a null list throws.
     */
    public VirtualStorageModelHolder(int databaseId, UUID uniqueId, List<ItemStack> items) {
        this(databaseId, uniqueId);
        this.items.addAll(items);
    }

    @Override
    public int getDatabaseId() {
        synchronized (databaseLock) {
            return databaseId;
        }
    }

    @Override
    public void setDatabaseId(int newId) {
        synchronized (databaseLock) {
            databaseId = newId;
            markDirty();
        }
    }

    public void addItem(ItemStack item) {
        synchronized (items) {
            items.add(item);
        }
        markDirty();
    }

    public void removeItem(ItemStack item) {
        synchronized (items) {
            // Removes only the first equal item and marks the holder dirty only if one was found.
            if (items.remove(item)) {
                markDirty();
            }
        }
    }

    public void removeItem(int index) {
        synchronized (items) {
            // An index outside the list throws IndexOutOfBoundsException before anything is
            // marked.
            if (items.remove(index) != null) {
                markDirty();
            }
        }
    }

    @Override
    public void markDirty() {
        dirty = true;
    }

    @Override
    public void unmarkDirty() {
        dirty = false;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public VirtualStorageDatabaseModel getDatabaseModel() {
        // Holds the database lock and the items lock, so serialization sees a consistent list.
        synchronized (databaseLock) {
            synchronized (items) {
                return new VirtualStorageDatabaseModel(databaseLock, databaseId, uniqueId.toString(),
                        items == null ? null : BukkitSerialization.serializeListToBase64(items));
            }
        }
    }
}
