/*
 * Closes the inventory the player has open; the action takes no arguments and has no failure of
 * its own.
 */
package com.norsavo.phoenixduels.lib.common.utils.actions.common;

import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;

/**
 * {@code [CLOSE_INVENTORY]}: closes the inventory the player has open.
 */
public class CloseInventoryAction extends Action {
    /**
     * With an empty argument array, getArgument throws for every index.
     */
    public CloseInventoryAction() {
        super("CLOSE_INVENTORY", new String[0]);
    }

    @Override
    public void execute(ActionExecutor executor) {
        executor.getPlayer().closeInventory();
    }

    @Override
    public String getArgumentsSyntax() {
        return "";
    }
}
