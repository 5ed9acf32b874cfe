/*
 * Writes match history rows straight into the plug-in's database and checks that StatsManager
 * totals them for one player and one match type, and counts one mode's distinct players. Each
 * insert is awaited with get() so the rows exist before the query runs. The rows of another match
 * type or another player are there to be left out.
 */
package com.norsavo.phoenixduels.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.StandInRun;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixduels.managers.players.history.HistoryRecordDatabaseModel;
import com.norsavo.phoenixduels.managers.stats.PlayerStats;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * StatsManager's history queries over the started plug-in's database.
 */
class StatsManagerTest {

    @Test
    void theHistoryQueryTotalsOnePlayersMatchesOfOneType() throws Exception {
        // Called only so that the plug-in and its database are up before the repository is built
        // on its provider.
        StandInRun.get();
        String alex = UUID.randomUUID().toString();
        DatabaseRepository<HistoryRecordDatabaseModel> history =
                new DatabaseRepository<>(PhoenixDuels.getInstance().getDatabaseProvider(), HistoryRecordDatabaseModel.class);
        // The seventh to ninth arguments act as kills, deaths and result (1 win, -1 loss, 0 draw),
        // as the totals asserted below show.
        history.insertLater(new HistoryRecordDatabaseModel(0, alex, "Alex", "arena", "classic", "ranked", 3, 1, 1, 1L)).get();
        history.insertLater(new HistoryRecordDatabaseModel(0, alex, "Alex", "arena", "classic", "ranked", 1, 2, -1, 2L)).get();
        history.insertLater(new HistoryRecordDatabaseModel(0, alex, "Alex", "arena", "classic", "ranked", 2, 2, 0, 3L)).get();
        history.insertLater(new HistoryRecordDatabaseModel(0, alex, "Alex", "arena", "classic", "unranked", 9, 0, 1, 4L)).get();
        history.insertLater(new HistoryRecordDatabaseModel(0, UUID.randomUUID().toString(), "Sam", "arena", "classic", "ranked", 5, 0, 1, 5L)).get();

        PlayerStats stats = new PlayerStats(UUID.fromString(alex), "Alex", StatsManager.Period.ALL, PlayerStats.MatchType.RANKED);
        // updateStatsNow fills the given PlayerStats, which is read straight after: Alex's three
        // ranked rows give kills 3 + 1 + 2 = 6, deaths 1 + 2 + 2 = 5 and one each of win, loss and
        // draw, while the unranked 9 kills and Sam's row are not counted.
        Duels.getStatsManager().updateStatsNow(stats);

        assertEquals(1, stats.getTotalWins());
        assertEquals(1, stats.getTotalLosses());
        assertEquals(1, stats.getTotalDraws());
        assertEquals(6, stats.getTotalKills());
        assertEquals(5, stats.getTotalDeaths());
    }

    @Test
    void theLeaderboardCountOfOneModeCountsItsPlayersOnce() throws Exception {
        StandInRun.get();
        DatabaseRepository<HistoryRecordDatabaseModel> history =
                new DatabaseRepository<>(PhoenixDuels.getInstance().getDatabaseProvider(), HistoryRecordDatabaseModel.class);
        String robin = UUID.randomUUID().toString();
        history.insertLater(new HistoryRecordDatabaseModel(0, robin, "Robin", "arena", "countmode", "ranked", 1, 0, 1, 1L)).get();
        history.insertLater(new HistoryRecordDatabaseModel(0, robin, "Robin", "arena", "countmode", "ranked", 0, 1, -1, 2L)).get();
        history.insertLater(new HistoryRecordDatabaseModel(0, UUID.randomUUID().toString(), "Kim", "arena", "countmode", "ranked", 1, 0, 1, 3L)).get();
        history.insertLater(new HistoryRecordDatabaseModel(0, UUID.randomUUID().toString(), "Lou", "arena", "countmode", "unranked", 1, 0, 1, 4L)).get();

        // Robin's two ranked rows count once, Kim adds one and Lou's unranked row is left out,
        // giving 2.
        assertEquals(2, Duels.getStatsManager().getCachedOrCountNow(PlayerStats.MatchType.RANKED, StatsManager.Period.ALL, "countmode"));
    }
}
