package com.norsavo.phoenixduels.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.StandInRun;

import org.junit.jupiter.api.Test;

/**
 * The challenges /duel refuses, each with its message to the challenger, and a declined
 * invitation told to the one who sent it.
 */
class DuelCommandRefusalsTest {

    @Test
    void refusedChallengesAndADeclineAreToldToTheChallenger() throws Exception {
        StandInRun run = StandInRun.get();
        run.lines("join refA", "join refB", "tick 20");

        // refB is moved to world_nether first and refA after it, so both the target's world and
        // the challenger's world are refused.
        String refused = run.lines("refA /duel refA Classic 1", "refA /duel nobody Classic 1",
                // Duels are off in world_nether by default, on either side.
                "tp refB world_nether 0 64 0", "refA /duel refB Classic 1",
                "tp refA world_nether 0 64 0", "refA /duel refB Classic 1");
        assertTrue(refused.contains("refA <- §cYou can't challenge yourself."), refused);
        assertTrue(refused.contains("refA <- §cnobody is not online."), refused);
        assertTrue(refused.contains("refA <- §crefB is in a world where duels are disabled."), refused);
        assertTrue(refused.contains("refA <- §cDuels are disabled in this world."), refused);

        // Both players go back to world so that the decline is not refused for the world.
        String declined = run.lines("tp refA world 200 64 200", "tp refB world 200 64 200",
                "refA /duel refB Classic 1", "refB /duel decline refA");
        assertTrue(declined.contains("refA <- §crefB declined the invitation."), declined);
        assertTrue(declined.contains("refB <- §cYou declined the invitation."), declined);
    }
}
