package com.norsavo.phoenixduels.managers.matchs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.StandInRun;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

/**
 * A whole duel through the console: an admin sets up a map in the editor, one player challenges
 * another, the match counts down, kills end the rounds, and both players go back to where
 * they were.
 */
class DuelConsoleTest {

    @Test
    void challengeAcceptCountdownKillsResultAndLobby() throws Exception {
        StandInRun run = StandInRun.get();
        run.setUpArena();
        run.lines("join duelA", "join duelB", "tick 20");

        Location before = run.server().getPlayer("duelA").getLocation();
        String invite = run.lines("duelA /duel duelB Classic 3");
        assertTrue(invite.contains("duelB <- §f§a§l[ACCEPT]§f§7 §f§c§l[DECLINE] {click: /duel accept duelA}"), invite);

        String start = run.lines("duelB /duel accept duelA", "tick 220");
        assertTrue(start.contains("duelA <- §aMatch found! Get ready."), start);
        assertTrue(start.contains("duelB <- [title] §c1 / §cGet ready!"), start);
        assertTrue(start.contains("duelA <- §aThe round has started!"), start);
        assertNotEquals(before, run.server().getPlayer("duelA").getLocation(), "duelA is in the arena");

        String round = run.lines("kill duelB duelA", "tick 280");
        assertTrue(round.contains("duelA <- [title] §aRound won / §7Round 1: §a1 §7- §c0"), round);

        String end = run.lines("kill duelB duelA", "tick 280", "kill duelB duelA", "tick 200");
        assertTrue(end.contains("duelB <- [title] §cRound lost / §7Round 2: §a0 §7- §c2"), end);
        assertTrue(end.contains("duelA <- [title] §6§lVICTORY / §7You won the match!"), end);
        assertTrue(end.contains("duelB <- [title] §c§lDEFEAT / §7duelA won the match."), end);
        assertTrue(end.contains("§6duelA §7(20❤) §ebeat §6duelB §e3-0 in a §6Classic §eduel."), end);

        // The map does not send players to a lobby, so both go back to where they were.
        assertEquals(before, run.server().getPlayer("duelA").getLocation());
        assertEquals(before, run.server().getPlayer("duelB").getLocation());
    }
}
