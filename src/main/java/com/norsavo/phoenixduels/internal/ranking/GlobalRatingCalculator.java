/*
 * Averages a player's per-mode ratings into one global rating over the modes that ModesManager
 * reports as ranked. Every ranked mode starts at the Elo default rating. Supplied scores replace
 * entries whose identifier matches case-insensitively, and scores for unknown or unranked modes
 * are ignored.
 */
package com.norsavo.phoenixduels.internal.ranking;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class GlobalRatingCalculator {
    private static final Set<PlayerMode> RANKED_MODES = EnumSet.of(
            PlayerMode.RANKED_SOLO,
            PlayerMode.RANKED_DUO,
            PlayerMode.RANKED_TRIO,
            PlayerMode.RANKED_QUAD
    );

    @Getter
    private final ModesManager manager;

    /**
     * For example, with ranked modes solo and duo, a default of 1000 and scores {Solo: 1200}, the
     * result is (1200 + 1000) / 2 = 1100. Integer division truncates any remainder.
     */
    public int calculate(Map<String, Integer> modeScores) {
        Map<String, Integer> temp = new HashMap<>();

        for (Mode mode : manager.getModes()) {
            if (isRankedMode(mode)) {
                // Keys are lowercased so that lookups ignore case, and identifiers that differ
                // only by case share one entry.
                temp.put(mode.getIdentifier().toLowerCase(), getDefaultRating());
            }
        }

        // If there are no ranked modes, the default is returned, which also avoids dividing by
        // zero below.
        if (temp.isEmpty()) {
            return getDefaultRating();
        }

        for (Map.Entry<String, Integer> entry : modeScores.entrySet()) {
            String mode = entry.getKey().toLowerCase();
            if (temp.containsKey(mode)) {
                temp.put(mode, entry.getValue());
            }
        }

        int sum = temp.values().stream().mapToInt(Integer::intValue).sum();
        return sum / temp.size();
    }

    /**
     * A mode counts as ranked if any of its allowed player types is in RANKED_MODES.
     */
    private boolean isRankedMode(Mode mode) {
        for (PlayerMode pm : mode.getAllowedPlayerType()) {
            if (RANKED_MODES.contains(pm)) {
                return true;
            }
        }
        return false;
    }

    private int getDefaultRating() {
        return Duels.getEloRanking().getDefaultRating();
    }
}
