/*
 * Describes one row of the virtual storage table, made of a player's unique id and a single string
 * that holds all of that player's serialized items. Lombok supplies the accessors and the
 * all-fields constructor the holder uses, and toString is written out by hand.
 */
package com.norsavo.phoenixduels.managers.players.storage;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.MediumText;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.PrimaryKey;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.Unique;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

@DatabaseTable(name = "%prefix%_virtual_storage_table")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class VirtualStorageDatabaseModel implements ModelIdentifier {

    @Setter(AccessLevel.PUBLIC) private Object lock;

    @PrimaryKey @DatabaseField(autoIncrement = true)
    @Setter(AccessLevel.PUBLIC) private int id;
    
    /**
     * Marked Unique, so one storage row is expected for each unique id string.
     */
    @Unique @DatabaseField private String uniqueId;
    
    /**
     * The whole item list lives in this one column, so it gets the largest size and the medium
     * text marker.
     */
    @MediumText @DatabaseField(size = Integer.MAX_VALUE)
    private String serializedItems;

    public VirtualStorageDatabaseModel(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return String.format("VirtualStorageDatabaseModel[id=%d, uniqueId=%s, serializedItems=%s]",
                id, uniqueId, serializedItems);
    }
}
