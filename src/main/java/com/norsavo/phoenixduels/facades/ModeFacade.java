/*
 * Builds new modes with a unique identifier and persists modes edited through a menu, registering
 * them the first time and saving them after that.
 */
package com.norsavo.phoenixduels.facades;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;

import java.util.Set;

public class ModeFacade {

    public static Mode buildDefault(ModesManager manager, String identifier) throws Exception {
        if (identifier == null) {
            Set<String> identifiers = manager.getModesIdentifier();
            // Draws identifiers such as arena_mode_4821 until one is not already taken; an
            // identifier passed in is used as is, without this check.
            while (identifier == null || identifiers.contains(identifier)) {
                identifier = String.format("arena_mode_%s", MathUtil.random(1000, 9999));
            }
        }

        Mode mode = new Mode(manager);
        mode.setIdentifier(identifier);
        // The new mode starts with a PremadeKitLoadout and is not registered; saveMode registers
        // it on its first save.
        mode.setLoadout(new PremadeKitLoadout());

        return mode;
    }

    public static void saveMode(Mode mode, ContainerView view) {
        try {
            ModesManager manager = Duels.getModesManager();

            // Unlike KitFacade.saveKit, no view refresh follows a successful save; the view is
            // only used to report errors.
            if (!mode.isRegistered()) {
                manager.registerMode(mode, true);
            } else {
                manager.saveMode(mode);
            }
        } catch (Exception e) {
            Translations.error(view.getViewer(), e);
        }
    }

}
