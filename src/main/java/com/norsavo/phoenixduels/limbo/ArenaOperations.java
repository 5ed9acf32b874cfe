package com.norsavo.phoenixduels.limbo;

import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.handler.betting.PlayerBet;
import com.norsavo.phoenixduels.lib.common.utils.objects.ListMap;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * What a match needs from its player mode and its challenge profile.
 */
public final class ArenaOperations {

    private ArenaOperations() {
    }

    /**
     * How many players one team holds: 1 to 4 for the SOLO to QUAD modes, 1 in a solo challenge
     * and the FFA queue; party modes take the whole party, so they have no limit.
     */
    public static int getPlayersPerTeam(PlayerMode mode) {
        switch (mode) {
            // SOLO_CHALLENGE and FFA_QUEUE count as one player per team.
            case UNRANKED_SOLO: case RANKED_SOLO: case CUSTOM_SOLO: case SOLO_CHALLENGE: case FFA_QUEUE:
                return 1;
            case UNRANKED_DUO: case RANKED_DUO: case CUSTOM_DUO:
                return 2;
            case UNRANKED_TRIO: case RANKED_TRIO: case CUSTOM_TRIO:
                return 3;
            case UNRANKED_QUAD: case RANKED_QUAD: case CUSTOM_QUAD:
                return 4;
            default:
                // Party modes and any mode not listed here have no limit; team size checks against
                // Integer.MAX_VALUE never hit a cap.
                return Integer.MAX_VALUE;
        }
    }

    /** The items each player bet in the profile's betting session, by player; empty without one. */
    public static ListMap<UUID, ItemStack> getBettingsAsMap(ChallengeMatchProfile profile) {
        ListMap<UUID, ItemStack> bettings = new ListMap<>();
        // Without a betting session, the result is an empty map and never null.
        if (profile.getBettingSession() == null) return bettings;
        for (PlayerBet bet : profile.getBettingSession().getBettings()) {
            bettings.add(bet.getPlayerUniqueId(), bet.getItemStack());
        }
        return bettings;
    }

    /**
     * The online players of each side, in side order (FIRST, SECOND, ...). In a party FFA every
     * player is a team of their own.
     */
    public static List<List<Player>> preparePlayersList(ChallengeMatchProfile profile) {
        List<List<Player>> teams = new ArrayList<>();
        // Sides are visited in enum order, and missing sides are skipped, so list positions leave
        // no gaps.
        for (GameTeam side : GameTeam.values()) {
            ChallengeMatchProfile.ChallengeProfileTeam team = profile.getTeamOrNull(side);
            if (team == null) continue;
            if (profile.getPlayerMode() == PlayerMode.PARTY_FFA) {
                // Each singleton is put in a new ArrayList, because Collections.singletonList
                // cannot be changed.
                for (Player player : team.getOnlineMembers()) teams.add(new ArrayList<>(Collections.singletonList(player)));
            } else {
                // A team with no online members gives an empty list here, but adds nothing in
                // PARTY_FFA.
                teams.add(new ArrayList<>(team.getOnlineMembers()));
            }
        }
        return teams;
    }
}
