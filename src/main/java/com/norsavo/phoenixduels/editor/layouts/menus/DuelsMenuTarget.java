/*
 * Adapts one registered menu, named by its key, to the layout editor's target interface. getName
 * shows a humanized form of the key. copy reads a configuration from MenuRegistry, and save writes
 * one back under the same key. Both registry calls catch any exception, log it with the key and
 * carry on, so a failed save leaves the registry as it was.
 */
package com.norsavo.phoenixduels.editor.layouts.menus;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.editor.LayoutElements;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.editor.MenuLayoutTarget;
import com.norsavo.phoenixduels.registry.MenuRegistry;

import lombok.RequiredArgsConstructor;

// Lets the layout editor read and save a registered menu
@RequiredArgsConstructor
public class DuelsMenuTarget implements MenuLayoutTarget {

    /**
     * Key of the menu in MenuRegistry, used for every read, write and log message.
     */
    private final String menu;

    @Override
    public String getName() {
        return LayoutElements.humanize(menu);
    }

    @Override
    public ContainerConfiguration copy() {
        try {
            return MenuRegistry.getInstance().copyMenu(menu);
        } catch (Exception exception) {
            Duels.getLogger().error("Could not read the menu \"" + menu + "\" for the layout editor", exception);
            // On failure copy returns null, so callers must handle a missing configuration.
            return null;
        }
    }

    @Override
    public void save(ContainerConfiguration configuration) {
        try {
            MenuRegistry.getInstance().replaceMenu(menu, configuration);
        } catch (Exception exception) {
            Duels.getLogger().error("Could not save the menu \"" + menu + "\" from the layout editor", exception);
        }
    }

}
