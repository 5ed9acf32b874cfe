/*
 * Database row for one trim selection, keyed by an auto-increment id and located by player id,
 * armor slot and armor material.
 */
package com.norsavo.phoenixduels.lib.common.trims;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.PrimaryKey;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A player's saved trim for one armor slot and armor material: the chosen trim pattern and
 * trim material keys.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@DatabaseTable(name = "%prefix%_trims_selection_table")
public class TrimSelectionModel implements ModelIdentifier {
    private Object lock;

    @PrimaryKey
    @DatabaseField(autoIncrement = true)
    private int id;

    @DatabaseField
    private String uniqueId;

    @DatabaseField
    private int armorSlot;

    @DatabaseField
    private String armorMaterial;

    @DatabaseField
    private String patternKey;

    @DatabaseField
    private String materialKey;

    /**
     * Builds a row holding only its id, with every other field left at its default.
     */
    public TrimSelectionModel(int id) {
        this.id = id;
    }
}
