package com.norsavo.phoenixduels.lib.common.utils.actions.common;

import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;

import org.bukkit.ChatColor;

/**
 * {@code [ACTION_BAR] text}: shows the text, with placeholders and "&" colour codes, above the
 * player's hotbar. Semicolons in the text are kept.
 */
public class ActionBarAction extends Action {
    private final ActionPlaceholders placeholders;

    public ActionBarAction(String[] arguments, ActionPlaceholders placeholders) {
        super("ACTION_BAR", arguments);
        this.placeholders = placeholders;
    }

    @Override
    public void execute(ActionExecutor executor) {
        // The arguments are joined back with ";" as they were split, spaces kept. Placeholders are
        // filled before "&" codes are turned into colours, so codes inside placeholder values are
        // coloured too.
        String text = placeholders.setPlaceholders(String.join(";", getArguments()), executor.getPlayer());
        executor.getPlayer().sendActionBar(ChatColor.translateAlternateColorCodes('&', text));
    }

    @Override
    public String getArgumentsSyntax() {
        return "<message...>";
    }
}
