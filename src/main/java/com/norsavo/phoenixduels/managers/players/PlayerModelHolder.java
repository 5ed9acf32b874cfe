/*
 * Keeps a player's live duels data in memory and turns it into a PlayerDatabaseModel row on
 * request. Setters record a change with markDirty, which isDirty reports and unmarkDirty clears,
 * while the unsafe setters change the cache without marking it. Streak counters live in the
 * otherStats sealed map under keys built from the lower-cased match type name plus a suffix, and
 * each streak setter briefly unseals the map to write. Reading or writing the database id and
 * building the row synchronize on one lock object, which is also handed to the row.
 */
package com.norsavo.phoenixduels.managers.players;

import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.holder.DatabaseModelHolder;
import com.norsavo.phoenixduels.lib.common.utils.objects.sealed.SealedHashMap;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitSerialization;
import com.norsavo.phoenixduels.managers.stats.PlayerStats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import lombok.Getter;

import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

@Getter
public class PlayerModelHolder implements DatabaseModelHolder<PlayerDatabaseModel> {

    /**
     * Guards databaseId and the snapshot taken in getDatabaseModel; the other setters don't take
     * this lock.
     */
    private Object databaseLock = new Object();
    private int databaseId;
    private final UUID uniqueId;
    private final String playerName;
    private ItemStack[] cachedInventory;
    private Collection<PotionEffect> cachedPotionEffects;
    private boolean rejectingDuelsRequest;
    /**
     * This flag has no column in the row model, isn't passed by getDatabaseModel and isn't set by
     * the full constructor, so it starts false and lives only in memory.
     */
    private boolean rejectingPartyRequest;
    private int pingRange;

    private SealedHashMap<String, Long> lastTimePlayed = new SealedHashMap<>();
    private SealedHashMap<String, Integer> otherStats = new SealedHashMap<>();
    private SealedHashMap<String, Object> metadata = new SealedHashMap<>();
    /**
     * Starts false, so a newly built holder reads as unchanged until a setter runs.
     */
    private boolean dirty;

    /**
     * With this constructor the inventory and potion fields stay null and the three maps stay as
     * empty sealed maps.
     */
    public PlayerModelHolder(int databaseId, UUID uniqueId, String playerName) {
        this.databaseId = databaseId;
        this.uniqueId = uniqueId;
        this.playerName = playerName;
    }


