/*
 * Holds one saved snapshot of a player's state for a match recap as a single database row, with
 * Lombok supplying accessors, equality and an all-field constructor. Columns are declared by field
 * annotations, and the four cached strings are sized for medium text. The row links to a history
 * record through historyRecordId.
 */
package com.norsavo.phoenixduels.managers.players.history;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.MediumText;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.PrimaryKey;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@DatabaseTable(name = "%prefix%_match_recaps_table")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MatchRecapDatabaseModel implements ModelIdentifier {

    /**
     * Not annotated as a column, so it is not stored; each instance gets its own monitor object.
     */
    private Object lock = new Object();

    /**
     * Auto-incremented, so new rows usually leave this at 0 and let the database assign it.
     */
    @PrimaryKey
    @DatabaseField(autoIncrement = true)
    private int id;

    @DatabaseField
    private int historyRecordId;

    @DatabaseField
    private String uniqueId;

    @MediumText
    @DatabaseField(size = Integer.MAX_VALUE)
    private String cachedInventory;

    @MediumText
    @DatabaseField(size = Integer.MAX_VALUE)
    private String cachedArmor;

    @MediumText
    @DatabaseField(size = Integer.MAX_VALUE)
    private String cachedOffhand;

    @MediumText
    @DatabaseField(size = Integer.MAX_VALUE)
    private String cachedPotionEffects;

    @DatabaseField
    private double health;

    @DatabaseField
    private double maxHealth;

    @DatabaseField
    private int foodLevel;

    @DatabaseField
    private double saturation;

    @DatabaseField
    private long createdAt;

    /**
     * Only the key is set; every other field keeps its default of 0, 0.0 or null.
     */
    public MatchRecapDatabaseModel(int id) {
        this.id = id;
    }

    /**
     * Takes every column but not the lock, which keeps the object from its initializer.
     */
    public MatchRecapDatabaseModel(int id, int historyRecordId, String uniqueId, String cachedInventory, String cachedArmor, String cachedOffhand, String cachedPotionEffects, double health, double maxHealth, int foodLevel, double saturation, long createdAt) {
        this.id = id;
        this.historyRecordId = historyRecordId;
        this.uniqueId = uniqueId;
        this.cachedInventory = cachedInventory;
        this.cachedArmor = cachedArmor;
        this.cachedOffhand = cachedOffhand;
        this.cachedPotionEffects = cachedPotionEffects;
        this.health = health;
        this.maxHealth = maxHealth;
        this.foodLevel = foodLevel;
        this.saturation = saturation;
        this.createdAt = createdAt;
    }

    @Override
    public String toString() {
        // Leaves out the cached strings and saturation, and prints health with one decimal in the
        // default locale, so 19.75 shows as "19.8".
        return String.format(
                "MatchRecapDatabaseModel[id=%d, historyRecordId=%d, uniqueId=%s, health=%.1f, maxHealth=%.1f, foodLevel=%d, createdAt=%d]",
                id, historyRecordId, uniqueId, health, maxHealth, foodLevel, createdAt
        );
    }
}
