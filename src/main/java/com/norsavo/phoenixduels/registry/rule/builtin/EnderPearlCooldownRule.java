/*
 * Enforces a per-player delay between ender pearl throws during a match. cooldownSeconds is saved
 * as a config field and can be edited through one EditableNumber in the arena mode editor. The
 * match listener reads that field on the rule instance each time an event fires, so an edit
 * reaches listeners that are already running. On a right click with a pearl, a throw during an
 * active cooldown is cancelled. Otherwise a cooldown is recorded and the client's pearl cooldown
 * indicator is set one tick later.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.layouts.mode.rule.EditorArenaModeRuleLayout;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.cooldown.CooldownHandler;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

@Getter
public class EnderPearlCooldownRule extends Rule {

    /**
     * This is the delay in seconds, with a default of 5. CooldownHandler gets it as seconds, and
     * the client cooldown gets it multiplied by 20 to convert it to ticks.
     */
    @ConfigField
    @Setter
    private int cooldownSeconds = 5;

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.ENDER_PEARL_COOLDOWN;
    }

    /**
     * Returns a single control placed at slot compound (5, 2) that starts at the current value.
     * The POSITIVE_NUMBER modifier is attached, and each change is written back to cooldownSeconds
     * through intValue.
     */
    @Override
    public List<EditableObject<?>> prepareEditorComponents(EditorArenaModeRuleLayout layout,
            ContainerView view) {
        return Lists.newArrayList(
                new EditableNumber(
                        SlotCompound.from(5, 2),
                        Ui.createData(
                                Material.GUNPOWDER,
                                Translatable.literal("Ender Pearl Cooldown"),
                                Translatable.literal("By clicking here you will be able", "to define how much time",
                                        "a ender pearl will have as cooldown.")),
                        cooldownSeconds)
                        .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                        .setOnValueChange((value) -> this.cooldownSeconds = value.intValue()));
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {
            // Each match listener has its own handler, so pearl cooldowns are not shared across
            // matches.
            private CooldownHandler cooldownHandler = new CooldownHandler();

            @EventHandler
            public void onPlayerInteract(LegacyPlayerInteractEvent event) {
                Player player = event.getPlayer();

                if (!this.isEventValid(player))
                    return;

                // Right clicks with a pearl in the hand used by the event are matched.
                if ((event.getHand() == EquipmentSlot.HAND ? player.getItemInHand()
                        : player.getInventory().getItemInOffHand()).getType() == Material.ENDER_PEARL
                        && (event.getAction() == Action.RIGHT_CLICK_AIR
                                || event.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                    // A throw during an active cooldown is cancelled before addCooldown runs, so
                    // repeated attempts never extend the timer.
                    if (cooldownHandler.haveCooldown(player)) {
                        event.setCancelled(true);
                        return;
                    }

                    // The server-side timer starts before the throw completes. With the default of
                    // 5, the client cooldown scheduled below is 5 * 20 = 100 ticks.
                    cooldownHandler.addCooldown(player, cooldownSeconds);
                    // Show the client-side cooldown one tick later, after the throw has been processed
                    Duels.getScheduler()
                            .runSync(player, () -> Utilities.getNMSFactory().wrapPlayer(player)
                                    .setCooldown(Material.ENDER_PEARL, cooldownSeconds * 20), 1L);
                }
            }

        };
    }

}
