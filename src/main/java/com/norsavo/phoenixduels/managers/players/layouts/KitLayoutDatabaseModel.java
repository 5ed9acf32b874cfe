/*
 * Database row for one player's layout of one kit, with the slot, trim and extra maps stored as
 * text columns. KitLayoutModelHolder.getDatabaseModel builds these rows through the all-args
 * constructor, whose parameters follow field order and so begin with the lock.
 */
package com.norsavo.phoenixduels.managers.players.layouts;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.PrimaryKey;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@DatabaseTable(name = "%prefix%_kit_layouts_table")
public class KitLayoutDatabaseModel implements ModelIdentifier {

    @Getter
    private Object lock;

    @Setter
    @PrimaryKey
    @DatabaseField(autoIncrement = true)
    private int id;

    @DatabaseField
    private String uniqueId;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String arenaModeId;

    /**
     * Holds the holder's slot map as JSON and is always filled; trims and extras are null when
     * their maps were empty.
     */
    @DatabaseField(size = Integer.MAX_VALUE)
    private String slots;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String trims;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String extras;

    public KitLayoutDatabaseModel(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return String.format("RankingScoreDatabaseModel[id=%d, uniqueId=%s, arenaModeId=%s, slots=%s, trims=%s, extras=%s]",
                id, uniqueId, arenaModeId, slots, trims, extras);
    }

}
