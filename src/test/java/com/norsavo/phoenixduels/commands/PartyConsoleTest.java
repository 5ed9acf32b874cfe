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
        Matcher item = Pattern.compile("\\[(\\d+)] \\S+ \"§aPlay (\\w+)\"((?:\n {8}.*)*)").matcher(menu);
        while (item.find()) {
            if (item.group(3).contains("§e1 §aavailable arena(s)!")) return new String[]{item.group(1), item.group(2)};
        }
        throw new AssertionError("No playable mode in " + menu);
    }

    /** The names of the party events fired while the listener is registered. */
    public static class Events implements Listener {
        final List<String> fired = new CopyOnWriteArrayList<>();

        private void on(PartyEvent event) {
            fired.add(event.getClass().getSimpleName());
        }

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
        run.server().getPluginManager().registerEvents(events, PhoenixDuels.getInstance().getOriginal());
        run.lines("join lead", "join mate", "join rival", "tick 20");
        Location before = run.server().getPlayer("rival").getLocation();

        assertTrue(run.lines("lead /party create").contains("lead <- §aYou created a party."));
        String invite = run.lines("lead /party invite mate");
        assertTrue(invite.contains("mate <- §f§a§l[ACCEPT]§f§7 §f§c§l[DECLINE] {click: /party accept lead}"), invite);
        assertTrue(run.lines("mate /party accept lead").contains("lead <- §amate joined the party."));
        run.lines("lead /party invite rival", "rival /party accept lead");
        // The leader is added as the party is made, before it is announced.
        assertEquals(List.of("PartyParticipantAddedEvent", "PartyCreatedEvent", "PartyParticipantAddedEvent", "PartyParticipantAcceptedEvent",
                "PartyParticipantAddedEvent", "PartyParticipantAcceptedEvent"), events.fired);

        // The fight menu splits the three into lead and mate against rival; Start, the mode, Create.
        String teams = run.lines("lead /party fight", "inv lead");
        assertTrue(teams.contains("[5] RED_STAINED_GLASS_PANE \"§cRed §7(2/12)\""), teams);
        assertTrue(teams.contains("[1] BLUE_STAINED_GLASS_PANE \"§9Blue §7(1/12)\""), teams);
        String[] mode = playableMode(run.lines("click lead 4", "inv lead"));
        String start = run.lines("click lead " + mode[0], "click lead 50", "tick 220");
        assertTrue(start.contains("rival <- §aMatch found! Get ready."), start);
        assertTrue(start.contains("mate <- §aThe match has started! Good luck."), start);
        assertNotEquals(before, run.server().getPlayer("rival").getLocation(), "rival is in the arena");

        String end = run.lines("kill rival lead", "tick 200");
        assertTrue(end.contains("mate <- [title] §6§lVICTORY / §7Your team won the match!"), end);
        assertTrue(end.contains("rival <- [title] §c§lDEFEAT / §7Your team lost the match."), end);
        assertTrue(end.contains("§ebeat §6rival §e1-0 in a §6" + mode[1] + " §eduel."), end);
        assertEquals(before, run.server().getPlayer("rival").getLocation());
    }
}
