package com.norsavo.phoenixduels.managers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.StandInRun;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Stats through the console: a finished duel in /stats and in PlaceholderAPI's placeholders, kept
 * over a restart; the admin rating commands; the leaderboard's order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StatsConsoleTest {

    @BeforeAll
    static void placeholderApiOnTheServer() {
        System.setProperty("standin.plugins", "PlaceholderAPI");
    }

    /** The challenge stats item of a /stats menu shown in the printed text. */
    private static String challengeStats(String printed) {
        assertTrue(printed.contains("Unranked Stats"), printed);
        return printed.substring(printed.indexOf("Challenge Stats"), printed.indexOf("Unranked Stats"));
    }

    /** The ranked stats item of the player's /stats menu. */
    private static String rankedStats(StandInRun run, String player) {
        String menu = run.lines(player + " /stats", "inv " + player, "close " + player);
        assertTrue(menu.contains("Ranked Stats"), menu);
        return menu.substring(menu.indexOf("Ranked Stats"));
    }

    @Test
    @Order(3) // the restart ends the run
    void aFinishedDuelShowsInStatsAndInAPlaceholderAndSurvivesARestart() throws Exception {
        StandInRun run = StandInRun.get();
        run.setUpArena();
        run.lines("join winner", "join loser", "tick 20", "winner /duel loser Classic 1", "loser /duel accept winner", "tick 220");
        String end = run.lines("kill loser winner", "tick 200");
        assertTrue(end.contains("§6winner §7(20❤) §ebeat §6loser §e1-0 in a §6Classic §eduel."), end);

        String before = challengeStats(run.lines("winner /stats", "inv winner", "close winner"));
        assertTrue(before.contains("§fWin Streak: §a1"), before);
        // The leaderboard placeholder is read from the database in the background: N/A, then the name.
        String top = run.lines("console /papi parse winner %phoenixduels_challenge_totalwins_1%", "tick 5",
                "console /papi parse winner top=%phoenixduels_challenge_totalwins_1% streak=%phoenixduels_challenge_win_streak%");
        assertTrue(top.contains("[console] top=winner streak=1"), top);

        String after = run.restartAndRun("join winner", "tick 20", "winner /stats", "inv winner",
                "console /papi parse winner wins=%phoenixduels_challenge_total_wins%");
        String stats = challengeStats(after);
        assertTrue(stats.contains("§fTotal Wins: §a1") && stats.contains("§fWin Streak: §a1") && stats.contains("§fTotal Kills: §61"), stats);
        assertTrue(after.contains("[console] wins=1"), after);
    }
}
