/*
 * Each test drives the shared StandInRun with console lines and checks the returned text for party
 * messages, inventory dumps and titles. run() sets up the arena once per class through a static
 * flag, so whichever test runs first pays for it. playableMode reads a menu dump for the one mode
 * the map allows, because the order of modes varies. An Events listener, registered under the
 * plugin instance, records the simple names of party events so the tests can assert which fired
 * and in what order.
 */
package com.norsavo.phoenixduels.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.StandInRun;
import com.norsavo.phoenixduels.api.events.party.PartyCreatedEvent;
import com.norsavo.phoenixduels.api.events.party.PartyDisbandEvent;
import com.norsavo.phoenixduels.api.events.party.PartyEvent;
import com.norsavo.phoenixduels.api.events.party.PartyLeaderChangedEvent;
import com.norsavo.phoenixduels.api.events.party.PartyParticipantAcceptedEvent;
import com.norsavo.phoenixduels.api.events.party.PartyParticipantAddedEvent;
import com.norsavo.phoenixduels.api.events.party.PartyParticipantRemovedEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

/**
 * Parties through the console: a party is made by invitation, fights itself in two teams on the
 * admin's map, and its rules (size, refusals, the lead) hold.
 */
class PartyConsoleTest {

    /**
     * Static because JUnit makes a new instance for each test, and the flag must outlive it.
     */
    private static boolean arena;

    private static StandInRun run() throws Exception {
        StandInRun run = StandInRun.get();
        if (!arena) {
            run.setUpArena();
            arena = true;
        }
        return run;
    }

    /**
     * The slot and name of the mode the match menu offers on the admin's map: the one mode it
     * allows (which one comes first in the editor varies between starts).
     */
    static String[] playableMode(String menu) {
        // Matches an item line such as [12] IRON_SWORD "§aPlay Classic" and captures its slot, its
        // mode name and all following lore lines indented by eight spaces. Group 3 therefore holds
        // the whole lore block, where the arena count is found.
        Matcher item = Pattern.compile("\\[(\\d+)] \\S+ \"§aPlay (\\w+)\"((?:\n {8}.*)*)").matcher(menu);
        while (item.find()) {
            // Only a mode whose lore shows one available arena counts, and the first such match is
            // used. With no match, the test fails and the message includes the whole menu.
            if (item.group(3).contains("§e1 §aavailable arena(s)!")) return new String[]{item.group(1), item.group(2)};
        }
        throw new AssertionError("No playable mode in " + menu);
    }

    /** The names of the party events fired while the listener is registered. */
    public static class Events implements Listener {
        /**
         * CopyOnWriteArrayList lets the test read the list without a concurrent modification
         * error, even if handlers add from another thread.
         */
        final List<String> fired = new CopyOnWriteArrayList<>();

        /**
         * Only the simple class name is stored, so the assertions compare plain strings.
         */
        private void on(PartyEvent event) {
            fired.add(event.getClass().getSimpleName());
        }

        /**
         * Bukkit picks the event type from each handler's parameter, so each of the six party
         * events has its own method, and all of them feed the private one.
         */
        @EventHandler void on(PartyCreatedEvent event) { on((PartyEvent) event); }
        @EventHandler void on(PartyParticipantAddedEvent event) { on((PartyEvent) event); }
        @EventHandler void on(PartyParticipantAcceptedEvent event) { on((PartyEvent) event); }
        @EventHandler void on(PartyParticipantRemovedEvent event) { on((PartyEvent) event); }
        @EventHandler void on(PartyLeaderChangedEvent event) { on((PartyEvent) event); }
        @EventHandler void on(PartyDisbandEvent event) { on((PartyEvent) event); }
    }

