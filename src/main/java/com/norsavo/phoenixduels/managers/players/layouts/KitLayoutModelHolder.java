/*
 * Keeps one player's layout for one kit in memory: default-to-custom slot moves, armor trims by
 * armor slot, and extras by position, with a dirty flag that each mutator sets. getDatabaseModel
 * copies this state into a KitLayoutDatabaseModel under databaseLock and writes the maps as JSON.
 * removeInconsistentSlots prunes moves that no longer fit a kit's slot list.
 */
package com.norsavo.phoenixduels.managers.players.layouts;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.holder.DatabaseModelHolder;
import com.norsavo.phoenixduels.lib.common.trims.KitArmorTrim;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;

@Getter
public class KitLayoutModelHolder implements DatabaseModelHolder<KitLayoutDatabaseModel> {

    private final Object databaseLock = new Object();
    private int databaseId;
    private final UUID uniqueId;
    private final String arenaModeId;
    /**
     * A BiMap so a custom slot can be traced back to its default slot; Guava's HashBiMap throws
     * IllegalArgumentException when a value already held by another key is put, so two default
     * slots can't share one custom slot.
     */
    private BiMap<Integer, Integer> slots = HashBiMap.create();
    private Map<Integer, KitArmorTrim> trims = new HashMap<>();
    private Map<Integer, String> extras = new HashMap<>();

    public String getKitId() {
        return arenaModeId;
    }
    /**
     * Set by every mutator in this class and cleared only by unmarkDirty.
     */
    private boolean dirty;

    public KitLayoutModelHolder(int databaseId, UUID uniqueId, String arenaModeId) {
        this.databaseId = databaseId;
        this.uniqueId = uniqueId;
        this.arenaModeId = arenaModeId;
    }

    /**
     * Keeps the given BiMap itself, while the longer constructors copy the trim and extra maps; a
     * null trim or extra map leaves the empty default in place.
     */
    public KitLayoutModelHolder(int databaseId, UUID uniqueId, String arenaModeId, BiMap<Integer, Integer> layouts) {
        this(databaseId, uniqueId, arenaModeId);
        this.slots = layouts;
    }

    public KitLayoutModelHolder(int databaseId, UUID uniqueId, String arenaModeId,
            BiMap<Integer, Integer> layouts, Map<Integer, KitArmorTrim> trims) {
        this(databaseId, uniqueId, arenaModeId, layouts);
        if (trims != null) this.trims = new HashMap<>(trims);
    }

    public KitLayoutModelHolder(int databaseId, UUID uniqueId, String arenaModeId,
            BiMap<Integer, Integer> layouts, Map<Integer, KitArmorTrim> trims,
            Map<Integer, String> extras) {
        this(databaseId, uniqueId, arenaModeId, layouts, trims);
        if (extras != null) this.extras = new HashMap<>(extras);
    }

    /**
     * Clears the existing map in place, so a reference obtained from getExtras sees the new
     * contents; passing null leaves extras empty.
     */
    public void replaceExtras(Map<Integer, String> newExtras) {
        extras.clear();
        if (newExtras != null) extras.putAll(newExtras);
        markDirty();
    }

    public boolean isEmpty() {
        return slots.isEmpty() && trims.isEmpty() && extras.isEmpty();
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
            this.databaseId = newId;
            markDirty();
        }
    }

    public KitArmorTrim getTrim(int armorSlot) {
        return trims.get(armorSlot);
    }

    public void setTrim(int armorSlot, String patternKey, String materialKey) {
        trims.put(armorSlot, new KitArmorTrim(patternKey, materialKey));
        markDirty();
    }

    public void clearTrim(int armorSlot) {
        trims.remove(armorSlot);
        markDirty();
    }

    /**
     * Mapping 3 to 3, for example, removes any move stored for slot 3 instead of storing an
     * identity entry.
     */
    public void addSlotMapping(int defaultSlot, int customSlot) {
        if (defaultSlot == customSlot) {
            // Remove the mapping if it's the same as the default slot
            slots.remove(defaultSlot);
        } else {
            slots.put(defaultSlot, customSlot);
        }
        markDirty();
    }

    public void removeSlotMapping(int slot) {
        slots.remove(slot);
        markDirty();
    }

    /**
     * Looks up through the inverse view and returns null when no default slot was moved to
     * customSlot.
     */
    public Integer getDefaultSlot(int customSlot) {
        return slots.inverse().getOrDefault(customSlot, null);
    }

    public Integer getCustomSlot(int defaultSlot) {
        return slots.getOrDefault(defaultSlot, null);
    }

    public void removeInconsistentSlots(PremadeKitLoadout kit) {
        removeInconsistentSlots(kit.getSlots());
    }

    public void removeInconsistentSlots(Kit kit) {
        removeInconsistentSlots(kit.getSlots());
    }

    /**
     * Drops moves whose default slot is not in the kit or points to itself, then follows each
     * move's chain of targets to find conflicts.
     */
    private void removeInconsistentSlots(List<Integer> kitSlots) {
        // Iterating over a copy allows entries to be removed from slots inside the loop.
        List<Map.Entry<Integer, Integer>> entries = new ArrayList<>(slots.entrySet());
        // This set is shared across all entries, so a slot reached in one chain is not walked
        // again for a later entry.
        Set<Integer> checkedSlots = new HashSet<>();
        slotLoop: for (Map.Entry<Integer, Integer> entry : entries) {
            int defaultSlot = entry.getKey();
            if (!kitSlots.contains(defaultSlot)) {
                slots.remove(entry.getKey());
                markDirty();
                continue;
            }
            int customSlot = entry.getValue();
            if (defaultSlot == customSlot) {
                slots.remove(entry.getKey());
                markDirty();
                continue;
            }
            while (!checkedSlots.contains(customSlot)) {
                checkedSlots.add(customSlot);
                if (!kitSlots.contains(customSlot)) {
                    // A target outside the kit's slots holds no kit item, so the move is kept.
                    continue slotLoop;
                }
                if (slots.containsKey(customSlot)) {
                    // The item at the target was moved as well, so the chain continues to its new
                    // slot; for example, 1→5 followed by 5→7.
                    customSlot = slots.get(customSlot);
                    continue;
                }
                // The chain ended on a kit slot whose item stays put, so whichever entry points at
                // it is dropped; with kit slots [1,5] and only 1→5, the move 1→5 is removed.
                slots.inverse().remove(customSlot);
                markDirty();
            }
        }
    }

    @Override
    public void markDirty() {
        this.dirty = true;
    }

    @Override
    public void unmarkDirty() {
        this.dirty = false;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public KitLayoutDatabaseModel getDatabaseModel() {
        synchronized (databaseLock) {
            // Empty trims and extras become null columns, while slots are always serialized, even
            // when empty.
            String trimsJson = trims.isEmpty() ? null : Constants.GSON.toJson(trims);
            String extrasJson = extras.isEmpty() ? null : Constants.GSON.toJson(new HashMap<>(extras));
            return new KitLayoutDatabaseModel(databaseLock, databaseId,
                    uniqueId.toString(), arenaModeId, Constants.GSON.toJson(slots), trimsJson, extrasJson);
        }
    }

}
