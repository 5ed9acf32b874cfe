/*
 * Computes Elo-style rating changes for a match between teams, each given as a map of player UUID
 * to current rating. The first team in the list is the winner unless the match is a draw. Each
 * team's average rating is compared with every other team's average using the logistic
 * expectation, and the sum is divided by the number of team pairings. Each player then moves by
 * kFactor times (actual minus expected), and the result is clamped to [minRating, maxRating].
 * calculateEloDifference repeats the computation and returns only the unclamped change for the
 * first entry of the first team.
 */
package com.norsavo.phoenixduels.internal.ranking;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class EloCalculator {
    /**
     * Used by the no-arg constructor, along with the bounds below, which allow ratings from 0 to
     * 3500.
     */
    private int kFactor = 32;
    private int maxRating = 3500;
    private int minRating = 0;

    /**
     * The argument order is K, then minimum, then maximum, which differs from the order the fields
     * are declared in.
     */
    public EloCalculator(int kFactor, int minRating, int maxRating) {
        this.kFactor = kFactor;
        this.minRating = minRating;
        this.maxRating = maxRating;
    }

    /**
     * Equal ratings give 0.5, and a player 400 points stronger gets 1/(1+10^-1) ≈ 0.909.
     */
    private double expectedScore(int playerRating, int opponentRating) {
        return 1.0 / (1.0 + Math.pow(10.0, (opponentRating - playerRating) / 400.0));
    }

    /**
     * The cast truncates toward zero, so a change of 7.68 adds 7 and a change of -7.68 subtracts
     * 7.
     */
    private int newRating(int oldRating, double expectedScore, double actualScore) {
        return oldRating + (int) (kFactor * (actualScore - expectedScore));
    }

    /**
     * Team order matters, because index 0 is scored as the winner when draw is false. If a UUID
     * appears in several teams, it keeps the value written last.
     */
    public HashMap<UUID, Integer> calculateEloRanking(List<Map<UUID, Integer>> teams, boolean draw) {
        if (teams.isEmpty()) {
            throw new IllegalArgumentException("At least one team must be provided.");
        }

        HashMap<UUID, Integer> updatedRatings = new HashMap<>();

        for (Map<UUID, Integer> team : teams) {
            if (team.isEmpty()) {
                throw new IllegalArgumentException("Each team must have at least one player.");
            }
            updatedRatings.putAll(team);
        }

        double[] avgRatings = new double[teams.size()];
        double[] expectedScores = new double[teams.size()];

        for (int i = 0; i < teams.size(); i++) {
            // getAsDouble cannot fail here, because empty teams were rejected above.
            avgRatings[i] = teams.get(i).values().stream().mapToInt(Integer::intValue).average().getAsDouble();
        }

        for (int i = 0; i < teams.size(); i++) {
            double expectedScore = 0.0;
            for (int j = 0; j < teams.size(); j++) {
                if (i != j) {
                    // Averages are truncated to int before comparison. With several teams the summed
                    // expectations are divided by the number of pairings, so three equal teams each expect 1/3.
                    expectedScore += expectedScore((int) avgRatings[i], (int) avgRatings[j]);
                }
            }
            // With a single team, the divisor is max(1, 0) = 1 and the expectation is 0, so that
            // team's players gain the full K when it wins.
            expectedScores[i] = expectedScore / Math.max(1.0, teams.size() * (teams.size() - 1) / 2.0);
        }

        // In a draw each team scores 1/n, e.g. 0.5 for two teams, matching the normalized
        // expectation of equally rated teams.
        double equalPoints = draw ? 1.0 / teams.size() : 1.0;

        for (int i = 0; i < teams.size(); i++) {
            for (Map.Entry<UUID, Integer> entry : teams.get(i).entrySet()) {
                // For example, 1600 against 1400 gives an expectation of about 0.76 and 0.24. The
                // winner gets +7 (32 × 0.24 = 7.68, truncated), and the loser gets -7.
                double actualScore = draw ? equalPoints : (i == 0 ? 1.0 : 0.0);
                int newRating = newRating(entry.getValue(), expectedScores[i], actualScore);
                updatedRatings.put(entry.getKey(), Math.min(Math.max(newRating, minRating), maxRating));
            }
        }

        return updatedRatings;
    }

    public int calculateEloDifference(List<Map<UUID, Integer>> teams, boolean draw) {
        if (teams.isEmpty()) {
            throw new IllegalArgumentException("At least one team must be provided.");
        }

        HashMap<UUID, Integer> initialRatings = new HashMap<>();
        int numTeams = teams.size();
        for (Map<UUID, Integer> team : teams) {
            if (team.isEmpty()) {
                throw new IllegalArgumentException("Each team must have at least one player.");
            }
            // Only team 0's recorded entry is read back below.
            Map.Entry<UUID, Integer> firstPlayer = team.entrySet().iterator().next();
            initialRatings.put(firstPlayer.getKey(), firstPlayer.getValue());
        }

        double[] avgRatings = new double[numTeams];
        double[] expectedScores = new double[numTeams];

        for (int i = 0; i < numTeams; i++) {
            avgRatings[i] = teams.get(i).values().stream().mapToInt(Integer::intValue).average().getAsDouble();
        }

        for (int i = 0; i < numTeams; i++) {
            double expectedScore = 0.0;
            for (int j = 0; j < numTeams; j++) {
                if (i != j) {
                    expectedScore += expectedScore((int) avgRatings[i], (int) avgRatings[j]);
                }
            }
            expectedScores[i] = expectedScore / Math.max(1.0, numTeams * (numTeams - 1) / 2.0);
        }

        double equalPoints = draw ? 1.0 / numTeams : 1.0;

        Map.Entry<UUID, Integer> firstPlayer = teams.get(0).entrySet().iterator().next();
        // This is the same entry as firstPlayer, so the result is |truncated K × (actual −
        // expected)|, for example 7 in the 1600 against 1400 case. Unlike the ranking method, it
        // is not clamped to the rating bounds.
        int initialRating = initialRatings.get(firstPlayer.getKey());
        double actualScore = draw ? equalPoints : 1.0;
        return Math.abs(newRating(firstPlayer.getValue(), expectedScores[0], actualScore) - initialRating);
    }
}
