/*
 * Describes one row of the ranking score table, holding a player's score for one arena mode as
 * plain strings and an int. Lombok generates its accessors and constructors, and the holder builds
 * it from live state.
 */
package com.norsavo.phoenixduels.managers.players.ranking;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.PrimaryKey;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

@DatabaseTable(name = "%prefix%_ranking_score_table")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RankingScoreDatabaseModel implements ModelIdentifier {

    /**
     * Carries no DatabaseField annotation, and the holder passes its own database lock object in
     * here.
     */
    @Setter(AccessLevel.PUBLIC) private Object lock;

    @Setter(AccessLevel.PUBLIC) @PrimaryKey @DatabaseField(autoIncrement = true) private int id;
    @DatabaseField private String uniqueId;
    @DatabaseField private String playerName;
    @DatabaseField(size = Integer.MAX_VALUE) private String arenaModeId;
    @DatabaseField private int score;

    public RankingScoreDatabaseModel(int id) {
        this.id = id;
    }

}
