/*
 * Turns placeholder keys into display strings for the duels plugin: server-wide player counts, a
 * player's queue, match, party and request settings, per-type statistics and elo, nametag parts,
 * live match scores and leaderboard entries. onRequest lowercases the key and passes it through a
 * fixed chain of handlers. Leaderboard parsing comes first, then playing counts, then counts that
 * need no player, then player-specific branches and the stats, nametag and match handlers, and the
 * first non-null answer wins. Data is read from managers reached through Duels and from static
 * lookup tables on the match and party classes, and the class keeps no state of its own.
 */
package com.norsavo.phoenixduels.limbo.hooks.expansions;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.matchmaking.QueueOptions;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.facades.QueueRouting;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.ranking.GlobalRatingCalculator;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixduels.managers.StatsManager;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.QueueMatchmaker;
import com.norsavo.phoenixduels.managers.matchs.profiles.UnrankedMatchProfile;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.sdk.hooks.placeholderapi.expansions.PlaceholderRequester;

import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no fields, so every answer is computed on demand and reflects live match, queue and party
 * state at the moment a placeholder is rendered.
 */
@SuppressWarnings("DuplicatedCode")
public class PlaceholdersExpansion implements PlaceholderRequester {

    /**
     * Returns null for keys it does not recognise and "N/A" for recognised keys whose subject
     * (mode, party, stats record, queue entry) is absent. Booleans and numbers come back as
     * strings. Handler order matters because several key prefixes overlap.
     */
    @Override
    public String onRequest(OfflinePlayer p, String params) {
        // Every later comparison is exact, so keys match whatever case the placeholder text used.
        // The public helper methods below depend on receiving this lowercased form.
        params = params.toLowerCase();

        // Stat keys such as ranked_total_kills split into words that are not leaderboard metrics,
        // so this handler returns null for them and they continue down the chain.
        String advancedResult = handleLeaderboardRequest(p, params);
        if (advancedResult != null) {
            return advancedResult;
        }

        // Must run before the generic players_playing check below. A key such as
        // ranked_players_playing also ends with players_playing and would otherwise get the
        // all-mode count.
        String playingCountResult = handlePlayingCountRequest(params);
        if (playingCountResult != null) {
            return playingCountResult;
        }

        // Counts every entry of the match player lookup table, which the spectating check further
        // down shows can hold guest players as well as team players. The per-mode branch counts
        // only connected team players.
        if (params.endsWith("players_playing")) {
            return String.valueOf(ArenaMatch.PLAYER_LOOKUP_TABLE.keySet().size());
        } else if (params.startsWith("players_playing")) {
            // Takes the text after the players_playing_ marker as the mode id, so
            // players_playing_sumo gives sumo, and answers N/A when the modes manager has no such
            // mode.
            String modeId = params.substring(params.indexOf("players_playing_") + "players_playing_".length());
            if (Duels.getModesManager().getModeOrNull(modeId) == null) {
                return "N/A";
            }

            int playerCount = 0;
            // Sums connected team players over the matches listed for that mode in the per-mode
            // lookup table.
            for (ArenaMatch match : Duels.getMatchsManager().getMatchsPerModeLookupTable().get(modeId)) {
                playerCount += match.getTeamsConnectedPlayers().size();
            }

            return String.valueOf(playerCount);
        } else if (params.equals("players_queueing")) {
            // Counts only the local in-queue map keyed by player id; network-routed queue entries
            // are not part of this figure.
            return String.valueOf(Duels.getMatchsManager().getInQueue().size());
        } else if (params.startsWith("players_queueing")) {
            String modeId = params.substring(params.indexOf("players_queueing_") + "players_queueing_".length());
            if (Duels.getModesManager().getModeOrNull(modeId) == null) {
                return "N/A";
            }

            int playerCount = 0;
            // Several queues can share one mode because QueueOptions also carries a profile type.
            // Every queue whose mode id matches, ignoring case, adds its queued count.
            for (java.util.Map.Entry<QueueOptions, QueueMatchmaker<? extends ProfileQueueData>> entry : Duels.getMatchsManager().getQueues().entrySet()) {
                if (modeId.equalsIgnoreCase(entry.getKey().getModeId())) {
                    playerCount += entry.getValue().countQueuedPlayers();
                }
            }

            return String.valueOf(playerCount);
        }

        // Everything below describes a specific player, so without one the key stays unresolved;
        // the counts above need no player.
        if (p == null) {
            return null;
        }

        if (params.equals("player_inqueue")) {
            // True when the player is online and in a local queue, or when QueueRouting reports a
            // network queue for their id. The network check needs only the id, so it is consulted
            // even when the player is offline.
            Player online = p.getPlayer();
            return String.valueOf((online != null && Duels.getMatchsManager().isInQueue(online))
                    || QueueRouting.isNetworkQueued(p.getUniqueId()));
        } else if (params.equals("player_queued_mode")) {
            // The local queue profile is preferred, and the network queue is consulted only when
            // no local profile exists. An any-mode queue shows the first line of the translated
            // queue.any-mode.name text instead of a mode name.
            MatchProfile profile = Duels.getMatchsManager().getInQueue().get(p.getUniqueId());
            if (profile == null) {
                QueueRouting.NetworkQueue network = QueueRouting.getNetworkQueue(p.getUniqueId());
                if (network == null) return "N/A";
                if (network.isAnyMode()) {
                    return Translations.t("queue.any-mode.name")[0];
                }
                return modeDisplayName(Duels.getModesManager().getModeOrNull(network.getModeId()));
            }

            if (UnrankedMatchProfile.isAnyMode(profile)) {
                return Translations.t("queue.any-mode.name")[0];
            }
            return modeDisplayName(Duels.getModesManager().getModeOrNull(profile.getSelectedModeId()));
        } else if (params.equals("player_queued_time")) {
            // The start time is in the same milliseconds as System.currentTimeMillis, taken
            // locally first and from the network queue otherwise. Elapsed time is truncated to
            // whole seconds, so a player queued 90,700 ms ago shows 90 before formatting.
            Long since = Duels.getMatchsManager().getQueuedSince().get(p.getUniqueId());
            if (since == null) {
                QueueRouting.NetworkQueue network = QueueRouting.getNetworkQueue(p.getUniqueId());
                if (network == null) return "N/A";
                since = network.getSince();
            }
            return TimeUtil.formatSeconds((int) ((System.currentTimeMillis() - since) / 1000));
        } else if (params.equals("player_match_mode")) {
            // Only team players report a mode; spectators and players without a lookup entry get
            // N/A.
            MatchAbstractPlayer matchPlayer = ArenaMatch.PLAYER_LOOKUP_TABLE.get(p.getUniqueId());
            return matchPlayer != null && matchPlayer.isTeamPlayer()
                    ? modeDisplayName(matchPlayer.getMatch().getMode())
                    : "N/A";
        } else if (params.equals("player_inmatch") || params.equals("player_inspectating")) {
            // Both keys share one lookup. A player counts as in a match only as a team player and
            // as spectating only as a guest player, so both keys give false when there is no
            // entry.
            MatchAbstractPlayer matchPlayer = ArenaMatch.PLAYER_LOOKUP_TABLE.get(p.getUniqueId());
            if (params.equals("player_inmatch")) {
                return String.valueOf(matchPlayer != null && matchPlayer.isTeamPlayer());
            } else {
                return String.valueOf(matchPlayer != null && matchPlayer.isGuestPlayer());
            }
        } else if (params.equals("player_inparty")) {
            // Membership is read from the static table mapping player ids to parties.
            PartyImpl party = PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.get(p.getUniqueId());
            return String.valueOf(party != null);
        }

        // Used here only by the two rejecting flags; onRequestStats fetches player data again on
        // its own.
        PlayerData data = Duels.getPlayersManager().getPlayerIfCached(p, true);

        // startsWith, so any text after the key is still accepted. The answer is N/A when the
        // player's data is not cached.
        if (params.startsWith("rejecting_duel_requests")) {
            if (data == null) return "N/A";
            return String.valueOf(data.getPlayerHolder().isRejectingDuelsRequest());
        } else if (params.startsWith("rejecting_party_requests")) {
            if (data == null) return "N/A";
            return String.valueOf(data.getPlayerHolder().isRejectingPartyRequest());
        } else if (params.startsWith("party_")) {
            PartyImpl party = PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.get(p.getUniqueId());
            if (party == null) {
                return "N/A";
            }

            if (params.equals("party_leader")) {
                // The leader is looked up among the party's participants by the leader's id, and
                // the answer is N/A if that lookup finds nobody.
                Participant leader = party.getParticipant(party.getLeaderUniqueId());
                return leader != null ? leader.getName() : "N/A";
            } else if (params.equals("party_limit")) {
                return String.valueOf(party.getMaximumSlots());
            } else if (params.equals("party_size")) {
                return String.valueOf(party.getMembers().size());
            }
        }

        // Each remaining handler returns null for keys outside its own family, so the order only
        // decides who answers first: stats, then nametags, then live match values.
        String result = onRequestStats(p, params);
        if (result != null) {
            return result;
        }

        result = onRequestNametags(p, params);
        if (result != null) {
            return result;
        }

        result = onRequestMatchStats(p, params);
        if (result != null) {
            return result;
        }

        return null;
    }

