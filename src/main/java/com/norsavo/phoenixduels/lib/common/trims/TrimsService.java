package com.norsavo.phoenixduels.lib.common.trims;

import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixduels.sdk.api.scheduler.Scheduler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds each loaded player's trim selections in memory and persists every change in the
 * background (one row per player/armor slot/armor material).
 *
 * <p>The per-player cache is keyed {@code "armorSlot:armorMaterial"}. A selection is visible in
 * memory immediately ({@link #setTrim}) while the database write runs asynchronously.
 */
public class TrimsService {
    private final DatabaseRepository<TrimSelectionModel> repository;
    private final Scheduler scheduler;
    /**
     * Keyed by player, then by "armorSlot:armorMaterial". The inner maps are concurrent because
     * async loads and main-thread edits both touch them.
     */
    private final Map<UUID, Map<String, KitArmorTrim>> selections = new ConcurrentHashMap<>();

    public TrimsService(DatabaseProvider provider, Scheduler scheduler) {
        this.repository = new DatabaseRepository<>(provider, TrimSelectionModel.class);
        this.scheduler = scheduler;
    }

    private static String cacheKey(int armorSlot, String armorMaterial) {
        // Example: slot 2 with "DIAMOND" gives "2:DIAMOND".
        return armorSlot + ":" + armorMaterial;
    }

    /**
     * Loads a player's stored trims into the cache asynchronously.
     */
    public void loadPlayer(UUID playerId) {
        scheduler.runAsync(() -> {
            Map<String, KitArmorTrim> trims = new ConcurrentHashMap<>();
            for (TrimSelectionModel model : repository.fetchAllNowBy("uniqueId", playerId.toString())) {
                trims.put(cacheKey(model.getArmorSlot(), model.getArmorMaterial()),
                        new KitArmorTrim(model.getPatternKey(), model.getMaterialKey()));
            }
            // The whole map is replaced when the load finishes. A setTrim made in memory before
            // that point is lost from the cache, although its database write still runs.
            selections.put(playerId, trims);
        });
    }

    /**
     * Drops a player's trims from the cache.
     */
    public void unloadPlayer(UUID playerId) {
        // Only the cache is cleared; queued writes still run. An async load that finishes after
        // this call puts the player back into the cache.
        selections.remove(playerId);
    }

    /**
     * The player's selected trim for an armor slot and material, or {@code null} if none.
     */
    public KitArmorTrim getTrim(UUID playerId, int armorSlot, String armorMaterial) {
        Map<String, KitArmorTrim> trims = selections.get(playerId);
        return trims == null ? null : trims.get(cacheKey(armorSlot, armorMaterial));
    }

    /**
     * Sets/overwrites the player's trim for an armor slot and material, in the cache immediately
     * and persisted in the background.
     */
    public void setTrim(UUID playerId, int armorSlot, String armorMaterial, String patternKey, String materialKey) {
        // The cache is updated synchronously, so getTrim sees the new trim at once, even before
        // loadPlayer has run.
        selections.computeIfAbsent(playerId, id -> new ConcurrentHashMap<>())
                .put(cacheKey(armorSlot, armorMaterial), new KitArmorTrim(patternKey, materialKey));
        // look up the existing row off the main thread, then update it or insert a new one
        scheduler.runAsync(() -> {
            // Lookup and insert run as one step, the insert finished before the next lookup, so
            // two quick setTrim calls for the same slot cannot both see no row and insert twice.
            synchronized (repository) {
                TrimSelectionModel existing = repository.fetchNowBy(
                        "uniqueId", playerId.toString(), "armorSlot", armorSlot, "armorMaterial", armorMaterial);
                if (existing == null) {
                    repository.insertLater(new TrimSelectionModel(new Object(), 0, playerId.toString(), armorSlot, armorMaterial, patternKey, materialKey)).join();
                } else {
                    existing.setPatternKey(patternKey);
                    existing.setMaterialKey(materialKey);
                    repository.updateLater(existing);
                }
            }
        });
    }

    /**
     * Clears the player's trim for an armor slot and material, in the cache immediately and from
     * the database in the background.
     */
    public void clearTrim(UUID playerId, int armorSlot, String armorMaterial) {
        // The cache entry is removed even when the player is not loaded; the database delete is
        // queued either way.
        Map<String, KitArmorTrim> trims = selections.get(playerId);
        if (trims != null) {
            trims.remove(cacheKey(armorSlot, armorMaterial));
        }
        scheduler.runAsync(() -> {
            TrimSelectionModel existing = repository.fetchNowBy(
                    "uniqueId", playerId.toString(), "armorSlot", armorSlot, "armorMaterial", armorMaterial);
            if (existing != null) {
                repository.deleteLater(existing);
            }
        });
    }
}