    @Test
    void createInviteAcceptAndTeamFightToTheEnd() throws Exception {
        StandInRun run = run();
        Events events = new Events();
        // Nothing here unregisters the listener, so it keeps recording into its own list for the
        // rest of the run.
        run.server().getPluginManager().registerEvents(events, PhoenixDuels.getInstance().getOriginal());
        run.lines("join lead", "join mate", "join rival", "tick 20");
        // The saved location proves that rival leaves for the arena and, after the match, comes
        // back to exactly this spot.
        Location before = run.server().getPlayer("rival").getLocation();

        assertTrue(run.lines("lead /party create").contains("lead <- §aYou created a party."));
        String invite = run.lines("lead /party invite mate");
        assertTrue(invite.contains("mate <- §f§a§l[ACCEPT]§f§7 §f§c§l[DECLINE] {click: /party accept lead}"), invite);
        assertTrue(run.lines("mate /party accept lead").contains("lead <- §amate joined the party."));
        // rival's invitation and acceptance add the last Added and Accepted pair of events.
        run.lines("lead /party invite rival", "rival /party accept lead");
        // The leader is added as the party is made, before it is announced.
        assertEquals(List.of("PartyParticipantAddedEvent", "PartyCreatedEvent", "PartyParticipantAddedEvent", "PartyParticipantAcceptedEvent",
                "PartyParticipantAddedEvent", "PartyParticipantAcceptedEvent"), events.fired);

        // The fight menu splits the three into lead and mate against rival; Start, the mode, Create.
        String teams = run.lines("lead /party fight", "inv lead");
        assertTrue(teams.contains("[5] RED_STAINED_GLASS_PANE \"§cRed §7(2/12)\""), teams);
        assertTrue(teams.contains("[1] BLUE_STAINED_GLASS_PANE \"§9Blue §7(1/12)\""), teams);
        // Slot 4 opens the mode menu, and its dump is parsed for the slot and name of the playable
        // mode.
        String[] mode = playableMode(run.lines("click lead 4", "inv lead"));
        // The mode is clicked, then slot 50 creates the match, and 220 ticks cover the wait from
        // the match being found to its start.
        String start = run.lines("click lead " + mode[0], "click lead 50", "tick 220");
        assertTrue(start.contains("rival <- §aMatch found! Get ready."), start);
        assertTrue(start.contains("mate <- §aThe match has started! Good luck."), start);
        assertNotEquals(before, run.server().getPlayer("rival").getLocation(), "rival is in the arena");

        // Rival's death leaves the one-player team with no one, so the match ends 1-0; the 200
        // ticks cover the end and the return.
        String end = run.lines("kill rival lead", "tick 200");
        assertTrue(end.contains("mate <- [title] §6§lVICTORY / §7Your team won the match!"), end);
        assertTrue(end.contains("rival <- [title] §c§lDEFEAT / §7Your team lost the match."), end);
        // mode[1] comes from the menu, so the result line must name the same mode that was picked.
        assertTrue(end.contains("§ebeat §6rival §e1-0 in a §6" + mode[1] + " §eduel."), end);
        assertEquals(before, run.server().getPlayer("rival").getLocation());
    }

    @Test
    void aPartyChallengesAnotherThroughTheMatchSettings() throws Exception {
        StandInRun run = run();
        run.lines("join chal", "join other", "tick 20", "chal /party create", "other /party create");

        String opponents = run.lines("chal /party challenge", "inv chal");
        // Looks for the other party leader's head in the challenge menu; group 1 is its slot.
        Matcher other = Pattern.compile("\\[(\\d+)] PLAYER_HEAD \"§aother\"").matcher(opponents);
        assertTrue(other.find(), opponents);
        // Choosing the opponent opens the match settings (the choice does not close them).
        String settings = run.lines("click chal " + other.group(1), "inv chal");
        assertTrue(settings.contains("== Creating Match..."), settings);
        String[] mode = playableMode(settings);
        // The playable mode is picked and slot 50 sends the challenge, which reaches the other
        // leader as a clickable invitation.
        String sent = run.lines("click chal " + mode[0], "click chal 50");
        assertTrue(sent.contains("other <- §6chal §echallenged you to a §6" + mode[1] + " §eduel"), sent);
        assertTrue(sent.contains("{click: /duel accept chal}"), sent);
    }

    @Test
    void sizeLimitRefusalsAndTheLead() throws Exception {
        StandInRun run = run();
        Events events = new Events();
        run.server().getPluginManager().registerEvents(events, PhoenixDuels.getInstance().getOriginal());
        // p1 invites three players, but only p2 and p3 accept, so p4's invitation stays pending
        // and takes the fourth slot.
        run.lines("join p1", "join p2", "join p3", "join p4", "join p5", "join p6", "tick 20",
                "p1 /party invite p2", "p1 /party invite p3", "p1 /party invite p4", "p2 /party accept p1", "p3 /party accept p1");

        // The free edition's four slots hold the leader, two members and a pending invitation.
        assertTrue(run.lines("p1 /party invite p5").contains("p1 <- §c§cThe party is full."));
        // p5 switches party requests off, then p6's invitation is refused, and the refusal goes to
        // p6.
        assertTrue(run.lines("p5 /togglepartyrequest", "p6 /party invite p5")
                .contains("p6 <- §cThat player is not accepting requests right now."));
        assertTrue(run.lines("p2 /party kick p3").contains("p2 <- §cOnly the party leader can do this."));
        assertTrue(run.lines("p1 /party kick p1").contains("p1 <- §cYou can't kick the party leader."));
        // p3 quits first, so kickoffline has exactly one offline member to remove and name.
        assertTrue(run.lines("quit p3", "p1 /party kickoffline").contains("p1 <- §eOffline members were removed: p3"));

        // The lead passes by transfer; a leader who leaves disbands the party.
        assertTrue(run.lines("p1 /party transfer p2").contains("p1 <- §ap2 is now the party leader."));
        // The disband message reaches p1, the one member left after the leader goes.
        assertTrue(run.lines("p2 /party leave").contains("p1 <- §cThe party has been disbanded."));
        assertTrue(run.lines("p1 /party chat hi").contains("p1 <- §cYou are not in a party."));
        // containsAll is used because the list also holds the events from creating and joining
        // earlier in this test.
        assertTrue(events.fired.containsAll(List.of("PartyParticipantRemovedEvent", "PartyLeaderChangedEvent", "PartyDisbandEvent")), events.fired.toString());
    }
}
