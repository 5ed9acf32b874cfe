/*
 * Removes the invulnerability window between hits for players in a match. When the match enters
 * ROUND_START, each connected team player's maximum no-damage ticks are saved in a per-listener
 * map and then set to 0. Entering POST_ROUND or FINISHED, or the player leaving the match,
 * restores the saved value and drops the entry. Each damage event on a valid player also clears
 * their current no-damage ticks shortly afterwards.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.events.MatchPhaseStartEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerLeaveEvent;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class NoHitDelayRule extends Rule {

  @Override
  public boolean isFFAAllowed() {
    return true;
  }

  @Override
  public Key getKey() {
    return Rules.NO_HIT_DELAY_RULE;
  }

  @Override
  public ArenaRuleListener prepareMatchListener(final ArenaMatch match) {
    return new ArenaRuleListener(match) {

      // Original maximum no-damage ticks keyed by player UUID; an entry exists only from a round
      // start until that round ends or the player leaves, and a missing entry means nothing is
      // restored.
      private final Map<UUID, Integer> cachedMaximumNoDamageTicks = new HashMap<>();

      @EventHandler
      public void onFightStart(MatchPhaseStartEvent event) {
        final MatchState newState = event.getNewState();

        if(!event.getMatch().equals(match) || !newState.equals(MatchState.ROUND_START)) {
          return;
        }

        for (final MatchTeamPlayer player : this.match.getTeamsConnectedPlayers()) {
          final Player bukkit = player.getBukkit();
          if(bukkit == null) {
            continue;
          }

          // putIfAbsent keeps the first saved value: if ROUND_START fired again before a restore,
          // storing now would record the 0 set on the next line and the original would be lost.
          this.cachedMaximumNoDamageTicks.putIfAbsent(bukkit.getUniqueId(), bukkit.getMaximumNoDamageTicks());
          bukkit.setMaximumNoDamageTicks(0);
        }
      }

      @EventHandler
      public void onFightEnd(MatchPhaseStartEvent event) {
        final MatchState newState = event.getNewState();

        if(!event.getMatch().equals(match) || (newState != MatchState.POST_ROUND
          && newState != MatchState.FINISHED)) {
          return;
        }

        for (MatchTeamPlayer player : this.match.getTeamsConnectedPlayers()) {
          final Player bukkit = player.getBukkit();
          if(bukkit == null) {
            continue;
          }
          // remove both reads and clears the entry, so a later end phase, such as FINISHED after
          // POST_ROUND, finds nothing and restores nothing twice.
          final Integer maximumNoDamageTicks = this.cachedMaximumNoDamageTicks.remove(bukkit.getUniqueId());
          if(maximumNoDamageTicks != null) {
            bukkit.setMaximumNoDamageTicks(maximumNoDamageTicks);
          }
        }
      }


      @EventHandler
      public void onPlayerLeft(MatchPlayerLeaveEvent event) {
        final Player player = event.getPlayer();
        if(!event.getMatch().equals(match)) {
          return;
        }
        // Covers players who leave mid-round, whom the end-of-round loop over connected players
        // would no longer reach.
        final Integer maximumNoDamageTicks = this.cachedMaximumNoDamageTicks.remove(player.getUniqueId());
        if(maximumNoDamageTicks != null) {
          player.setMaximumNoDamageTicks(maximumNoDamageTicks);
        }
      }

      @EventHandler
      public void onPlayerDamage(EntityDamageByEntityEvent event) {

        if(!(event.getEntity() instanceof Player)) {
          return;
        }

        Player player = (Player) event.getEntity();
        if(!isEventValid(player)) {
          return;
        }

        // Run later rather than inline, since the server sets the victim's no-damage ticks after
        // the damage event's listeners return; clearing them afterwards lets the following hit
        // land at once.
        Duels.getScheduler().runSync(player, () -> {
          player.setNoDamageTicks(0);
        }, 1);
      }

    };
  }
}
