/*
 * Ends a match in one pass inside start; tick and stop do nothing. Non-spectator components are
 * destroyed first, then online players are restored. After that come nametag closing, the
 * spectator handler's destruction and visibility of outside players, followed by clearing titles,
 * disposing rule listeners and settling refunds and item bets. Arena regeneration and end commands
 * follow only for started matches with a positive max rounds score. The match is then stopped, and
 * MatchEndEvent fires only if it had started.
 */
package com.norsavo.phoenixduels.managers.matchs.match.phases;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.events.MatchEndEvent;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.handler.LostItemsHandler;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.ItemDistribution;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.handler.MatchSpectatorHandler;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHook;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHookProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class FinishedMatchPhase extends AbstractMatchPhase {

    public FinishedMatchPhase(ArenaMatch match, MatchState oldState) {
        super(match, oldState);
    }

    @Override
    public MatchState getState() {
        return MatchState.FINISHED;
    }

    @Override
    public void start() {
        final MatchSpectatorHandler spectatorHandler = match.getSpectatorHandler();

        // The spectator handler is skipped here and destroyed later, after every player has been
        // restored and nametags are closed.
        for (MatchComponentHandler handler : match.getHandlers().values()) {
            if (handler == spectatorHandler) {
                continue;
            }

            handler.destroy();
        }

        // This snapshot of connected players is also the set passed to MatchEndEvent.
        final Set<MatchAbstractPlayer> connectedPlayers = getConnectedPlayers();
        final Set<UUID> uniqueIds = new HashSet<>();
        final List<Player> connectedBukkitPlayers = new ArrayList<>();
        for (MatchAbstractPlayer player : connectedPlayers) {
            final Player bukkit = player.getBukkit();
            // Players without an online entity are not restored, and they are left out of the
            // visibility pass.
            if (bukkit == null)
                continue;

            if (player.isTeamPlayer()) {
                player.asTeamPlayer().destroyCage();
                // The final recap is captured only on the premium edition, and only before the
                // player's state is restored.
                if (Duels.getEdition() == Edition.PREMIUM)
                    match.captureFinalRecap(player.asTeamPlayer(), bukkit);
            }

            // Runs for every online connected player, team member or not.
            player.restoreState();
            connectedBukkitPlayers.add(bukkit);
            uniqueIds.add(player.getUniqueId());
        }

        Duels.getNametagHandler().closeMatch(match);

        if (spectatorHandler != null) {
            spectatorHandler.destroy();
        }

        // Restoring visibility of others online players.
        for (Player target : Bukkit.getOnlinePlayers()) {
            // Match players are skipped as targets, so only outsiders are shown again. Example:
            // with match players A and B and outsider C, A and B are each shown C.
            if (uniqueIds.contains(target.getUniqueId()))
                continue;

            for (Player player : connectedBukkitPlayers) {
                if (!player.equals(target))
                    player.showPlayer(PhoenixDuels.getInstance().getOriginal(), target);
            }
        }

        // Clear title / action bar.
        sendTitleToPlayers("\u00a7a", "\u00a7a", 0, 1, 0);
        sendActionBarToPlayers("\u00a7a");

        // Each rule listener is disposed before it is unregistered from the event bus.
        for (Rule.ArenaRuleListener listener : match.getRulesListener()) {
            listener.dispose();
            Duels.getEventBus().unregisterListener(listener);
        }

        // Both settlements run before match.stop(false), while the winner team and bet settings
        // are still read from the match.
        giveFailedMoneyBet();
        giveBettingItems();

        final boolean started = match.isStarted();
        // Arena regeneration and commands need a started match with a positive max rounds score.
        // Regeneration is skipped when the match regenerates after each round.
        if (started && match.getMaxRoundsScore() > 0) {
            if (!match.isPostRoundRegeneration()) {
                match.regenArena();
            }

            executeCommands();
        }

        match.stop(false);
        if (started) {
            new MatchEndEvent(match, connectedPlayers).callEvent();
        }
    }

    private void executeCommands() {
        // With no winner, none of the end, win or lose commands run.
        if (match.getWinnerTeam() == null) {
            return;
        }

        if (!match.getMode().getEndCommands().isEmpty()) {
            // End commands go to every team player. Offline ones are skipped inside
            // executeCommands.
            executeCommands(match.getTeamsPlayers(), match.getMode().getEndCommands());
        }

        if (!match.getMode().getWinCommands().isEmpty()) {
            executeCommands(match.getWinnerTeam().getPlayers(), match.getMode().getWinCommands());
        }

        if (!match.getMode().getLoseCommands().isEmpty()) {
            // The losers are every player on every team opposite the winner.
            List<MatchTeam> defeatTeams = getOppositeTeams(match.getWinnerTeam());

            executeCommands(defeatTeams.stream()
                            .map(MatchTeam::getPlayers)
                            .flatMap(Collection::stream)
                            .collect(Collectors.toList()),
                    match.getMode().getLoseCommands());
        }
    }

    private void giveFailedMoneyBet() {
        // Refunds happen only with Vault enabled, no winner, money betting on, the bet not yet
        // settled and the match stopped. Each team player then gets the full bet amount back
        // through their offline player handle.
        if (!Duels.isHookEnabled(VaultHookProvider.class) ||
                match.getWinnerTeam() != null ||
                !match.getSettings().isMoneyBetting() ||
                match.getSettings().isMoneyBetSettled()
                || !match.isStopped()) {
            return;
        }

        for (MatchTeamPlayer phaseHelperPlayer : getTeamsPlayers()) {
            // The opponent detail is passed as a supplier, so it is built only when the money
            // label needs it.
            Duels.labelMoney("duel-refund", () -> getOpponentsDetail(phaseHelperPlayer.getTeam()), () -> {
                final VaultHook hook = Duels.getHook(VaultHook.class);
                hook.addMoney(phaseHelperPlayer.getOfflineBukkit(), match.getSettings().getMoneyBet());
            });
        }
    }

    private void giveBettingItems() {
        List<ItemStack> toGiveaway = new ArrayList<>();
        // A bettor outside the winning team forfeits their stake to a shared pool. Any bettor on
        // the winning team, and every bettor in a draw, gets their own stake back.
        for (Map.Entry<UUID, List<ItemStack>> entry : match.getSettings().getBettings().entrySet()) {
            // item will be given to the winnerTeam if didn't draw
            if (match.getWinnerTeam() != null && !match.getWinnerTeam().containsPlayer(entry.getKey())) {
                toGiveaway.addAll(entry.getValue());
                continue;
            }

            final Player bukkit = Bukkit.getPlayer(entry.getKey());
            if (bukkit != null) {
                // addItem returns the stacks that did not fit, and those are kept as lost items
                // for the bettor. Example: returning 5 stacks into an inventory with 3 free slots
                // leaves 2 stacks for lost items.
                for (ItemStack itemStack : bukkit.getInventory().addItem(entry.getValue().toArray(new ItemStack[0])).values()) {
                    LostItemsHandler.addLostItem(entry.getKey(), itemStack);
                }

                // Persist the player's inventory right away.
                bukkit.saveData();
                continue;
            }

            // An offline bettor's whole stake goes to lost items.
            for (ItemStack itemStack : entry.getValue()) {
                LostItemsHandler.addLostItem(entry.getKey(), itemStack);
            }
        }

        if (match.getWinnerTeam() != null && !toGiveaway.isEmpty()) {
            // The pooled stakes of the losing bettors are shared out across the winning team's
            // player UUIDs.
            ItemDistribution.distributeItems(toGiveaway, match.getWinnerTeam().getPlayersUniqueId());
        }
    }

    /**
     * All of this phase's work happens in start.
     */
    @Override
    public void stop() {

    }

    @Override
    public void tick() {

    }

}