    /**
     * Renders a mode's display name with colour codes translated, or N/A when the mode lookup
     * returned null.
     */
    private static String modeDisplayName(com.norsavo.phoenixduels.managers.modes.Mode mode) {
        return mode != null
                ? Utilities.getNMSFactory().translateColorCodes(mode.getDisplayName())
                : "N/A";
    }

    /**
     * Answers match_ keys and duel_time_left for a player who is online and playing as a team
     * player. Any other state gives N/A, even for match_ keys this method would not otherwise
     * recognise. Expects the lowercased key.
     */
    public String onRequestMatchStats(OfflinePlayer player, String identifier) {
        if (!identifier.startsWith("match_") && !identifier.equals("duel_time_left")) {
            return null;
        }

        Player p = player.getPlayer();
        // An online Player object is required because the match looks up its team player by Player
        // rather than by id.
        MatchAbstractPlayer matchPlayer = p == null ? null : ArenaMatch.PLAYER_LOOKUP_TABLE.get(player.getUniqueId());
        if (matchPlayer == null || !matchPlayer.isTeamPlayer()) {
            return "N/A";
        }

        MatchTeamPlayer teamPlayer = matchPlayer.getMatch().getTeamPlayer(p);
        if (teamPlayer == null) {
            return "N/A";
        }

        if (identifier.equals("duel_time_left")) {
            return TimeUtil.formatSeconds(matchPlayer.getMatch().getSecondsLeft());
        } else if (identifier.equals("match_kills")) {
            return String.valueOf(teamPlayer.getKills());
        } else if (identifier.equals("match_deaths")) {
            return String.valueOf(teamPlayer.getDeaths());
        } else if (identifier.equals("match_team_kills")) {
            // Team kills come from the team itself, while enemy kills and both round scores are
            // asked of the match relative to the player's team.
            return String.valueOf(teamPlayer.getTeam().getKills());
        } else if (identifier.equals("match_enemy_kills")) {
            return String.valueOf(matchPlayer.getMatch().getEnemyKills(teamPlayer.getTeam()));
        } else if (identifier.equals("match_team_rounds")) {
            return String.valueOf(matchPlayer.getMatch().getRoundsScore(teamPlayer.getTeam()));
        } else if (identifier.equals("match_enemy_rounds")) {
            return String.valueOf(matchPlayer.getMatch().getEnemyRoundsScore(teamPlayer.getTeam()));
        } else {
            // Indexed keys follow match_team<N><suffix>, with N counted from 1 in the match's team
            // list. For match_team2_rounds the suffix is _rounds, the index text is 2, and the
            // round score of teams.get(1) is returned.
            String prefix = "match_team";
            String kills = "_kills";
            String rounds = "_rounds";
            String color = "_color";

            String suffix = null;
            if (identifier.endsWith(kills)) {
                suffix = kills;
            } else if (identifier.endsWith(rounds)) {
                suffix = rounds;
            } else if (identifier.endsWith(color)) {
                suffix = color;
            }

            // The length check rejects an empty index. For match_team_kills the length 16 equals
            // 10 plus 6, so it returns null here, although that exact key is answered earlier.
            if (!identifier.startsWith(prefix) || suffix == null || identifier.length() <= prefix.length() + suffix.length()) {
                return null;
            }

            String indexPart = identifier.substring(prefix.length(), identifier.length() - suffix.length());
            try {
                // Non-numeric index text ends in the catch and yields null. A number outside 1 to
                // the team count, such as 0 or 3 in a two-team match, yields N/A.
                int teamIndex = Integer.parseInt(indexPart);
                ArenaMatch match = matchPlayer.getMatch();
                List<MatchTeam> teams = match.getTeams();
                if (teamIndex < 1 || teamIndex > teams.size()) {
                    return "N/A";
                }

                MatchTeam indexedTeam = teams.get(teamIndex - 1);
                if (suffix.equals(kills)) {
                    return String.valueOf(indexedTeam.getKills());
                } else if (suffix.equals(rounds)) {
                    return String.valueOf(match.getRoundsScore(indexedTeam));
                }

                // Only the _color suffix reaches this point; it returns the team's chat colour
                // code as a string.
                return indexedTeam.getColor().getChatColor().toString();
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /**
     * Builds nametag parts for a player in a match. An empty string, not N/A, is returned whenever
     * the player is offline, is not a team player or has no team player entry, so the part renders
     * as nothing.
     */
    public String onRequestNametags(OfflinePlayer player, String identifier) {
        // nametag_color and nametag_letter must be tested before the bare nametag prefix, which
        // also matches both of them.
        if (identifier.startsWith("nametag_color")) {
            MatchAbstractPlayer matchPlayer = ArenaMatch.PLAYER_LOOKUP_TABLE.get(player.getUniqueId());
            Player p = player.getPlayer();
            if (matchPlayer != null && p != null && matchPlayer.isTeamPlayer()) {
                MatchTeamPlayer team = matchPlayer.getMatch().getTeamPlayer(p);
                if (team != null) {
                    return team.getTeamColor().getChatColor().toString();
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else if (identifier.startsWith("nametag_letter")) {
            MatchAbstractPlayer matchPlayer = ArenaMatch.PLAYER_LOOKUP_TABLE.get(player.getUniqueId());
            Player p = player.getPlayer();
            if (matchPlayer != null && p != null && matchPlayer.isTeamPlayer()) {
                MatchTeamPlayer team = matchPlayer.getMatch().getTeamPlayer(p);
                if (team != null) {
                    // The first letter of the team colour's name, upper-cased.
                    return team.getTeamColor().getFirstLetter().toUpperCase();
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else if (identifier.startsWith("nametag")) {
            MatchAbstractPlayer matchPlayer = ArenaMatch.PLAYER_LOOKUP_TABLE.get(player.getUniqueId());
            Player p = player.getPlayer();
            if (matchPlayer != null && p != null && matchPlayer.isTeamPlayer()) {
                MatchTeamPlayer team = matchPlayer.getMatch().getTeamPlayer(p);
                if (team != null) {
                    // The team's display name with colour codes translated.
                    return Utilities.getNMSFactory().translateColorCodes(team.getTeam().getDisplayName());
                } else {
                    return "";
                }
            } else {
                return "";
            }
        }

        return null;
    }

    /**
     * Adds total wins from the unranked, ranked and challenge stats that are loaded, skipping
     * types with no record, and answers N/A only if none of the three is loaded. Example: 5
     * unranked wins, ranked not loaded and 2 challenge wins give 7. A long is used for the running
     * sum.
     */
    private String getCombinedWins(OfflinePlayer player) {
        boolean anyStatsLoaded = false;
        long wins = 0L;
        for (com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType type : new com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType[]{
                com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.UNRANKED,
                com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.RANKED,
                com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.CHALLENGE
        }) {
            com.norsavo.phoenixduels.managers.stats.PlayerStats stats = Duels.getStatsManager().getPlayerStatsOrNull(player.getUniqueId(), type);
            if (stats != null) {
                anyStatsLoaded = true;
                wins += stats.getTotalWins();
            }
        }

        return anyStatsLoaded ? String.valueOf(wins) : "N/A";
    }

    /**
     * Answers keys beginning with challenge, unranked or ranked, plus total_wins. Each family
     * reads its own stats record, and a missing record gives N/A, while streaks come from the
     * player holder. A family key that matches no branch falls through to the final null.
     */
    public String onRequestStats(OfflinePlayer player, String identifier) {
        boolean challengeWordPresent = identifier.startsWith("challenge");
        boolean unrankedWordPresent = identifier.startsWith("unranked");
        boolean rankedWordPresent = identifier.startsWith("ranked");
        boolean combinedWinsRequested = identifier.equals("total_wins");

        if (!challengeWordPresent && !unrankedWordPresent && !rankedWordPresent && !combinedWinsRequested) {
            return null;
        }

        // Cached player data is required for every key here, including the ones served only from
        // the stats manager.
        PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, true);
        if (data == null) {
            return "N/A";
        }

        if (combinedWinsRequested) {
            return getCombinedWins(player);
        }

        if (challengeWordPresent) {
            com.norsavo.phoenixduels.managers.stats.PlayerStats challengeStats = Duels.getStatsManager().getPlayerStatsOrNull(player.getUniqueId(), com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.CHALLENGE);
            if (identifier.endsWith("total_kills")) {
                return challengeStats == null ? "N/A" : String.valueOf(challengeStats.getTotalKills());
            } else if (identifier.endsWith("total_deaths")) {
                return challengeStats == null ? "N/A" : String.valueOf(challengeStats.getTotalDeaths());
            } else if (identifier.endsWith("kd_ratio")) {
                if (challengeStats == null) {
                    return "N/A";
                }

                // Zero kills or zero deaths give 0 instead of a division. 10 kills and 4 deaths
                // give 2.5, while 5 kills and 0 deaths give 0. The result is formatted by
                // Constants.DECIMAL_FORMAT.
                double kd = challengeStats.getTotalKills() == 0 || challengeStats.getTotalDeaths() == 0 ? 0D : ((double) challengeStats.getTotalKills()) / ((double) challengeStats.getTotalDeaths());
                return Constants.DECIMAL_FORMAT.format(kd);
            } else if (identifier.endsWith("total_wins")) {
                return challengeStats == null ? "N/A" : String.valueOf(challengeStats.getTotalWins());
            } else if (identifier.endsWith("total_losses")) {
                return challengeStats == null ? "N/A" : String.valueOf(challengeStats.getTotalLosses());
            } else if (identifier.endsWith("total_draws")) {
                return challengeStats == null ? "N/A" : String.valueOf(challengeStats.getTotalDraws());
            } else if (identifier.endsWith("kill_streak")) {
                // Streaks are read per match type from the player holder rather than the stats
                // record, so they need only cached player data.
                return String.valueOf(data.getPlayerHolder().getKillStreak(com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.CHALLENGE));
            } else if (identifier.endsWith("death_streak")) {
                return String.valueOf(data.getPlayerHolder().getDeathStreak(com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.CHALLENGE));
            } else if (identifier.endsWith("win_streak")) {
                return String.valueOf(data.getPlayerHolder().getWinStreak(com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.CHALLENGE));
            } else if (identifier.endsWith("lost_streak")) {
                return String.valueOf(data.getPlayerHolder().getLostStreak(com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.CHALLENGE));
            } else if (identifier.endsWith("players_queueing")) {
                int playerCount = 0;
                for (java.util.Map.Entry<QueueOptions, QueueMatchmaker<? extends ProfileQueueData>> entry : Duels.getMatchsManager().getQueues().entrySet()) {
                    if (entry.getKey().getProfileType() == com.norsavo.phoenixduels.api.profiles.ProfileType.CHALLENGE) {
                        playerCount += entry.getValue().countQueuedPlayers();
                    }
                }

                return String.valueOf(playerCount);
            } else if (identifier.startsWith("challenge_players_queueing")) {
                // The mode id is the text after players_queueing_, and an unknown mode gives N/A.
                // Otherwise only challenge queues whose mode id matches, ignoring case, are
                // summed.
                String modeId = identifier.substring(identifier.indexOf("players_queueing_") + "players_queueing_".length());
                if (Duels.getModesManager().getModeOrNull(modeId) == null) {
                    return "N/A";
                }

                int playerCount = 0;
                for (java.util.Map.Entry<QueueOptions, QueueMatchmaker<? extends ProfileQueueData>> entry : Duels.getMatchsManager().getQueues().entrySet()) {
                    if (entry.getKey().getProfileType() == com.norsavo.phoenixduels.api.profiles.ProfileType.CHALLENGE
                            && modeId.equalsIgnoreCase(entry.getKey().getModeId())) {
                        playerCount += entry.getValue().countQueuedPlayers();
                    }
                }

                return String.valueOf(playerCount);
            }
        }

        // Same layout as the challenge block, applied to unranked stats, streaks and queues.
        if (unrankedWordPresent) {
            com.norsavo.phoenixduels.managers.stats.PlayerStats unrankedStats = Duels.getStatsManager().getPlayerStatsOrNull(player.getUniqueId(), com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.UNRANKED);
            if (identifier.endsWith("total_kills")) {
                return unrankedStats == null ? "N/A" : String.valueOf(unrankedStats.getTotalKills());
            } else if (identifier.endsWith("total_deaths")) {
                return unrankedStats == null ? "N/A" : String.valueOf(unrankedStats.getTotalDeaths());
            } else if (identifier.endsWith("kd_ratio")) {
                if (unrankedStats == null) {
                    return "N/A";
                }

                double kd = unrankedStats.getTotalKills() == 0 || unrankedStats.getTotalDeaths() == 0 ? 0D : ((double) unrankedStats.getTotalKills()) / ((double) unrankedStats.getTotalDeaths());
                return Constants.DECIMAL_FORMAT.format(kd);
            } else if (identifier.endsWith("total_wins")) {
                return unrankedStats == null ? "N/A" : String.valueOf(unrankedStats.getTotalWins());
            } else if (identifier.endsWith("total_losses")) {
                return unrankedStats == null ? "N/A" : String.valueOf(unrankedStats.getTotalLosses());
            } else if (identifier.endsWith("total_draws")) {
                return unrankedStats == null ? "N/A" : String.valueOf(unrankedStats.getTotalDraws());
            } else if (identifier.endsWith("kill_streak")) {
                return String.valueOf(data.getPlayerHolder().getKillStreak(com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.UNRANKED));
            } else if (identifier.endsWith("death_streak")) {
                return String.valueOf(data.getPlayerHolder().getDeathStreak(com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.UNRANKED));
            } else if (identifier.endsWith("win_streak")) {
                return String.valueOf(data.getPlayerHolder().getWinStreak(com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.UNRANKED));
            } else if (identifier.endsWith("lost_streak")) {
                return String.valueOf(data.getPlayerHolder().getLostStreak(com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.UNRANKED));
            } else if (identifier.endsWith("players_queueing")) {
                int playerCount = 0;
                for (java.util.Map.Entry<QueueOptions, QueueMatchmaker<? extends ProfileQueueData>> entry : Duels.getMatchsManager().getQueues().entrySet()) {
                    if (entry.getKey().getProfileType() == com.norsavo.phoenixduels.api.profiles.ProfileType.UNRANKED) {
                        playerCount += entry.getValue().countQueuedPlayers();
                    }
                }

                return String.valueOf(playerCount);
            } else if (identifier.startsWith("unranked_players_queueing")) {
                String modeId = identifier.substring(identifier.indexOf("players_queueing_") + "players_queueing_".length());
                if (Duels.getModesManager().getModeOrNull(modeId) == null) {
                    return "N/A";
                }

                int playerCount = 0;
                for (java.util.Map.Entry<QueueOptions, QueueMatchmaker<? extends ProfileQueueData>> entry : Duels.getMatchsManager().getQueues().entrySet()) {
                    if (entry.getKey().getProfileType() == com.norsavo.phoenixduels.api.profiles.ProfileType.UNRANKED
                            && modeId.equalsIgnoreCase(entry.getKey().getModeId())) {
                        playerCount += entry.getValue().countQueuedPlayers();
                    }
                }

                return String.valueOf(playerCount);
            }
        }

        // Same layout as the other two families, with per-mode and global elo added.
        if (rankedWordPresent) {
            com.norsavo.phoenixduels.managers.stats.PlayerStats rankedStats = Duels.getStatsManager().getPlayerStatsOrNull(player.getUniqueId(), com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.RANKED);
            if (identifier.endsWith("total_kills")) {
                return rankedStats == null ? "N/A" : String.valueOf(rankedStats.getTotalKills());
            } else if (identifier.endsWith("total_deaths")) {
                return rankedStats == null ? "N/A" : String.valueOf(rankedStats.getTotalDeaths());
            } else if (identifier.endsWith("kd_ratio")) {
                if (rankedStats == null) {
                    return "N/A";
                }

                double kd = rankedStats.getTotalKills() == 0 || rankedStats.getTotalDeaths() == 0 ? 0D : ((double) rankedStats.getTotalKills()) / ((double) rankedStats.getTotalDeaths());
                return Constants.DECIMAL_FORMAT.format(kd);
            } else if (identifier.endsWith("total_wins")) {
                return rankedStats == null ? "N/A" : String.valueOf(rankedStats.getTotalWins());
            } else if (identifier.endsWith("total_losses")) {
                return rankedStats == null ? "N/A" : String.valueOf(rankedStats.getTotalLosses());
            } else if (identifier.endsWith("total_draws")) {
                return rankedStats == null ? "N/A" : String.valueOf(rankedStats.getTotalDraws());
            } else if (identifier.endsWith("kill_streak")) {
                return String.valueOf(data.getPlayerHolder().getKillStreak(com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.RANKED));
            } else if (identifier.endsWith("death_streak")) {
                return String.valueOf(data.getPlayerHolder().getDeathStreak(com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.RANKED));
            } else if (identifier.endsWith("win_streak")) {
                return String.valueOf(data.getPlayerHolder().getWinStreak(com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.RANKED));
            } else if (identifier.endsWith("lost_streak")) {
                return String.valueOf(data.getPlayerHolder().getLostStreak(com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.RANKED));
            } else if (identifier.endsWith("_elo")) {
                String prefix = "ranked_";
                int startIndex = identifier.indexOf(prefix);
                if (startIndex != -1) {
                    startIndex += prefix.length();
                    String modeId = startIndex >= identifier.length() - "_elo".length()
                            ? "global"
                            : identifier.substring(startIndex, identifier.length() - "_elo".length());

                    if (modeId.equals("global")) {
                        // The global figure is computed from all of the player's ranking scores by
                        // a GlobalRatingCalculator built on the modes manager.
                        int globalElo = new GlobalRatingCalculator(Duels.getModesManager())
                                .calculate(data.getRankingScores());
                        return String.valueOf(globalElo);
                    }

                    if (Duels.getModesManager().getModeOrNull(modeId) == null) {
                        return "N/A";
                    }

                    // A player with no stored score for the mode is shown the elo ranking's
                    // default rating.
                    int defaultScore = Duels.getEloRanking().getDefaultRating();
                    int score = data.getRankingScore(modeId, defaultScore);
                    return String.valueOf(score);
                }
            } else if (identifier.endsWith("players_queueing")) {
                int playerCount = 0;
                for (java.util.Map.Entry<QueueOptions, QueueMatchmaker<? extends ProfileQueueData>> entry : Duels.getMatchsManager().getQueues().entrySet()) {
                    if (entry.getKey().getProfileType() == com.norsavo.phoenixduels.api.profiles.ProfileType.RANKED) {
                        playerCount += entry.getValue().countQueuedPlayers();
                    }
                }

                return String.valueOf(playerCount);
            } else if (identifier.startsWith("ranked_players_queueing")) {
                String modeId = identifier.substring(identifier.indexOf("players_queueing_") + "players_queueing_".length());
                if (Duels.getModesManager().getModeOrNull(modeId) == null) {
                    return "N/A";
                }

                int playerCount = 0;
                for (java.util.Map.Entry<QueueOptions, QueueMatchmaker<? extends ProfileQueueData>> entry : Duels.getMatchsManager().getQueues().entrySet()) {
                    if (entry.getKey().getProfileType() == com.norsavo.phoenixduels.api.profiles.ProfileType.RANKED
                            && modeId.equalsIgnoreCase(entry.getKey().getModeId())) {
                        playerCount += entry.getValue().countQueuedPlayers();
                    }
                }

                return String.valueOf(playerCount);
            }
        }

        return null;
    }

    /**
     * Counts connected team players in matches of one profile type. <type>_players_playing covers
     * all modes and <type>_players_playing_<mode> covers one mode. Returns null for any other key
     * so onRequest moves on.
     */
    private String handlePlayingCountRequest(String params) {
        com.norsavo.phoenixduels.api.profiles.ProfileType profileType;
        if (params.startsWith("ranked_players_playing")) {
            profileType = com.norsavo.phoenixduels.api.profiles.ProfileType.RANKED;
        } else if (params.startsWith("unranked_players_playing")) {
            profileType = com.norsavo.phoenixduels.api.profiles.ProfileType.UNRANKED;
        } else if (params.startsWith("challenge_players_playing")) {
            profileType = com.norsavo.phoenixduels.api.profiles.ProfileType.CHALLENGE;
        } else {
            return null;
        }

        // The prefix is rebuilt from the enum name, which is the same word as the key's leading
        // word, so RANKED gives ranked_players_playing.
        String prefix = profileType.name().toLowerCase() + "_players_playing";
        String modeId = null;
        if (!params.equals(prefix)) {
            // A key that starts with the prefix but continues without an underscore is not a
            // playing count and is left for later handlers.
            if (!params.startsWith(prefix + "_")) {
                return null;
            }

            modeId = params.substring(prefix.length() + 1);
            if (Duels.getModesManager().getModeOrNull(modeId) == null) {
                return "N/A";
            }
        }

        int playerCount = 0;
        // Walks every active match and filters by profile type and, when given, by mode identifier
        // ignoring case.
        for (ArenaMatch match : Duels.getMatchsManager().getMatchs().values()) {
            if (match.getSettings().getProfileType() != profileType) {
                continue;
            }

            if (modeId != null && !modeId.equalsIgnoreCase(match.getMode().getIdentifier())) {
                continue;
            }

            playerCount += match.getTeamsConnectedPlayers().size();
        }

        return String.valueOf(playerCount);
    }




    /**
     * Parses keys shaped [period_]type_[mode_]metric_rank[_value] after splitting on underscores.
     * The period is all, daily, weekly or monthly and defaults to all. The type is unranked,
     * ranked or challenge, and elo is accepted as a metric only in keys without a period. Returns
     * null unless a rank is present.
     */
    private String handleLeaderboardRequest(OfflinePlayer player, String params) {
        String[] parts = params.split("_");
        if (parts.length < 2) return null;

        int arg = 0;
        String period = "all";
        String type;
        String modeId = null;
        String metric;
        int rank = -1;
        String returnType = "name";

        // Example: weekly_ranked_sumo_totalwins_3 splits into five parts. If sumo is a known mode
        // it becomes the mode id, the rank is 3, and with no sixth part the entry's name is
        // requested.
        if (parts[0].equalsIgnoreCase("all") || parts[0].equalsIgnoreCase("daily") || parts[0].equalsIgnoreCase("weekly") || parts[0].equalsIgnoreCase("monthly")) {
            period = parts[arg++];

            type = parts[arg++];
            if (!type.equalsIgnoreCase("unranked") && !type.equalsIgnoreCase("ranked")
                    && !type.equalsIgnoreCase("challenge")) {
                return null;
            }

            // A word becomes the mode id only if the modes manager lists it; otherwise that same
            // word is read as the metric.
            if (Duels.getModesManager().getModesIdentifier().contains(parts[arg].toLowerCase())) {
                modeId = parts[arg++];
            }

            metric = parts[arg++];
            switch (metric) {
                case "totalkills":
                case "totaldeaths":
                case "totalwins":
                case "totallosses":
                case "totaldraws":
                case "kdratio":
                    // The part counts assume fixed positions. With a period, a rank exists once
                    // there are more than three parts (four with a mode), and a value flag once
                    // there are more than four (five with a mode).
                    if (parts.length > (modeId == null ? 3 : 4)) {
                        try {
                            rank = Integer.parseInt(parts[arg++]);
                        } catch (NumberFormatException e) {
                            return null;
                        }

                        // Any word other than value in the last position keeps the name return
                        // type.
                        if (parts.length > (modeId == null ? 4 : 5) && parts[arg++].equals("value")) {
                            returnType = "value";
                        }
                    } else {
                        // Without a rank the return type becomes value, but the rank stays -1, so
                        // the check after parsing still returns null.
                        returnType = "value";
                    }
                    break;

                default:
                    // Unknown metric
                    return null;
            }
        } else {
            // Example: ranked_elo_1 gives type ranked, metric elo and rank 1, returning the name
            // at rank 1, and ranked_elo_1_value returns that entry's value. ranked_elo has no rank
            // and yields null, so the stats handler answers it later.
            type = parts[arg++];
            if (!type.equalsIgnoreCase("unranked") && !type.equalsIgnoreCase("ranked")
                    && !type.equalsIgnoreCase("challenge")) {
                // Unknown match type
                return null;
            }

            if (Duels.getModesManager().getModesIdentifier().contains(parts[arg].toLowerCase())) {
                modeId = parts[arg++];
            }

            metric = parts[arg++];
            switch (metric) {
                case "elo":
                case "totalkills":
                case "totaldeaths":
                case "totalwins":
                case "totallosses":
                case "totaldraws":
                case "kdratio":
                    // Same thresholds as the period form, each one lower because no period word
                    // comes first.
                    if (parts.length > (modeId == null ? 2 : 3)) {
                        try {
                            rank = Integer.parseInt(parts[arg++]);
                        } catch (NumberFormatException e) {
                            return null;
                        }

                        if (parts.length > (modeId == null ? 3 : 4) && parts[arg++].equals("value")) {
                            returnType = "value";
                        }
                    } else {
                        returnType = "value";
                    }
                    break;

                default:
                    // Unknown metric
                    return null;
            }
        }

        // A key without a parsed rank is not treated as a leaderboard lookup and continues down
        // the chain.
        if (rank == -1) {
            return null;
        }

        // Words become enums by upper-casing, so weekly gives Period.WEEKLY and totalwins gives
        // Metric.TOTALWINS. The type word passes through ProfileType before MatchType.from.
        return getRankedData(
                player,
                StatsManager.Period.valueOf(period.toUpperCase()),
                com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType.from(ProfileType.valueOf(type.toUpperCase())),
                modeId,
                StatsManager.Metric.valueOf(metric.toUpperCase()),
                rank,
                returnType
        );
    }

    /**
     * Forwards every parsed field, with returnType either name or value, and returns whatever
     * string the stats manager produces.
     */
    private String getRankedData(OfflinePlayer requester, StatsManager.Period period, com.norsavo.phoenixduels.managers.stats.PlayerStats.MatchType matchType, @Nullable String modeId, StatsManager.Metric metric, int rank, String returnType) {
        return Duels.getStatsManager().fetchLeaderboardData(requester, period, matchType, modeId, metric, rank, returnType);
    }
}
