/*
 * Keeps a player's live score for one arena mode and tracks whether it has changed since the last
 * save. Changing the score or the database id sets the dirty flag. getDatabaseModel copies the
 * current fields into a RankingScoreDatabaseModel under the database lock, turning the UUID into
 * its string form, and a caller can clear the flag with unmarkDirty.
 */
package com.norsavo.phoenixduels.managers.players.ranking;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.holder.DatabaseModelHolder;

import java.util.UUID;

import lombok.Getter;

public class RankingScoreModelHolder implements DatabaseModelHolder<RankingScoreDatabaseModel> {

    /**
     * Guards databaseId and the snapshot taken by getDatabaseModel, and the same object is handed
     * to each snapshot as its lock.
     */
    @Getter private Object databaseLock = new Object();

    private int databaseId;
    @Getter private final UUID uniqueId;
    @Getter private final String playerName;
    @Getter private final String arenaModeId;
    @Getter private int score;

    private boolean dirty;

    public RankingScoreModelHolder(int databaseId, UUID uniqueId, String playerName, String arenaModeId) {
        this.databaseId = databaseId;
        this.uniqueId = uniqueId;
        this.playerName = playerName;
        this.arenaModeId = arenaModeId;
    }

    /**
     * Used when a stored score is already known, while the four-argument form leaves score at
     * zero.
     */
    public RankingScoreModelHolder(int databaseId, UUID uniqueId, String playerName, String arenaModeId, int score) {
        this(databaseId, uniqueId, playerName, arenaModeId);
        this.score = score;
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

    public void setScore(int newScore) {
        this.score = newScore;
        markDirty();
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
    public RankingScoreDatabaseModel getDatabaseModel() {
        synchronized (databaseLock) {
            return new RankingScoreDatabaseModel(databaseLock, databaseId, uniqueId.toString(), playerName, arenaModeId, score);
        }
    }
}
