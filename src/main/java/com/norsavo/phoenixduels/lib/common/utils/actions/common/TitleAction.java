/*
 * Shows a title and an optional subtitle, with fade-in, stay and fade-out given in ticks by the
 * third to fifth arguments. Each text goes through the placeholder filler and then the "&" colour
 * codes. Arguments are trimmed, so spaces around the text are dropped.
 */
package com.norsavo.phoenixduels.lib.common.utils.actions.common;

import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionArgumentException;

import org.bukkit.ChatColor;

/**
 * {@code [TITLE] title;subtitle;fadeIn;stay;fadeOut}: shows a title with placeholders and "&"
 * colour codes. Only the title is needed; the subtitle defaults to none and the times (ticks) to
 * 10, 70 and 20.
 */
public class TitleAction extends Action {
    private final ActionPlaceholders placeholders;

    public TitleAction(String[] arguments, ActionPlaceholders placeholders) {
        super("TITLE", arguments);
        this.placeholders = placeholders;
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionArgumentException {
        // A line with no arguments makes getArgument throw here, so the title is required.
        String title = text(executor, getArgument(0));
        String subtitle = getArguments().length > 1 ? text(executor, getArgument(1)) : "";
        executor.getPlayer().sendTitle(title, subtitle, ticks(2, 10), ticks(3, 70), ticks(4, 20));
    }

    private String text(ActionExecutor executor, String raw) {
        // Placeholders are filled before colour codes are translated, so "&" codes inside a
        // placeholder's value are also turned into colours.
        return ChatColor.translateAlternateColorCodes('&', placeholders.setPlaceholders(raw, executor.getPlayer()));
    }

    private int ticks(int index, int fallback) throws ActionExecutionArgumentException {
        // An absent time falls back: a line with only a title and a subtitle gets 10, 70 and 20. A
        // blank time that is present still fails to parse.
        if (getArguments().length <= index) return fallback;
        try {
            return Integer.parseInt(getArgument(index));
        } catch (NumberFormatException e) {
            throw new ActionExecutionArgumentException("Title time is not a number of ticks: " + getArgument(index));
        }
    }

    @Override
    public String getArgumentsSyntax() {
        return "<title>; [subtitle]; [fadeIn]; [stay]; [fadeOut]";
    }
}