    /**
     * Stores the given maps in place of the empty defaults and doesn't mark the holder dirty.
     */
    public PlayerModelHolder(int databaseId, UUID uniqueId, String playerName, ItemStack[] cachedInventory, Collection<PotionEffect> cachedPotionEffects, boolean rejectingDuelsRequest, SealedHashMap<String, Long> lastTimePlayed, SealedHashMap<String, Integer> otherStats, SealedHashMap<String, Object> metadata, int pingRange) {
        this(databaseId, uniqueId, playerName);
        this.cachedInventory = cachedInventory;
        this.cachedPotionEffects = cachedPotionEffects;
        this.rejectingDuelsRequest = rejectingDuelsRequest;
        this.lastTimePlayed = lastTimePlayed;
        this.otherStats = otherStats;
        this.metadata = metadata;
        this.pingRange = pingRange;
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
            // Marks dirty even when the new id equals the old one.
            markDirty();
        }
    }

    /**
     * Stores the array as given and leaves the dirty flag as it was.
     */
    public void unsafeSetCachedInventory(ItemStack[] items) {
        this.cachedInventory = items;
    }

    public void unsafeSetCachedPotionEffects(Collection<PotionEffect> potions) {
        // Copies the collection into a new ArrayList so later changes to the caller's collection
        // don't reach the cache; null clears it.
        this.cachedPotionEffects = potions == null ? null : new ArrayList<>(potions);
    }

    public void setCachedInventory(ItemStack[] items) {
        this.cachedInventory = items;
        markDirty();
    }

    public void setCachedPotionEffects(Collection<PotionEffect> potions) {
        this.cachedPotionEffects = potions == null ? null : new ArrayList<>(potions);
        markDirty();
    }

    public void setRejectingDuelsRequest(boolean rejectingDuelsRequest) {
        // Returns early on an unchanged value so setting the same flag again doesn't mark the
        // holder dirty.
        if (this.rejectingDuelsRequest == rejectingDuelsRequest) {
            return;
        }

        this.rejectingDuelsRequest = rejectingDuelsRequest;
        markDirty();
    }

    public void setRejectingPartyRequest(boolean rejectingPartyRequest) {
        if (this.rejectingPartyRequest == rejectingPartyRequest) {
            return;
        }

        this.rejectingPartyRequest = rejectingPartyRequest;
        markDirty();
    }

    public void setPingRange(int pingRange) {
        if (this.pingRange == pingRange) {
            return;
        }

        this.pingRange = pingRange;
        markDirty();
    }

    public void setKillStreak(PlayerStats.MatchType type, int killStreak) {
        // The map is unsealed only around the put and then sealed again, and the key is the type
        // name in lower case followed by ".kill-streak", so a type named ABC is stored under
        // "abc.kill-streak". Unlike the flag setters, this marks dirty even if the value is
        // unchanged.
        otherStats.setSealed(false);
        otherStats.put(String.format("%s.kill-streak", type.name().toLowerCase()), killStreak);
        otherStats.setSealed(true);
        markDirty();
    }

    public void setDeathStreak(PlayerStats.MatchType type, int deathStreak) {
        otherStats.setSealed(false);
        otherStats.put(String.format("%s.death-streak", type.name().toLowerCase()), deathStreak);
        otherStats.setSealed(true);
        markDirty();
    }

    public void setWinStreak(PlayerStats.MatchType type, int winStreak) {
        otherStats.setSealed(false);
        otherStats.put(String.format("%s.win-streak", type.name().toLowerCase()), winStreak);
        otherStats.setSealed(true);
        markDirty();
    }

    public void setLostStreak(PlayerStats.MatchType type, int lostStreak) {
        otherStats.setSealed(false);
        otherStats.put(String.format("%s.lost-streak", type.name().toLowerCase()), lostStreak);
        otherStats.setSealed(true);
        markDirty();
    }

    public int getKillStreak(PlayerStats.MatchType type) {
        // Falls back to 0 when no streak was stored for this type; the key must be built exactly
        // as in setKillStreak.
        return otherStats.getOrDefault(String.format("%s.kill-streak", type.name().toLowerCase()), 0);
    }

    public int getDeathStreak(PlayerStats.MatchType type) {
        return otherStats.getOrDefault(String.format("%s.death-streak", type.name().toLowerCase()), 0);
    }

    public int getWinStreak(PlayerStats.MatchType type) {
        return otherStats.getOrDefault(String.format("%s.win-streak", type.name().toLowerCase()), 0);
    }

    public int getLostStreak(PlayerStats.MatchType type) {
        return otherStats.getOrDefault(String.format("%s.lost-streak", type.name().toLowerCase()), 0);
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
    public PlayerDatabaseModel getDatabaseModel() {
        synchronized (databaseLock) {
            // Builds the row while holding the lock so the id can't change partway through. The
            // arguments go by position into Lombok's all-field constructor, so their order must
            // match the field order in PlayerDatabaseModel. A null inventory or null effects stay
            // null instead of being serialized, and the three maps become JSON through the shared
            // Gson instance.
            return new PlayerDatabaseModel(
                    databaseLock,
                    databaseId,
                    uniqueId.toString(),
                    playerName,
                    cachedInventory == null ? null : BukkitSerialization.serializeInventoryToBase64(cachedInventory),
                    cachedPotionEffects == null ? null : BukkitSerialization.serializePotionsToBase64(cachedPotionEffects),
                    rejectingDuelsRequest,
                    Constants.GSON.toJson(lastTimePlayed),
                    Constants.GSON.toJson(otherStats),
                    Constants.GSON.toJson(metadata),
                    pingRange
            );
        }
    }
}
