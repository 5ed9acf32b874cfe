/*
 * A per-player statistics record for one stats period and one match category: win, loss, draw,
 * kill and death counters plus an update timestamp. Lombok generates getters, setters for the
 * mutable fields, and a constructor taking every field. The hand-written four-argument constructor
 * starts a blank record. The nested enum turns a profile type into the matching category.
 */
package com.norsavo.phoenixduels.managers.stats;

import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.managers.StatsManager;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.jetbrains.annotations.Nullable;

@Getter
@Setter
@AllArgsConstructor
public class PlayerStats {

    private final UUID uniqueId;
    @Nullable
    private final String playerName;
    /**
     * Together with uniqueId and type, this fixes which slice of a player's stats the record
     * holds; all three are final, so a different period or category needs a new record.
     */
    private final StatsManager.Period period;
    private final MatchType type;
    private int totalLosses;
    private int totalWins;
    private int totalDraws;
    private int totalKills;
    private int totalDeaths;
    private long updatedAt;

    /**
     * Starts a blank record: every counter stays at Java's default of 0, and updatedAt is set to
     * -1 instead.
     */
    public PlayerStats(UUID uniqueId, @Nullable String playerName, StatsManager.Period period, MatchType type) {
        this.uniqueId = uniqueId;
        this.playerName = playerName;
        this.period = period;
        this.type = type;
        // -1 marks a record that has not yet been stamped with an update time; the generated
        // all-args constructor sets this value explicitly instead.
        this.updatedAt = -1;
    }

    /**
     * Categorizes matches.
     */
    public enum MatchType {
        CHALLENGE,
        UNRANKED,
        RANKED;

        /**
         * Maps a {@link ProfileType} to the corresponding {@link MatchType}.
         *
         * @param profileType the profile type to map
         * @return the corresponding MatchType
         * @throws IllegalArgumentException if profileType is null or unknown
         */
        public static MatchType from(ProfileType profileType) {
            if (profileType == null) {
                throw new IllegalArgumentException("ProfileType cannot be null");
            }
            // Each case maps to the constant with the same name; the default covers any
            // ProfileType constant other than these three.
            switch (profileType) {
                case CHALLENGE:
                    return CHALLENGE;
                case UNRANKED:
                    return UNRANKED;
                case RANKED:
                    return RANKED;
                default:
                    throw new IllegalArgumentException("Unknown ProfileType: " + profileType);
            }
        }
    }

}
