/*
 * Runs the countdown before each round of an arena match. start() resets arena state, regenerates
 * the arena and unvanishes players on round one, and teleports everyone in. It then reinstalls
 * loadouts, snapshots kit layouts, and freezes fighters in adventure mode behind cages with
 * match-only visibility. tick() then compares the inherited deltaTicking against the mode's delay,
 * and can also end early through sneak-to-ready. startRoundNow() saves rearranged layouts, frees
 * players and changes state to ROUND_IN_PROGRESS. The two collections below are filled in
 * start()/tick() and read by startRoundNow().
 */
package com.norsavo.phoenixduels.managers.matchs.match.phases;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.handler.MatchNametagHandler;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.players.layouts.CountdownKitLayoutCapture;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.sdk.hooks.vanish.VanishHook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class RoundStartMatchPhase extends AbstractMatchPhase {

    /**
     * A player who sneaks once stays counted for the rest of this phase, even after standing up,
     * because nothing in this class removes entries.
     */
    private final Set<UUID> sneakedPlayers = new HashSet<>();
    /**
     * Keyed by player UUID and filled during start(). Players whose capture came back null have no
     * entry. Emptied once the round begins.
     */
    private final Map<UUID, CountdownKitLayoutCapture> layoutCaptures = new HashMap<>();

    public RoundStartMatchPhase(ArenaMatch match, MatchState oldState) {
        super(match, oldState);
    }

    @Override
    public MatchState getState() {
        return MatchState.ROUND_START;
    }

    @Override
    public void start() {
        // Reset on every round start, not just the first.
        match.setArenaAlreadyCleared(false);

        // Regenerate arena only before first round
        if (match.getCurrentRound() == 1) {
            if (match.isPreMatchRegeneration()) {
                match.regenArena();
            }
            // Force unvanish players if needed
            applyVanishHandling();
        }

        // On a teleport failure the exception message goes to players and the match stops. The
        // return means no loadouts, start time or cages are set up.
        try {
            match.teleportPlayersToArena();
        } catch (Exception e) {
            match.sendMessageToPlayers(e.getMessage());
            match.stop(true);
            return;
        }

        match.setStartMillis(System.currentTimeMillis());

        for (MatchTeamPlayer matchPlayer : getTeamsConnectedPlayers()) {
            // reinstall the loadout for this round
            getMatch().getMode().getLoadout().setup(matchPlayer, false);

            CountdownKitLayoutCapture capture = CountdownKitLayoutCapture.capture(getMatch().getMode(),
                    matchPlayer.getBukkit());
            if (capture != null) {
                layoutCaptures.put(matchPlayer.getUniqueId(), capture);
            }
        }

        prepareCustomTags();

        if (match.getCurrentRound() == 1) {
            sendMultiTeamInfo();
        }

        // Fighters are set up before guests are checked, so spectator hiding already covers the
        // current online list.
        setupPlayersInArena();
        teleportGuestsToSpawnLocation();

        match.getScoreboardHandler().refresh();
    }

    private void sendMultiTeamInfo() {
        // Only matches with three or more non-FFA teams get this message. For example, three teams
        // of two qualify, while a 2v2 does not.
        if (match.getSettings().isFFA() || match.getTeams().size() <= 2) return;

        String kitName = getKitDisplayName();
        int teamsCount = match.getTeams().size();
        int rounds = match.getRoundsToWin();

        for (MatchTeam team : match.getTeams()) {
            String teamDisplay = team.getColor().getChatColor() + team.getColor().getName() + " Team";
            for (MatchTeamPlayer p : team.getConnectedPlayers()) {
                Player bukkit = p.getBukkit();
                if (bukkit == null) continue;

                List<String> teammateNames = new ArrayList<>();
                for (MatchTeamPlayer t : team.getConnectedPlayers()) {
                    // Identity comparison leaves the receiving player out of their own teammate
                    // list.
                    if (t != p) teammateNames.add(t.getName());
                }
                // Teammates "A" and "B" give "A&7, &fB", and a solo team shows "&7-".
                String teammatesDisplay = teammateNames.isEmpty() ? "&7-" : String.join("&7, &f", teammateNames);

                Translations.send(bukkit, Translations.t("match.info.multi-team-details",
                        "%team%", teamDisplay,
                        "%teammates%", teammatesDisplay,
                        "%teams%", teamsCount,
                        "%kit%", kitName,
                        "%rounds%", rounds));
            }
        }
    }

    /**
     * Falls back to the inventory label when the mode is not a premade kit or its kit does not
     * resolve.
     */
    private String getKitDisplayName() {
        Mode mode = match.getMode();
        if (mode.isPremadeKitLoadout()) {
            Kit kit = ((PremadeKitLoadout) mode.getLoadout()).getResolvedKit();
            if (kit != null) return kit.getDisplayName();
        }
        return "&7Your Inventory";
    }

    private void teleportGuestsToSpawnLocation() {
        for (MatchAbstractPlayer connectedPlayer : match.getConnectedPlayers()) {
            if (!connectedPlayer.isGuestPlayer()) continue;

            Player bukkit = connectedPlayer.getBukkit();
            if (bukkit == null) continue;

            Location spawnLoc = connectedPlayer.getSpawnLocation();
            // A guest is teleported only when a spawn exists and they are still near the arena.
            // Otherwise they are removed through the normal leave handling.
            if (spawnLoc != null && isGuestNearArena(bukkit, spawnLoc)) {
                Duels.getScheduler().teleport(bukkit, spawnLoc);
            } else {
                match.handlePlayerLeave(bukkit, false);
            }
        }
    }

    /**
     * Different worlds fail at once. An arena region, if defined, decides by containment.
     * Otherwise the check is a squared distance of 90,000, which is a 300-block radius.
     */
    private boolean isGuestNearArena(Player player, Location arenaSpawn) {
        if (!player.getWorld().equals(arenaSpawn.getWorld())) return false;
        Region region = match.getArena().getUniversalRegion();
        if (region != null) return region.intersects(player.getLocation());
        return player.getLocation().distanceSquared(arenaSpawn) < 90_000;
    }

    private void prepareCustomTags() {
        // Skipped when no nametag handler is registered for this match.
        if (match.getHandlers().containsKey(MatchNametagHandler.class)) {
            ((MatchNametagHandler) match.getHandlers().get(MatchNametagHandler.class)).prepareCustomTags();
        }
    }

    private void applyVanishHandling() {
        if (!Duels.isVanishHookAvailable()) return;

        VanishHook hook = Duels.getVanishHook();
        for (MatchTeamPlayer matchPlayer : getTeamsConnectedPlayers()) {
            Player player = matchPlayer.getBukkit();
            if (player != null && hook.isVanished(player)) {
                // The back location is stored while the player is still vanished, before unvanish
                // changes their state.
                hook.trySetBackLocation(player); // Save back location before unvanishing
                hook.unvanish(player);
            }
        }
    }

    @Override
    public void tick() {
        // The timeout is checked before sneak-to-ready, so the round starts on time either way.
        // For example, a 10 s delay ends when deltaTicking reaches 200.
        if (deltaTicking >= match.getMode().getPreFightDelaySeconds() * 20) {
            startRoundNow();
            return;
        }

        //  Sneak To Ready Logic
        if (Duels.getConfiguration().isMatchSneakToReadyEnabled() && tickSneakToReady()) {
            startRoundNow();
            return;
        }

        // Normal Countdown Logic
        if (deltaTicking % 20 == 0) {
            boolean broadcastTime = false;
            int tickingLeft = match.getMode().getPreFightDelaySeconds() * 20 - deltaTicking;

            // With a 30 s delay, 30, 20 and 10 s remaining are announced, then 5 down to 1. With a
            // 7 s delay, only 5 down to 1 are announced.
            if (match.getMode().getPreFightDelaySeconds() >= 10 && tickingLeft % (10 * 20) == 0) {
                broadcastTime = true;
            } else if (tickingLeft <= 5 * 20) {
                broadcastTime = true;
            }

            if (broadcastTime) {
                float soundDiff = 0;
                String color = "§2";
                // tickingLeft is a multiple of 20 here, so the division is exact. For example, 60
                // ticks gives 3.
                int secondsLeft = (int) (tickingLeft / 20D);
                // Color and pitch offset rise as time runs out: 1 s is red at 0.2, 2 s gold, 3 s
                // yellow, and 4 to 5 s green at 0.05. Announcements above 5 s keep dark green with
                // no offset.
                if (tickingLeft <= 20) {
                    color = "§c";
                    soundDiff = 0.2f;
                } else if (tickingLeft <= 2 * 20) {
                    color = "§6";
                    soundDiff = 0.15f;
                } else if (tickingLeft <= 3 * 20) {
                    color = "§e";
                    soundDiff = 0.1f;
                } else if (tickingLeft <= 5 * 20) {
                    color = "§a";
                    soundDiff = 0.05f;
                }

                // Each translation returns lines, and only the first line is used for the title
                // and subtitle.
                sendTitleToPlayers(Translations.t("countdown.title", "%color%", color, "%countdown%", secondsLeft)[0], Translations.t("countdown.subtitle", "%color%", color, "%countdown%", secondsLeft)[0], 0, 20, 10);
                sendMessageToPlayers(Translations.t("game-starts", "%time%", secondsLeft));
                SoundRegistry.produceSound(SoundRegistry.SoundType.COUNTDOWN_TICK, 0, getTeamsBukkitPlayers(), soundDiff);
            }
        }
    }

    private void startRoundNow() {
        // Layouts are saved first, while the capture map still holds the countdown snapshots.
        saveRearrangedKitLayouts();

        for (MatchTeamPlayer matchPlayer : getTeamsConnectedPlayers()) {
            matchPlayer.destroyCage();
            // The countdown used adventure mode, and survival now allows normal combat.
            matchPlayer.getBukkit().setGameMode(GameMode.SURVIVAL);
        }
        sendTitleToPlayers(Translations.t("match.go.title")[0], Translations.t("match.go.subtitle")[0], 0, 15, 10);
        // Multi-round matches announce a round start, and single-round matches announce a match
        // start.
        if (match.getRoundsToWin() > 1) {
            sendMessageToPlayers(Translations.t("round-started"));
        } else {
            sendMessageToPlayers(Translations.t("match-started"));
        }
        SoundRegistry.produceSound(SoundRegistry.SoundType.COUNTDOWN_GO, 0, getTeamsBukkitPlayers());
        SoundRegistry.produceSound(SoundRegistry.SoundType.START, 5, getTeamsBukkitPlayers());
        changeState(MatchState.ROUND_IN_PROGRESS);
    }

    private void saveRearrangedKitLayouts() {
        // Returns early when no player produced a capture.
        if (layoutCaptures.isEmpty()) return;

        for (MatchTeamPlayer matchPlayer : getTeamsConnectedPlayers()) {
            CountdownKitLayoutCapture capture = layoutCaptures.get(matchPlayer.getUniqueId());
            Player bukkit = matchPlayer.getBukkit();
            if (capture == null || bukkit == null) continue;

            // The save runs through the scheduler for each player's own context. The map is
            // cleared afterwards, so each capture is used at most once.
            Duels.getScheduler().execute(bukkit, () -> capture.saveIfRearranged(bukkit));
        }
        layoutCaptures.clear();
    }

    /**
     * Tick the sneak to ready state.
     *
     * @return true if all players sneaked
     */
    private boolean tickSneakToReady() {
        Set<MatchTeamPlayer> players = getTeamsConnectedPlayers();
        // An empty roster never counts as ready, so an empty match cannot auto-start through
        // sneaking.
        if (players.isEmpty()) return false;

        // Check if players are sneaking
        for (MatchTeamPlayer matchPlayer : players) {
            Player bukkitPlayer = matchPlayer.getBukkit();
            if (bukkitPlayer != null && bukkitPlayer.isSneaking()) {
                sneakedPlayers.add(matchPlayer.getUniqueId());
            }
        }

        // The action bar shows how many players have sneaked out of the current connected count.
        sendActionBarToPlayers(Translations.t("sneak-to-ready",
                "%amount%", sneakedPlayers.size(),
                "%max_amount%", players.size())[0]);

        // Return true if all players sneaked
        for (MatchTeamPlayer matchPlayer : players) {
            // Any connected player missing from the set keeps the countdown running.
            if (!sneakedPlayers.contains(matchPlayer.getUniqueId())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Nothing to release here, since captures are already cleared when the round begins.
     */
    @Override
    public void stop() {
    }

    public void setupPlayersInArena() {
        // set players in adventure mode
        List<Player> inMatch = new ArrayList<>();

        for (MatchTeam matchTeam : match.getTeams()) {
            for (MatchTeamPlayer matchPlayer : matchTeam.getConnectedPlayers()) {
                Player player = matchPlayer.getBukkit();

                // Players are reset to full health and food and put in adventure mode until
                // startRoundNow switches them to survival.
                player.setGameMode(GameMode.ADVENTURE);
                player.setHealth(player.getMaxHealth());
                player.setSaturation(20);
                player.setFoodLevel(20);
                player.setFireTicks(0);
                player.setItemInUseTicks(0);

                // Cages are built only for team matches. FFA players stand free.
                if (!match.getSettings().isFFA()) {
                    matchPlayer.createCage();
                }

                inMatch.add(player);
            }
        }

        // Every online player who is not part of this match is hidden from each fighter.
        for (Player otherPlayer : Bukkit.getOnlinePlayers()) {
            if (!match.getPlayersUniqueId().contains(otherPlayer.getUniqueId())) {
                for (Player pInMatch : inMatch) {
                    if (!pInMatch.equals(otherPlayer)) {
                        pInMatch.hidePlayer(PhoenixDuels.getInstance().getOriginal(), otherPlayer);
                    }
                }
            }
        }

        // show only the players in the match
        for (Player p : getTeamsBukkitPlayers()) {
            // Five ticks later, each fighter first hides, then re-shows the others. Players in
            // ghost mode are not re-shown, so they stay hidden.
            Duels.getScheduler().runSync(p,() -> {
                for (Player otherPlayer : getTeamsBukkitPlayers()) {
                    if (p != otherPlayer) {
                        p.hidePlayer(PhoenixDuels.getInstance().getOriginal(), otherPlayer);
                        // Players in ghost mode stay hidden
                        if (!Duels.getGhostHandler().isGhost(otherPlayer)) p.showPlayer(PhoenixDuels.getInstance().getOriginal(), otherPlayer);
                    }
                }
            }, 5); // run 5 ticks later
        }

        // Mode start commands run for team players on each call when the mode defines any.
        if (!match.getMode().getStartCommands().isEmpty()) {
            executeCommands(getTeamsPlayers(), match.getMode().getStartCommands());
        }
    }
}
