package com.norsavo.phoenixduels.lib.common.utils.actions.common;

import org.bukkit.entity.Player;

/**
 * Fills the placeholders of an action's text for the player it runs for.
 */
@FunctionalInterface
public interface ActionPlaceholders {
    /**
     * Gets the raw text, before "&" colour codes are translated.
     */
    String setPlaceholders(String text, Player player);
}
