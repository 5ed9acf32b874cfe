/*
 * Enforces a per-player delay between eating enchanted golden apples during a match.
 * cooldownSeconds is saved as a config field and can be edited from the arena mode editor, and the
 * listener reads the current field on every event. When an enchanted golden apple is consumed
 * while the player's cooldown is active, the consumption is cancelled. Otherwise the cooldown is
 * recorded and the client item cooldown is set at once. Each match listener owns a separate
 * CooldownHandler.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.editor.layouts.mode.rule.EditorArenaModeRuleLayout;
import com.norsavo.phoenixduels.internal.Key;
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
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;

@Getter
public class GodAppleCooldownRule extends Rule {

    /**
     * This is the delay in seconds, with a default of 5. It is passed to CooldownHandler as
     * seconds and to the client cooldown as ticks, multiplied by 20.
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
        return Rules.GOD_APPLE_COOLDOWN;
    }

    /**
     * Returns one editor control at slot compound (5, 2), showing the current value. The
     * POSITIVE_NUMBER modifier is attached, and changes are stored back into cooldownSeconds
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
                                Translatable.literal("God Apple Cooldown"),
                                Translatable.literal("By clicking here you will be able", "to define how much time",
                                        "a god apple will have as cooldown.")),
                        cooldownSeconds)
                        .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                        .setOnValueChange((value) -> this.cooldownSeconds = value.intValue()));
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {
            // The cooldown handler is scoped to this match's listener, so timers reset for each
            // new match.
            private CooldownHandler cooldownHandler = new CooldownHandler();

            @EventHandler
            public void onPlayerInteract(PlayerItemConsumeEvent event) {
                Player player = event.getPlayer();

                if (!this.isEventValid(player))
                    return;

                // getItem is the item being consumed, which is checked instead of what happens to
                // be in the main hand.
                ItemStack itemInHand = event.getItem();
                // Only enchanted golden apples are matched. Plain golden apples are handled by
                // GoldenAppleCooldownRule, whose listener keeps its own separate timers.
                if (itemInHand != null && Material.ENCHANTED_GOLDEN_APPLE == itemInHand.getType()) {
                    // A cancelled attempt returns before addCooldown, so eating attempts during
                    // the cooldown do not restart it.
                    if (cooldownHandler.haveCooldown(player)) {
                        event.setCancelled(true);
                        return;
                    }

                    // The server timer and the client cooldown use the same value in different
                    // units. With the default of 5, the timer is 5 seconds and the client cooldown
                    // is 100 ticks.
                    cooldownHandler.addCooldown(player, cooldownSeconds);
                    Material material = Material.ENCHANTED_GOLDEN_APPLE;
                    if (material != null) {
                        // The client cooldown is applied right away in the consume handler, while
                        // the ender pearl rule schedules it one tick later.
                        Utilities.getNMSFactory().wrapPlayer(player)
                                .setCooldown(material, cooldownSeconds * 20);
                    }
                }
            }

        };
    }

}
