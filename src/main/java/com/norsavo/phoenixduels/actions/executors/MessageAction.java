/*
 * Implements the MESSAGE action: it sends a message only to the player running the action.
 */
package com.norsavo.phoenixduels.actions.executors;

import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionArgumentException;

public class MessageAction extends Action {
    public MessageAction(String[] arguments) {
        super("MESSAGE", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionArgumentException {
        // All arguments are rejoined with ';' and their placeholders are filled in for that same
        // player, who is also the only recipient.
        Translations.send(executor.getPlayer(),
                Placeholders.setPlaceholders(String.join(";", getArguments()), executor.getPlayer()));
    }

    @Override
    public String getArgumentsSyntax() {
        return "<message...>";
    }
}
