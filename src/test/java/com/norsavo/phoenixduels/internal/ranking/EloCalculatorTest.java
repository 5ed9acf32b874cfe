/*
 * Runs EloCalculator on teams given as one map of player to rating per team, with a flag for a
 * draw. As these tests use it, the first team is the winner when there is no draw. At 1000 against
 * 1400 the winner gains 29, while at 1400 against 1000 the gain is 2. The loser loses what the
 * winner gains, and ratings are held between 0 and 3500. With three teams, a draw changes nothing,
 * and a win raises the first team and lowers both others.
 */
package com.norsavo.phoenixduels.internal.ranking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class EloCalculatorTest {
    /**
     * Instance fields, so each test gets fresh UUIDs from its own instance.
     */
    private final EloCalculator calculator = new EloCalculator();
    private final UUID winner = UUID.randomUUID();
    private final UUID loser = UUID.randomUUID();

    /**
     * Two one-player teams, the winner first, with the draw flag false.
     */
    private HashMap<UUID, Integer> duel(int winnerRating, int loserRating) {
        return calculator.calculateEloRanking(
                Arrays.asList(Map.of(winner, winnerRating), Map.of(loser, loserRating)), false);
    }

    @Test
    void beatingAStrongerPlayerGainsMoreAndTheLoserLosesWhatTheWinnerGains() {
        HashMap<UUID, Integer> upset = duel(1000, 1400);
        HashMap<UUID, Integer> expected = duel(1400, 1000);

        int upsetGain = upset.get(winner) - 1000;
        int expectedGain = expected.get(winner) - 1400;
        // The exact figures pin the rounding: the 400-point underdog gains 29, the favourite only
        // 2.
        assertEquals(29, upsetGain);
        assertEquals(2, expectedGain);
        assertTrue(upsetGain > expectedGain);

        assertEquals(-upsetGain, upset.get(loser) - 1400);
        assertEquals(-expectedGain, expected.get(loser) - 1000);
        // calculateEloDifference gives the same 29 as the winner's gain, computed from the same
        // teams.
        assertEquals(upsetGain, calculator.calculateEloDifference(
                Arrays.asList(Map.of(winner, 1000), Map.of(loser, 1400)), false));
    }

    @Test
    void aDrawBetweenEqualPlayersChangesNothingAndRatingsStayInRange() {
        HashMap<UUID, Integer> draw = calculator.calculateEloRanking(
                Arrays.asList(Map.of(winner, 1200), Map.of(loser, 1200)), true);
        assertEquals(1200, draw.get(winner));
        assertEquals(1200, draw.get(loser));

        // Equal ratings near the top: the winner's new rating is held at 3500.
        assertEquals(3500, duel(3490, 3490).get(winner));
        // At the bottom, the loser's rating stops at 0 instead of going negative.
        assertEquals(0, duel(10, 10).get(loser));
    }

    @Test
    void threeEqualTeamsKeepTheirRatingsOnADrawAndOnlyTheWinnerGains() {
        UUID third = UUID.randomUUID();
        List<Map<UUID, Integer>> teams =
                Arrays.asList(Map.of(winner, 1200), Map.of(loser, 1200), Map.of(third, 1200));

        // A draw between three equal teams gives every player back the rating they started with.
        assertEquals(Map.of(winner, 1200, loser, 1200, third, 1200), calculator.calculateEloRanking(teams, true));

        HashMap<UUID, Integer> win = calculator.calculateEloRanking(teams, false);
        assertTrue(win.get(winner) > 1200);
        assertTrue(win.get(loser) < 1200 && win.get(third) < 1200);
    }
}
