/*
 * Blocks ender pearl throws during a match by cancelling right-click interactions made while the
 * hand used holds a pearl. The player is told why through the translated
 * rules.ender-pearls-disabled message. That message is gated by a CooldownHandler that is created
 * once for each listener, so the throttle is kept per match listener and per player. The rule is
 * allowed in FFA.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixduels.lib.common.utils.cooldown.CooldownHandler;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class DisableEnderPearlRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.DISABLE_ENDER_PEARL;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {
            // This handler lives as long as this match's listener, so cooldowns from one match
            // never carry into another.
            private CooldownHandler cooldownHandler = new CooldownHandler();

            @EventHandler
            public void onPlayerInteract(LegacyPlayerInteractEvent event) {
                Player player = event.getPlayer();

                if (!this.isEventValid(player))
                    return;

                // The item is taken from the hand that fired the event, so a pearl held in
                // either hand is matched while each hand's event is checked against its own item.
                ItemStack item = event.getHand() == EquipmentSlot.HAND
                        ? player.getItemInHand() : player.getInventory().getItemInOffHand();
                // Left clicks and physical actions fall through, and only RIGHT_CLICK_AIR and
                // RIGHT_CLICK_BLOCK are handled. The null check skips an event fired with nothing
                // in that hand.
                if (item != null && item.getType() == Material.ENDER_PEARL
                        && (event.getAction() == Action.RIGHT_CLICK_AIR
                                || event.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                    // Throttle the notice so it is not spammed on every click
                    if (cooldownHandler.checkAndUseCooldown(player, 3d)) {
                        Translations.send(player, Translations.t("rules.ender-pearls-disabled"));
                    }

                    // The cancellation does not depend on the cooldown result, so a click made
                    // while the message is suppressed is still blocked, just without the notice.
                    event.setCancelled(true);
                }
            }

        };
    }

}
