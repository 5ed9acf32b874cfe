/*
 * Saves a kit edited through a menu: an unregistered kit is registered, any other is saved, and
 * the viewer's menu is refreshed.
 */
package com.norsavo.phoenixduels.facades;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.managers.kits.Kit;

public class KitFacade {

    public static void saveKit(Kit kit, ContainerView view) {
        try {
            KitsManager manager = Duels.getKitsManager();

            if (!kit.isRegistered()) {
                manager.registerKit(kit, true);
            } else {
                manager.saveKit(kit);
            }

            view.updateView();
        } catch (Exception e) {
            // Any failure is reported to the menu's viewer instead, and the view is left
            // unrefreshed.
            Translations.error(view.getViewer(), e);
        }
    }
    
}
