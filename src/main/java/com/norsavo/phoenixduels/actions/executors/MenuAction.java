/*
 * Implements the MENU action, which opens a registry menu for the executor's player. The
 * executor's plugin is validated before the lookup. An unknown menu name makes the player receive
 * a translated notice instead of the action throwing.
 */
package com.norsavo.phoenixduels.actions.executors;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionArgumentException;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

public class MenuAction extends Action {
    public MenuAction(String[] arguments) {
        super("MENU", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionArgumentException {
        // This check runs before the menu lookup, so an executor tied to another plugin is
        // rejected before any menu is touched.
        Validate.isTrue(executor.getPlugin() instanceof PhoenixDuels, "Wrong JavaPlugin instance, expected phoenixduels");

        // Argument 0 is the menu name. A null result means nothing is registered under that name.
        ContainerLayout menu = MenuRegistry.getInstance().getMenu(getArgument(0));
        if (menu == null) {
            // The notice substitutes the requested name for %menu% in the "actions.menu-not-found"
            // translation. The method then returns without opening anything.
            Translations.send(executor.getPlayer(), Translations.t("actions.menu-not-found", "%menu%", getArgument(0)));
            return;
        }
        menu.open(executor.getPlayer());
    }

    @Override
    public String getArgumentsSyntax() {
        return "<menuName>";
    }
}
