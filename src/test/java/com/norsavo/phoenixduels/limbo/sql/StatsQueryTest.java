package com.norsavo.phoenixduels.limbo.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavo.phoenixduels.api.DuelsPlugin;
import com.norsavo.phoenixduels.api.PhoenixDuelsAPI;
import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixduels.lib.common.services.services.database.TestDatabases;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixduels.managers.players.history.HistoryRecordDatabaseModel;
import com.norsavo.phoenixduels.sdk.api.config.PluginConfiguration;
import com.norsavo.phoenixduels.sdk.platforms.server.eventbus.ServerEventBus;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * StatsManager's history query (the builder StatsManager.HISTORY_QUERY holds, written out here
 * because StatsManager is not in the build yet) over history rows stored by the repository.
 */
class StatsQueryTest {

    @TempDir
    File folder;

    @AfterEach
    void reset() {
        PhoenixDuelsAPI.setPluginInstance(null);
    }

    @Test
    void historyQueryTotalsOnePlayersMatchesOfOneType() throws Exception {
        PluginConfiguration configuration = TestDatabases::sqliteWithPrefix;
        PhoenixDuelsAPI.setPluginInstance(new DuelsPlugin() {
            public PluginConfiguration getConfiguration() { return configuration; }
            public ServerEventBus getEventBus() { return null; }
        });
        DatabaseProvider provider = TestDatabases.open(folder);
        DatabaseRepository<HistoryRecordDatabaseModel> history = new DatabaseRepository<>(provider, HistoryRecordDatabaseModel.class);
        history.insertLater(new HistoryRecordDatabaseModel(0, "p1", "Alex", "arena", "classic", "ranked", 3, 1, 1, 1L)).get();
        history.insertLater(new HistoryRecordDatabaseModel(0, "p1", "Alex", "arena", "classic", "ranked", 1, 2, -1, 2L)).get();
        history.insertLater(new HistoryRecordDatabaseModel(0, "p1", "Alex", "arena", "classic", "ranked", 2, 2, 0, 3L)).get();
        history.insertLater(new HistoryRecordDatabaseModel(0, "p1", "Alex", "arena", "classic", "unranked", 9, 0, 1, 4L)).get();
        history.insertLater(new HistoryRecordDatabaseModel(0, "p2", "Sam", "arena", "classic", "ranked", 5, 0, 1, 5L)).get();

        SelectQueryBuilder historyQuery = new QueryBuilder()
                .select("UniqueId",
                        "MAX(PlayerName) as PlayerName",
                        "SUM(CASE WHEN Status = -1 THEN 1 ELSE 0 END) AS TotalLosses",
                        "SUM(CASE WHEN Status = 1 THEN 1 ELSE 0 END) AS TotalWins",
                        "SUM(CASE WHEN Status = 0 THEN 1 ELSE 0 END) AS TotalDraws",
                        "SUM(Kills) AS TotalKills",
                        "SUM(Deaths) AS TotalDeaths",
                        "COALESCE((SUM(Kills) * 1.0 / NULLIF(SUM(Deaths), 0)), 0) AS KdRatio"
                ).from("%prefix%_history_records_table")
                .where("UniqueId = ? AND MatchType = ?")
                .groupBy("UniqueId");
        List<QueryResult> results = historyQuery.execute(provider, "p1", "ranked");

        assertEquals(1, results.size());
        QueryResult row = results.get(0);
        assertEquals("Alex", row.getString("PlayerName"));
        assertEquals(1, row.getInt("TotalWins"));
        assertEquals(1, row.getInt("TotalLosses"));
        assertEquals(1, row.getInt("TotalDraws"));
        assertEquals(6, row.getInt("TotalKills"));
        assertEquals(5, row.getInt("TotalDeaths"));
        assertEquals(1.2, row.getDouble("KdRatio"), 1e-9);
        provider.close();
    }
}
