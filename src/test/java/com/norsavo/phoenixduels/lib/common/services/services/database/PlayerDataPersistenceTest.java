package com.norsavo.phoenixduels.lib.common.services.services.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixduels.limbo.playerdata.PendingInserts;
import com.norsavo.phoenixduels.managers.players.PlayerDatabaseModel;
import com.norsavo.phoenixduels.managers.players.ranking.RankingScoreDatabaseModel;
import com.norsavo.phoenixduels.managers.players.ranking.RankingScoreModelHolder;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PlayersManager's models stored in SQLite: the player row goes in through the repository, the
 * ranking score through PendingInserts as PlayersManager saves it. (PlayersManager itself is not
 * in the build yet.)
 */
class PlayerDataPersistenceTest {

    @TempDir
    File folder;

    @Test
    void playerDataReadsBackAfterReopen() throws Exception {
        UUID uniqueId = UUID.randomUUID();
        DatabaseProvider provider = TestDatabases.open(folder);
        DatabaseRepository<PlayerDatabaseModel> players = new DatabaseRepository<>(provider, PlayerDatabaseModel.class);
        PlayerDatabaseModel saved = new PlayerDatabaseModel(new Object(), -1, uniqueId.toString(), "Alex",
                "inventory-base64", null, true, "{\"ranked\":5}", "{\"ranked.win-streak\":3}", "{}", 50);
        assertTrue(players.insertLater(saved).get());
        assertNotEquals(-1, saved.getId());

        RankingScoreModelHolder score = new RankingScoreModelHolder(-1, uniqueId, "Alex", "classic", 1200);
        PendingInserts pending = new PendingInserts();
        assertTrue(pending.save(new DatabaseRepository<>(provider, RankingScoreDatabaseModel.class), score).get());
        assertNotEquals(-1, score.getDatabaseId());
        score.setScore(1250);
        assertTrue(pending.save(new DatabaseRepository<>(provider, RankingScoreDatabaseModel.class), score).get());
        provider.close();

        provider = TestDatabases.open(folder);
        PlayerDatabaseModel loaded = new DatabaseRepository<>(provider, PlayerDatabaseModel.class)
                .fetchNowBy("UniqueId", uniqueId.toString());
        assertEquals(saved.getId(), loaded.getId());
        assertEquals("Alex", loaded.getPlayerName());
        assertEquals("inventory-base64", loaded.getCachedInventory());
        assertNull(loaded.getCachedPotionEffects());
        assertTrue(loaded.isRejectingDuelsRequest());
        assertEquals("{\"ranked.win-streak\":3}", loaded.getOtherStats());
        assertEquals(50, loaded.getPingRange());
        List<RankingScoreDatabaseModel> scores = new DatabaseRepository<>(provider, RankingScoreDatabaseModel.class)
                .fetchAllNowBy("UniqueId", uniqueId.toString());
        assertEquals(1, scores.size());
        assertEquals(1250, scores.get(0).getScore());
        assertTrue(new File(folder, "database.db").isFile());
        provider.close();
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
        assertTrue(players.insertLater(new PlayerDatabaseModel(-1)).isCompletedExceptionally());
    }
}
