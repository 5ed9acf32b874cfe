/*
 * Drives the plug-in through console lines on a shared StandInRun and checks the stats it keeps.
 * The three tests run in the order their @Order values give: the leaderboard first while no
 * ratings exist, then the admin rating commands, then a finished duel whose stats must survive the
 * restart that ends the run. The two helpers cut one item's text out of a printed /stats menu, so
 * an assertion on one section can't be satisfied by the text of another.
 */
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

    /**
     * Sets the property before any test of this class fetches the run, so PlaceholderAPI can be on
     * the server for the /papi parse lines in the last test.
     */
    @BeforeAll
    static void placeholderApiOnTheServer() {
        System.setProperty("standin.plugins", "PlaceholderAPI");
    }

    /** The challenge stats item of a /stats menu shown in the printed text. */
    private static String challengeStats(String printed) {
        // Challenge Stats is expected to print before Unranked Stats; this assertion guards the
        // end index, since an indexOf of -1 would make substring throw instead of failing with the
        // printed text.
        assertTrue(printed.contains("Unranked Stats"), printed);
        return printed.substring(printed.indexOf("Challenge Stats"), printed.indexOf("Unranked Stats"));
    }

    /** The ranked stats item of the player's /stats menu. */
    private static String rankedStats(StandInRun run, String player) {
        String menu = run.lines(player + " /stats", "inv " + player, "close " + player);
        assertTrue(menu.contains("Ranked Stats"), menu);
        // indexOf is case-sensitive, so "Ranked Stats" does not match inside "Unranked Stats"; the
        // slice runs from the ranked item to the end of the menu print.
        return menu.substring(menu.indexOf("Ranked Stats"));
    }

    @Test
    @Order(3) // the restart ends the run
    void aFinishedDuelShowsInStatsAndInAPlaceholderAndSurvivesARestart() throws Exception {
        StandInRun run = StandInRun.get();
        run.setUpArena();
        run.lines("join winner", "join loser", "tick 20", "winner /duel loser Classic 1", "loser /duel accept winner", "tick 220");
        // kill takes the victim first and the killer second, so winner kills loser; one kill ends
        // this Classic duel, hence the 1-0 result, with the winner at full 20 hearts.
        String end = run.lines("kill loser winner", "tick 200");
        assertTrue(end.contains("§6winner §7(20❤) §ebeat §6loser §e1-0 in a §6Classic §eduel."), end);

        String before = challengeStats(run.lines("winner /stats", "inv winner", "close winner"));
        assertTrue(before.contains("§fWin Streak: §a1"), before);
        // The leaderboard placeholder is read from the database in the background: N/A, then the name.
        String top = run.lines("console /papi parse winner %phoenixduels_challenge_totalwins_1%", "tick 5",
                "console /papi parse winner top=%phoenixduels_challenge_totalwins_1% streak=%phoenixduels_challenge_win_streak%");
        // Only the second parse carries the top= and streak= prefixes, so the N/A line of the
        // first parse can't satisfy this check.
        assertTrue(top.contains("[console] top=winner streak=1"), top);

        // After the restart the winner joins again, and the stats must come from what was saved:
        // one win, a streak of one and one kill, and the total-wins placeholder reads 1.
        String after = run.restartAndRun("join winner", "tick 20", "winner /stats", "inv winner",
                "console /papi parse winner wins=%phoenixduels_challenge_total_wins%");
        String stats = challengeStats(after);
        assertTrue(stats.contains("§fTotal Wins: §a1") && stats.contains("§fWin Streak: §a1") && stats.contains("§fTotal Kills: §61"), stats);
        assertTrue(after.contains("[console] wins=1"), after);
    }

    @Test
    @Order(2)
    void adminRatingCommandsChangeWhatStatsShowsAndAnswerTheirUsage() throws Exception {
        StandInRun run = StandInRun.get();
        run.lines("join rater", "op rater", "join rated", "tick 20");
        // Each line lacks an argument or has a bad one: the first seven answer with their usage,
        // an offline target gets the not-online message and "many" gets the invalid-number
        // message.
        String usage = run.lines("rater /phoenixduels setrating", "rater /phoenixduels addrating rated",
                "rater /phoenixduels removerating rated Classic", "rater /phoenixduels resetrating rated",
                "rater /phoenixduels set elo rated Classic", "rater /phoenixduels set kills rated", "rater /phoenixduels reset",
                "rater /phoenixduels setrating nobody Classic 1", "rater /phoenixduels addrating rated Classic many");
        for (String line : new String[] {"setrating <player> <mode> <rating>", "addrating <player> <mode> <amount>",
                "removerating <player> <mode> <amount>", "resetrating <player> <mode>", "set elo <player> <mode> <value>",
                "set kills <player> <value>", "reset <player>"})
            assertTrue(usage.contains("rater <- §e/phoenixduels " + line + " §7- "), line + "\n" + usage);
        assertTrue(usage.contains("rater <- §cnobody is not online.") && usage.contains("rater <- §cInvalid number."), usage);

        // The global rating averages the four modes' ratings (500 by default).
        run.lines("rater /phoenixduels setrating rated Classic 1200");
        // Classic at 1200 and three modes at 500 give (1200 + 1500) / 4 = 675.
        assertTrue(rankedStats(run, "rated").contains("§fGlobal Elo: §a675"));
        run.lines("rater /phoenixduels addrating rated Classic 50", "rater /phoenixduels removerating rated Classic 20");
        // Classic goes to 1200 + 50 - 20 = 1230, so (1230 + 1500) / 4 = 682.5, shown as 682.
        assertTrue(rankedStats(run, "rated").contains("§fGlobal Elo: §a682"));
        run.lines("rater /phoenixduels set elo rated Classic 900");
        // set elo replaces the rating instead of adding to it: (900 + 1500) / 4 = 600.
        assertTrue(rankedStats(run, "rated").contains("§fGlobal Elo: §a600"));
        run.lines("rater /phoenixduels resetrating rated Classic");
        // resetrating puts Classic back to 500, so all four modes average 500.
        assertTrue(rankedStats(run, "rated").contains("§fGlobal Elo: §a500"));

        run.lines("rater /phoenixduels set kills rated 7", "tick 10");
        String kills = run.lines("rated /stats", "inv rated", "close rated");
        // set kills changes the unranked stats, so only the text from the Unranked Stats item on
        // is searched; tick 10 runs the server before the menu opens.
        assertTrue(kills.substring(kills.indexOf("Unranked Stats")).contains("§fTotal Kills: §67"), kills);
        String reset = run.lines("rater /phoenixduels setrating rated Classic 1200", "rater /phoenixduels reset rated", "tick 10",
                "rated /stats", "inv rated", "close rated");
        assertTrue(reset.contains("rater <- §aReset successfully."), reset);
        // reset clears both the 7 kills and the 1200 rating set just before it, which brings the
        // global rating back to 500.
        assertTrue(!reset.contains("§fTotal Kills: §67") && reset.contains("§fGlobal Elo: §a500"), reset);
    }

    @Test
    @Order(1) // before any rating is set
    void theLeaderboardListsPlayersInTheOrderOfTheStatsQuery() throws Exception {
        StandInRun run = StandInRun.get();
        // With no matches played, kills of 3, 9 and 5 are the whole score, so the expected order
        // is first (9), second (5), third (3), unlike the join order.
        run.lines("join board", "op board", "join third", "join first", "join second", "tick 20",
                "board /phoenixduels set kills third 3", "board /phoenixduels set kills first 9",
                "board /phoenixduels set kills second 5", "tick 10");
        // Ranked first, loaded while the menu opens: nobody played ranked.
        String ranked = run.lines("third /stats", "click third 5", "tick 10", "inv third");
        // No "Loading..." after tick 10 means the ranked list had finished loading by the time the
        // inventory was printed.
        assertTrue(ranked.contains("§cNo records") && !ranked.contains("Loading..."), ranked);
        // The menu's default "No records" item is a textured head and carries its skin.
        assertTrue(ranked.contains("\"§cNo records\" [skin http://textures.minecraft.net/texture/27548362a24c0fa8453e4d93e68c5969ddbde57bf6666c0319c1ed1e84d89065]"), ranked);
        // The match filter turns to unranked, where the kills were set. Score is kills + wins -
        // losses - deaths.
        String board = run.lines("click third " + run.slotOf("third", "Filter by match"), "tick 10", "inv third");
        assertTrue(board.contains("§2◆ §aUnranked"), board);
        assertTrue(board.contains("\"§e1. §afirst\"") && board.contains("\"§e2. §asecond\"") && board.contains("\"§e3. §athird\""), board);
    }
}
