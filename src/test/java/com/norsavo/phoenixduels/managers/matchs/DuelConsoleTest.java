package com.norsavo.phoenixduels.managers.matchs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.StandInRun;
import com.norsavo.phoenixduels.api.events.MatchCreateEvent;
import com.norsavo.phoenixduels.api.events.MatchEndEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerKillEvent;
import com.norsavo.phoenixduels.api.events.MatchStartEvent;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A whole duel through the console: an admin sets up a map in the editor, one player challenges
 * another, the match counts down, kills end the rounds, and both players go back to where
 * they were, with what they had; another plug-in hears the match's events.
 */
class DuelConsoleTest {
    private static StandInRun run;

    @BeforeAll
    static void setUpArena() throws Exception {
        run = StandInRun.get();
        run.setUpArena();
    }

    /** Another plug-in on the server, listening to the match events of the API. */
    static class OtherPlugin extends JavaPlugin implements Listener {
        final List<String> heard = new ArrayList<>();

        @EventHandler
        public void onCreate(MatchCreateEvent event) {
            heard.add("create");
        }

        @EventHandler
        public void onStart(MatchStartEvent event) {
            heard.add("start");
        }

        @EventHandler
        public void onKill(MatchPlayerKillEvent event) {
            heard.add("kill " + event.getPlayer().getName() + ">" + event.getVictim().getName());
        }

        @EventHandler
        public void onEnd(MatchEndEvent event) {
            heard.add("end");
        }
    }

    @Test
    void challengeAcceptCountdownKillsResultAndLobby() throws Exception {
        OtherPlugin other = new OtherPlugin();
        run.server().getPluginManager().registerEvents(other, other);
        run.lines("join duelA", "join duelB", "tick 20", "give duelA DIAMOND 5");

        Location before = run.server().getPlayer("duelA").getLocation();
        String invite = run.lines("duelA /duel duelB Classic 3");
        assertTrue(invite.contains("duelB <- §f§a§l[ACCEPT]§f§7 §f§c§l[DECLINE] {click: /duel accept duelA}"), invite);

        // In the countdown the players stand caged at their spawns: a step is undone.
        String start = run.lines("duelB /duel accept duelA", "tick 60", "move duelA 14 64 14");
        assertNotEquals(14.0, run.server().getPlayer("duelA").getLocation().getX(), "duelA is frozen");
        start += run.lines("tick 160");
        assertTrue(start.contains("duelA <- §aMatch found! Get ready."), start);
        assertTrue(start.contains("duelB <- [title] §c1 / §cGet ready!"), start);
        assertTrue(start.contains("duelA <- §aThe round has started!"), start);
        assertNotEquals(before, run.server().getPlayer("duelA").getLocation(), "duelA is in the arena");
        // The Classic kit replaces what duelA carried.
        assertEquals(Material.DIAMOND_SWORD, run.server().getPlayer("duelA").getInventory().getItem(0).getType());

        String round = run.lines("kill duelB duelA", "tick 280");
        assertTrue(round.contains("duelA <- [title] §aRound won / §7Round 1: §a1 §7- §c0"), round);

        String end = run.lines("kill duelB duelA", "tick 280", "kill duelB duelA", "tick 200");
        assertTrue(end.contains("duelB <- [title] §cRound lost / §7Round 2: §a0 §7- §c2"), end);
        assertTrue(end.contains("duelA <- [title] §6§lVICTORY / §7You won the match!"), end);
        assertTrue(end.contains("duelB <- [title] §c§lDEFEAT / §7duelA won the match."), end);
        assertTrue(end.contains("§6duelA §7(20❤) §ebeat §6duelB §e3-0 in a §6Classic §eduel."), end);

        // The map does not send players to a lobby, so both go back to where they were, with
        // the inventory they had.
        assertEquals(before, run.server().getPlayer("duelA").getLocation());
        assertEquals(before, run.server().getPlayer("duelB").getLocation());
        ItemStack diamonds = run.server().getPlayer("duelA").getInventory().getItem(0);
        assertEquals(Material.DIAMOND, diamonds.getType());
        assertEquals(5, diamonds.getAmount());
        assertEquals(0, count("duelB", null));

        assertEquals(List.of("create", "start", "kill duelA>duelB", "kill duelA>duelB", "kill duelA>duelB", "end"),
                other.heard);
    }

    @Test
    void itemsBetThroughTheBettingMenuGoToTheWinner() {
        run.lines("join betA", "join betB", "tick 20", "give betA DIAMOND 5", "give betB EMERALD 3",
                // The duel menu: items betting on, the Classic mode, send.
                "betA /duel betB", "click betA 15", "click betA 11");
        run.lines("click betA " + run.slotOf("betA", "Classic"), "click betA 16", "betB /duel accept betA", "tick 20");
        // Each picks up the stack of hotbar slot 0 (raw slot 81 under the 54 slots of the menu)
        // and puts it on their side of the bet, then accepts.
        String bet = run.lines("click betA 81", "tick 2", "click betA 10", "tick 2",
                "click betB 81", "tick 2", "click betB 10", "tick 2", "inv betA");
        assertTrue(bet.contains("[14] EMERALD x3 \"§aEmerald §7(betB)\""), bet);
        run.lines("click betA 2", "click betB 2", "tick 330", "kill betB betA", "tick 200");

        assertEquals(5, count("betA", Material.DIAMOND), "betA keeps the diamonds");
        assertEquals(3, count("betA", Material.EMERALD), "betA wins the emeralds");
        assertEquals(0, count("betB", null));
    }

    @Test
    void theMapPickerGoesBackKeepingTheMapAndPicksTheRandomMap() {
        // The duel menu: the Classic mode, then the map picker (go back 9, random 10, maps from 11).
        run.lines("join mapA", "join mapB", "tick 20", "mapA /duel mapB", "click mapA 11");
        run.lines("click mapA " + run.slotOf("mapA", "Classic"), "click mapA 12", "click mapA 11");
        String back = run.lines("click mapA 12", "click mapA 9", "inv mapA");
        assertTrue(back.contains("§fMap: §7Map"), back);
        String random = run.lines("click mapA 12", "click mapA 10", "inv mapA");
        assertTrue(random.contains("§fMap: §7§eRandom"), random);
    }

    /** How many items of the type (of any type for null) the player carries. */
    private static int count(String player, Material type) {
        int count = 0;
        for (ItemStack item : run.server().getPlayer(player).getInventory().getContents()) {
            if (item != null && item.getType() != Material.AIR && (type == null || item.getType() == type)) count += item.getAmount();
        }
        return count;
    }
}
