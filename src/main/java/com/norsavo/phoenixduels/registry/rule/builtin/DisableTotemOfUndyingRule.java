/*
 * Cancels resurrection events for players whose event passes isEventValid, so a totem of undying
 * does not save them during the match. The rule is allowed in FFA, and each match gets its own
 * listener.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyEntityResurrectEvent;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class DisableTotemOfUndyingRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.DISABLE_TOTEM_OF_UNDYING;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {
            @EventHandler
            public void onLegacyEntityResurrect(LegacyEntityResurrectEvent event) {
                // Non-player entities holding a totem are left to resurrect normally.
                if (!(event.getEntity() instanceof Player))
                    return;

                Player player = (Player) event.getEntity();
                if (!this.isEventValid(player))
                    return;

                // Cancelling the resurrect event lets the death proceed, and the totem is not
                // used.
                event.setCancelled(true);
            }
        };
    }
}
