package com.norsavo.phoenixduels.lib.common.uicomponents.newest.configurable;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norsavo.phoenixduels.StandInRun;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * A configurable menu (the stats menu, with the project's own actions) ends its view when the
 * player closes it, so the menu no longer takes the player's clicks.
 */
class ConfigurableLayoutTest {

    @Test
    void closingTheMenuEndsItsView() throws Exception {
        StandInRun run = StandInRun.get();
        run.lines("join layoutPlayer", "tick 20", "layoutPlayer /stats");
        UUID id = run.server().getPlayer("layoutPlayer").getUniqueId();
        // Opening /stats registers a view under the player's id.
        ContainerView view = UiComponents.getPlayerView(id);
        assertNotNull(view);

        // The view is kept from before the close so its state can still be checked.
        run.lines("close layoutPlayer");

        // The player's entry is gone and the view reports itself closed, so no later click reaches
        // it.
        assertNull(UiComponents.getPlayerView(id));
        assertFalse(view.isOpen());
    }
}
