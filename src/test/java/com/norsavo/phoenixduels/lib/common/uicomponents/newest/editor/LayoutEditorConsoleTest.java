package com.norsavo.phoenixduels.lib.common.uicomponents.newest.editor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.StandInRun;

import org.junit.jupiter.api.Test;

/**
 * The layout editor offers a menu's buttons of each kind: the confirmation menu's buttons
 * without actions and the settings menu's toggles at one slot; a toggle moved there shows at its
 * new slot of the menu and still switches.
 */
class LayoutEditorConsoleTest {

    @Test
    void buttonsOfEachKindCanBeMoved() throws Exception {
        StandInRun run = StandInRun.get();
        // op is needed for the admin editlayout command.
        run.lines("join layoutA", "op layoutA", "tick 20");

        // Buttons without actions are still offered, at their own slots.
        String confirmation = run.lines("layoutA /phoenixduels editlayout confirmation_menu", "inv layoutA", "close layoutA");
        assertTrue(confirmation.contains("[6] GREEN_STAINED_GLASS_PANE \"§aConfirm\""), confirmation);
        assertTrue(confirmation.contains("[0] RED_STAINED_GLASS_PANE \"§cDecline\""), confirmation);

        // Click 12 picks up the toggle and click 10 drops it; closing saves the layout.
        String editor = run.lines("layoutA /phoenixduels editlayout settings", "inv layoutA", "click layoutA 12", "click layoutA 10", "close layoutA");
        assertTrue(editor.contains("[12] OAK_SIGN \"§aDuels Request\""), editor);
        // The real menu uses the saved layout: the toggle shows at 10, and nothing is left at 12.
        String menu = run.lines("layoutA /duelsettings", "click layoutA 10", "inv layoutA", "close layoutA");
        assertTrue(menu.contains("[10] OAK_SIGN \"§aDuels Request\""), menu);
        assertFalse(menu.contains("[12] OAK_SIGN"), menu);
        // One click on the moved toggle switches duel requests to rejecting.
        assertTrue(menu.contains("§fIs Rejecting: §7§aYes"), menu);
    }
}
