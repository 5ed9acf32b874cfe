/*
 * Implements the POTION_EFFECT action, which gives the executor's player a potion effect. The
 * arguments are an effect name, a duration in seconds and a 1-based amplifier.
 */
package com.norsavo.phoenixduels.actions.executors;

import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionArgumentException;
import com.norsavo.phoenixduels.sdk.compat.Effects;

import java.util.Optional;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PotionEffectAction extends Action {

    public PotionEffectAction(String[] arguments) {
        super("POTION_EFFECT", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionArgumentException {
        // A non-numeric duration makes Integer.valueOf throw NumberFormatException.
        int duration = Integer.valueOf(getArgument(1));

        if (duration < 0) {
            // A negative duration means the longest possible duration.
            duration = Integer.MAX_VALUE;
        } else {
            // Seconds are converted to ticks at 20 per second, so 10 becomes 200.
            duration *= 20;
        }

        int amplifier = Integer.valueOf(getArgument(2));

        Optional<PotionEffectType> optional = Effects.match(getArgument(0));

        // When the name matches no effect type, the action does nothing and throws nothing.
        if (!optional.isPresent()) return;

        // The amplifier is 1-based here. For example, "SPEED; 10; 2" applies Bukkit amplifier 1,
        // level II, for 200 ticks.
        executor.getPlayer().addPotionEffect(new PotionEffect(optional.get(), duration, amplifier - 1));
    }

    @Override
    public String getArgumentsSyntax() {
        return "<effect>; <duration>; <amplifier>";
    }
}
