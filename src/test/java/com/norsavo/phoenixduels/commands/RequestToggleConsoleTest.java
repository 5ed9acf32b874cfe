package com.norsavo.phoenixduels.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.StandInRun;

import org.junit.jupiter.api.Test;

/**
 * A player who switched duel requests off (command) and party requests off (settings menu) is
 * neither challenged nor invited; switched back on, the challenge comes through.
 */
class RequestToggleConsoleTest {

    @Test
    void requestsOffRefuseChallengeAndInvitation() throws Exception {
        StandInRun run = StandInRun.get();
        run.lines("join togA", "join togB", "tick 20");

        // The command is a toggle, not a setter: the same line at 34 switches duel requests back
        // on.
        String off = run.lines("togA /toggleduelrequest", "togB /duel togA Classic 3");
        assertTrue(off.contains("togA <- §cYou will no longer receive duel requests."), off);
        assertTrue(off.contains("togB <- §cThat player is not accepting requests right now."), off);
        // The refusal goes only to the challenger; togA gets no challenge message at all.
        assertFalse(off.contains("challenged you"), off);

        // The settings menu shows both as rejecting after its party request item is clicked.
        String settings = run.lines("togA /duelsettings", "click togA 14", "inv togA", "close togA");
        // The check is that "No" is gone, not that "Yes" is shown.
        assertFalse(settings.contains("§fIs Rejecting: §7§cNo"), settings);
        String party = run.lines("togB /party create", "togB /party invite togA");
        assertTrue(party.contains("togB <- §cThat player is not accepting requests right now."), party);
        assertFalse(party.contains("togA <- §6togB §einvited you"), party);

        // Only duel requests come back on; party requests stay off from the settings menu.
        String on = run.lines("togA /toggleduelrequest", "togB /duel togA Classic 3");
        assertTrue(on.contains("togA <- §aYou will now receive duel requests."), on);
        assertTrue(on.contains("togA <- §6togB §echallenged you to a §6Classic §eduel (first to 3 rounds)."), on);
    }
}
