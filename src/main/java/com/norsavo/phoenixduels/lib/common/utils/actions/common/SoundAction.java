/*
 * Plays the sound named by the first argument to the player at their own location, with volume and
 * pitch taken from the second and third arguments. The name is upper-cased before the enum lookup,
 * and a bad name or number becomes an exception for the caller to report.
 */
package com.norsavo.phoenixduels.lib.common.utils.actions.common;

import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionArgumentException;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;

import java.util.Locale;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * {@code [SOUND] name;volume;pitch}: plays the sound to the player at their location. Volume and
 * pitch default to 1.
 */
public class SoundAction extends Action {
    public SoundAction(String[] arguments) {
        super("SOUND", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        Sound sound;
        try {
            sound = Sound.valueOf(getArgument(0).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new ActionExecutionException("Unknown sound: " + getArgument(0));
        }
        Player player = executor.getPlayer();
        // Both numbers are parsed before playSound, so a bad pitch means no sound plays at all.
        player.playSound(player.getLocation(), sound, number(1), number(2));
    }

    private float number(int index) throws ActionExecutionArgumentException {
        // Only an absent argument means 1. A present but blank one still goes to parseFloat and
        // fails: "UI_BUTTON_CLICK;0.1;" splits into three arguments, the last of them empty.
        if (getArguments().length <= index) return 1F;
        try {
            return Float.parseFloat(getArgument(index));
        } catch (NumberFormatException e) {
            throw new ActionExecutionArgumentException("Not a number: " + getArgument(index));
        }
    }

    @Override
    public String getArgumentsSyntax() {
        return "<sound>; [volume]; [pitch]";
    }
}
