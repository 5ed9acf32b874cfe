/*
 * Flat row form of a duels player record, holding each value as a string, int or boolean. When
 * PlayerModelHolder.getDatabaseModel builds it, the inventory and potion effects arrive as Base64
 * text and the three stat maps arrive as JSON text. Lombok generates the accessors and a
 * constructor that takes every field in declaration order, and that caller fills it by position.
 */
package com.norsavo.phoenixduels.managers.players;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.MediumText;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.PrimaryKey;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.Unique;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@DatabaseTable(name = "%prefix%_duels_player_table")
public class PlayerDatabaseModel implements ModelIdentifier {

    /**
     * This field has no database annotation, and the holder passes its own lock object here as the
     * first constructor argument, so moving it changes the order of the generated constructor's
     * parameters.
     */
    private Object lock;
    @PrimaryKey
    @DatabaseField(autoIncrement = true)
    private int id;

    @Unique
    @DatabaseField
    private String uniqueId;
    @DatabaseField
    private String playerName;
    @MediumText
    @DatabaseField(size = Integer.MAX_VALUE)
    private String cachedInventory;
    @MediumText
    @DatabaseField(size = Integer.MAX_VALUE)
    private String cachedPotionEffects;

    @DatabaseField
    private boolean rejectingDuelsRequest;

    /**
     * Holds the JSON form of the holder's map of names to longs; otherStats and metadata below
     * hold the JSON of their maps in the same way.
     */
    @DatabaseField ( size = Integer.MAX_VALUE)
    private String lastTimePlayed;
    @DatabaseField ( size = Integer.MAX_VALUE)
    private String otherStats;
    @DatabaseField ( size = Integer.MAX_VALUE)
    private String metadata;
    @DatabaseField
    private int pingRange;

    /**
     * Sets only the id, so every other field keeps its Java default of null, false or 0.
     */
    public PlayerDatabaseModel(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }
}
