/*
 * Cancels every elytra glide toggle made by a player whose event passes isEventValid, and sends
 * that player the translated rules.elytra-disabled message. The rule is allowed in FFA, and each
 * match gets its own listener.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyEntityToggleGlideEvent;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class DisableElytraRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.DISABLE_ELYTRA;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {
            @EventHandler
            public void onPlayerInteract(LegacyEntityToggleGlideEvent event) {
                // Toggle events from non-player entities are ignored, so mobs are not affected.
                if (!(event.getEntity() instanceof Player))
                    return;

                Player player = (Player) event.getEntity();
                if (!this.isEventValid(player))
                    return;
                
                // No cooldown throttles this message, unlike the ender pearl notice, so it is sent
                // on every toggle event that is cancelled.
                Translations.send(player, Translations.t("rules.elytra-disabled"));
                event.setCancelled(true);
            }
        };
    }
}
