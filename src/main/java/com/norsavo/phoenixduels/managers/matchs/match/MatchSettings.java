/*
 * Holds the fixed options of one match: the player mode, the profile type, whether outside
 * spectators are allowed, the rounds needed to win, and the money and item stakes. The boolean
 * checks compare the stored enums or stake values, so callers branch on them instead of reading
 * the enums themselves. The countdown-skip flag and the money-settled flag are the only fields
 * with setters, so they are the only ones that change after construction.
 */
package com.norsavo.phoenixduels.managers.matchs.match;

import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.lib.common.utils.objects.ListMap;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.bukkit.inventory.ItemStack;

@Getter
@ToString
@RequiredArgsConstructor
@AllArgsConstructor
public class MatchSettings {

    private final PlayerMode playerMode;

    private final ProfileType profileType;
    private final boolean externalSpectatorEnabled;
    private final int roundsToWin;

    @Deprecated
    public boolean isSolo() {
        return playerMode.isSolo();
    }
    /**
     * Both PARTY_FFA and FFA_QUEUE count as free-for-all, while isFfaQueue below is true only for
     * FFA_QUEUE.
     */
    public boolean isFFA() { return playerMode == PlayerMode.PARTY_FFA || playerMode == PlayerMode.FFA_QUEUE; }
    public boolean isFfaQueue() { return playerMode == PlayerMode.FFA_QUEUE; }
    public boolean isRanked() { return profileType == ProfileType.RANKED; }
    public boolean isUnranked() { return profileType == ProfileType.UNRANKED; }
    public boolean isChallenge() { return profileType == ProfileType.CHALLENGE; }

    private final double moneyBet;
    private final ListMap<UUID, ItemStack> bettings;

    /** Skips the countdown before a round starts. */
    @Setter private boolean skipPreRoundCountdown;

    /** Whether the money bet has already been settled. */
    @Setter private boolean moneyBetSettled;

    /**
     * Passes exactly the six final fields, so the required-args constructor is used and both
     * setter flags start as false.
     */
    public static MatchSettings from(PlayerMode playerMode, ProfileType profileType,
                                      boolean externalSpectatorEnabled, int roundsToWin,
                                      double moneyBet, ListMap<UUID, ItemStack> bettings) {
        return new MatchSettings(playerMode, profileType, externalSpectatorEnabled, roundsToWin,
                moneyBet, bettings);
    }

    public boolean isMoneyBetting() {
        // A zero or negative bet counts as no money betting.
        return moneyBet > 0;
    }

    public boolean isItemsBetting() {
        // Calls isEmpty on bettings, so the map must not be null, even when no items are staked.
        return !bettings.isEmpty();
    }

}
