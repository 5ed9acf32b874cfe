/*
 * Enforces a per-player delay between eating plain golden apples during a match. cooldownSeconds
 * is persisted as a config field and edited through a single EditableNumber, and the listener
 * reads the live field on each event. Consuming a golden apple while the player's cooldown is
 * active is cancelled. Otherwise a cooldown is recorded and the client item cooldown is applied
 * immediately. Cooldowns live in a CooldownHandler owned by each match listener.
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
public class GoldenAppleCooldownRule extends Rule {

    /**
     * This is the delay in seconds, with a default of 5. It is multiplied by 20 for the client
     * cooldown, which is measured in ticks.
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
        return Rules.GOLDEN_APPLE_COOLDOWN;
    }

    /**
     * Returns one editor control at slot compound (5, 2), seeded with the current value. The
     * POSITIVE_NUMBER modifier is attached, and each change is written back to the field through
     * intValue.
     */
    @Override
    public List<EditableObject<?>> prepareEditorComponents(EditorArenaModeRuleLayout layout,
            ContainerView view) {
        return Lists.newArrayList(
                new EditableNumber(
                        SlotCompound.from(5, 2),
                        Ui.createData(
                                Material.GUNPOWDER,
                                Translatable.literal("Golden Apple Cooldown"),
                                Translatable.literal("By clicking here you will be able", "to define how much time",
                                        "a golden apple will have as cooldown.")),
                        cooldownSeconds)
                        .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                        .setOnValueChange((value) -> this.cooldownSeconds = value.intValue()));
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {
            // The handler belongs to this listener only, so each match starts with no cooldowns.
            private CooldownHandler cooldownHandler = new CooldownHandler();

            @EventHandler
            public void onPlayerInteract(PlayerItemConsumeEvent event) {
                Player player = event.getPlayer();

                if (!this.isEventValid(player))
                    return;

                ItemStack itemInHand = event.getItem();
                // Only plain golden apples are matched. Enchanted ones go to GodAppleCooldownRule,
                // so eating one kind does not start the other kind's timer.
                if (itemInHand != null && Material.GOLDEN_APPLE == itemInHand.getType()) {
                    // Cancelling here returns before addCooldown, so blocked attempts leave the
                    // running timer as it is.
                    if (cooldownHandler.haveCooldown(player)) {
                        event.setCancelled(true);
                        return;
                    }

                    // Seconds go to the handler and ticks to the client. With the default of 5,
                    // that is 5 seconds and 100 ticks.
                    cooldownHandler.addCooldown(player, cooldownSeconds);
                    Utilities.getNMSFactory().wrapPlayer(player)
                            .setCooldown(Material.GOLDEN_APPLE, cooldownSeconds * 20);
                }
            }

        };
    }
}
