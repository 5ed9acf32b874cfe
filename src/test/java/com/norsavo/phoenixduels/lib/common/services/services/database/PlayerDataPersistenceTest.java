/*
 * Exercises the plug-in's database layer at two levels. The first test drives a full server
 * through StandInRun scripted lines and saves a player's data twice through PlayersManager. It
 * then reads the rows back with DatabaseRepository lookups by UniqueId. The other two tests open
 * their own SQLite database in the temp folder through TestDatabases, use the repository directly,
 * and close the provider themselves.
 */
package com.norsavo.phoenixduels.lib.common.services.services.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.StandInRun;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixduels.managers.PlayersManager;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.managers.players.PlayerDatabaseModel;
import com.norsavo.phoenixduels.managers.players.ranking.RankingScoreDatabaseModel;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What PlayersManager saves of a player (the player row, a ranking score saved twice) reads back
 * from the plug-in's database; the player rows are unique, their columns checked, and writes
 * queued after the database closed fail.
 */
class PlayerDataPersistenceTest {

    @TempDir
    File folder;

    @Test
    void playersManagerSavesThePlayerAndUpdatesTheirScore() throws Exception {
        StandInRun run = StandInRun.get();
        // /toggleduelrequest is the only step here that changes the request setting, so the
        // isRejectingDuelsRequest check below depends on it.
        run.lines("join keptPlayer", "tick 20", "keptPlayer /toggleduelrequest");
        UUID uniqueId = run.server().getPlayer("keptPlayer").getUniqueId();
        PlayersManager manager = Duels.getPlayersManager();
        PlayerData data = manager.getCachedDataNow(uniqueId);
        data.setRankingScore("classic", 1200);
        // savePlayerData returns a future of a boolean. Waiting up to ten seconds on each save
        // keeps the second save from overlapping the first, and ensures the reads below run after
        // both are done.
        assertTrue(manager.savePlayerData(data).get(10, TimeUnit.SECONDS));
        data.setRankingScore("classic", 1250);
        assertTrue(manager.savePlayerData(data).get(10, TimeUnit.SECONDS));

        DatabaseProvider provider = Duels.getDatabaseProvider();
        PlayerDatabaseModel loaded = new DatabaseRepository<>(provider, PlayerDatabaseModel.class)
                .fetchNowBy("UniqueId", uniqueId.toString());
        assertEquals("keptPlayer", loaded.getPlayerName());
        assertTrue(loaded.isRejectingDuelsRequest());
        List<RankingScoreDatabaseModel> scores = new DatabaseRepository<>(provider, RankingScoreDatabaseModel.class)
                .fetchAllNowBy("UniqueId", uniqueId.toString());
        // Two saves for the same mode leave one score row holding the later value, 1250, so a
        // repeated save updates the row instead of adding one.
        assertEquals(1, scores.size());
        assertEquals(1250, scores.get(0).getScore());
    }

    @Test
    void uniqueIdIsUniqueAndColumnsAreChecked() throws Exception {
        DatabaseProvider provider = TestDatabases.open(folder);
        DatabaseRepository<PlayerDatabaseModel> players = new DatabaseRepository<>(provider, PlayerDatabaseModel.class);
        PlayerDatabaseModel first = new PlayerDatabaseModel(-1);
        first.setUniqueId("same");
        PlayerDatabaseModel second = new PlayerDatabaseModel(-1);
        second.setUniqueId("same");
        assertTrue(players.insertLater(first).get());
        // The second insert with the same UniqueId must fail its future, which get() rethrows.
        // assertThrows accepts any Exception, so the exact wrapping type is not pinned.
        assertThrows(Exception.class, () -> players.insertLater(second).get());
        // A column name is never taken as SQL text.
        assertThrows(IllegalArgumentException.class, () -> players.fetchNowBy("UniqueId = UniqueId OR 1", 1));
        provider.close();
    }

    @Test
    void writesQueuedAfterCloseFail() throws Exception {
        DatabaseProvider provider = TestDatabases.open(folder);
        DatabaseRepository<PlayerDatabaseModel> players = new DatabaseRepository<>(provider, PlayerDatabaseModel.class);
        provider.close();
        // The write is refused without any wait: the future is already completed exceptionally
        // when insertLater returns.
        assertTrue(players.insertLater(new PlayerDatabaseModel(-1)).isCompletedExceptionally());
    }
}
