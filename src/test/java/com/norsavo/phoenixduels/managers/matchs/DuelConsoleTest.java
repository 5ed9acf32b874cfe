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
        run.lines("join admin", "op admin", "tick 20",
                "admin /phoenixduels createmap Arena1",
                // The first call shows the free edition's welcome book, the second opens the editor.
                "admin /phoenixduels editor", "admin /phoenixduels editor",
                // Maps > the new map > Free Mode.
                "click admin 10", "click admin 10", "click admin 11",
                // Universal and battle regions by their corners, then one spawn per team.
                "tp admin world 0 60 0", "click admin 10", "tp admin world 60 120 60", "click admin 10",
                "tp admin world 5 64 5", "click admin 19", "tp admin world 55 100 55", "click admin 19",
                "click admin 12", "tp admin world 10 64 10", "click admin 13", "click admin 9",
                "click admin 21", "tp admin world 40 64 40", "click admin 13", "click admin 9",
                // Create the template, then allow the Classic mode on the map.
                "click admin 41", "click admin 20", "click admin 10", "click admin 4", "close admin",
                "join duelA", "join duelB", "tick 20");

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
