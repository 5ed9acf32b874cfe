/*
 * Parses the first argument as a game mode name and applies it to the player. Case does not
 * matter, because the name is upper-cased in the root locale before the enum lookup.
 */
package com.norsavo.phoenixduels.lib.common.utils.actions.common;

import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;

import java.util.Locale;

import org.bukkit.GameMode;

/**
 * {@code [GAMEMODE] mode}: puts the player in that game mode (SURVIVAL, CREATIVE, ADVENTURE,
 * SPECTATOR).
 */
public class GamemodeAction extends Action {
    public GamemodeAction(String[] arguments) {
        super("GAMEMODE", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        GameMode mode;
        try {
            // A missing argument makes getArgument throw before valueOf runs; "creative" becomes
            // CREATIVE.
            mode = GameMode.valueOf(getArgument(0).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // An unknown name is rethrown as an ActionExecutionException that names the bad mode.
            throw new ActionExecutionException("Unknown game mode: " + getArgument(0));
        }
        executor.getPlayer().setGameMode(mode);
    }

    @Override
    public String getArgumentsSyntax() {
        return "<gamemode>";
    }
}
