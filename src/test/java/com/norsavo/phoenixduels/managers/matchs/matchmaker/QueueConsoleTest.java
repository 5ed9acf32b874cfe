/*
 * Checks the queue commands on a shared run whose arena is set up once for the class. The first
 * test registers a listener that records queue start and stop and both rating-change events in the
 * order they fire, queues two players for ranked Classic, lets one kill the other, and compares
 * the messages, the event list and the /stats menu with the expected ratings. The second test
 * checks refusals: the FFA argument, queueing twice, and an unranked-win requirement set in the
 * editor and replayed away in a finally block.
 */
package com.norsavo.phoenixduels.managers.matchs.matchmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.StandInRun;
import com.norsavo.phoenixduels.api.events.MatchPlayerChangeEloEvent;
import com.norsavo.phoenixduels.api.events.PlayerGlobalEloChangeEvent;
import com.norsavo.phoenixduels.api.events.queue.ProfileQueueStartEvent;
import com.norsavo.phoenixduels.api.events.queue.ProfileQueueStopEvent;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The queues through the console: two players meet in the ranked queue and the match changes
 * both ratings; the queue's refusals and its leave command.
 */
class QueueConsoleTest {

    @BeforeAll
    static void arena() throws Exception {
        StandInRun.get().setUpArena();
    }

    @Test
    void rankedQueueMatchChangesBothRatings() throws Exception {
        StandInRun run = StandInRun.get();
        List<String> events = new ArrayList<>();
        // The listener appends to events as each event fires, so the list keeps their firing
        // order.
        run.server().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onStart(ProfileQueueStartEvent event) {
                events.add("start");
            }

            @EventHandler
            public void onStop(ProfileQueueStopEvent event) {
                events.add("stop");
            }

            @EventHandler
            public void onElo(MatchPlayerChangeEloEvent event) {
                events.add(event.getPlayer().getName() + " " + event.getOldElo() + ">" + event.getNewElo());
            }

            @EventHandler
            public void onGlobal(PlayerGlobalEloChangeEvent event) {
                events.add(event.getPlayer().getName() + " global " + event.getOldElo() + ">" + event.getNewElo());
            }
        }, PhoenixDuels.getInstance().getOriginal());
        run.lines("join rankA", "join rankB", "op rankA", "tick 20");

        // rankA waits alone and is told it joined; rankB's join makes the pair, and rankB is told
        // a match was found.
        String found = run.lines("rankA /queue ranked solo Classic", "rankB /queue ranked solo Classic", "tick 20");
        assertTrue(found.contains("rankA <- §aYou joined the queue."), found);
        assertTrue(found.contains("rankB <- §aMatch found! Get ready."), found);

        // In the match, even an admin (whom the command whitelist lets through) can't queue.
        String fight = run.lines("tick 220", "rankA /queue ranked solo Classic", "kill rankB rankA");
        assertTrue(fight.contains("rankA <- §crankA is already in a match."), fight);
        // Classic is won in one round; both start at elo.yml's 500, K 32.
        assertTrue(fight.contains("rankA <- §7Your new rating: §6516 §8(§7global: §6504§8)"), fight);
        assertTrue(fight.contains("rankB <- §7Your new rating: §6484 §8(§7global: §6496§8)"), fight);
        // Both queue starts come before both stops, and each player's mode rating change is
        // followed by their global one, winner first.
        assertEquals(List.of("start", "start", "stop", "stop",
                "rankA 500>516", "rankA global 500>504", "rankB 500>484", "rankB global 500>496"), events);

        // tick 120 runs before /stats, and the menu must show the new global rating of 504.
        String stats = run.lines("tick 120", "rankA /stats", "inv rankA");
        assertTrue(stats.contains("§fGlobal Elo: §a504"), stats);
    }

    @Test
    void refusalsAndLeave() throws Exception {
        StandInRun run = StandInRun.get();
        run.lines("join queueX", "tick 20");

        // FFA queues are Premium: a teaser for admins, an unknown argument for the others.
        String ffa = run.lines("admin /queue ffa", "queueX /queue ffa");
        assertTrue(ffa.contains("admin <- §6§lDuels §8»§f §dFree-for-all queue §7is a Premium feature."), ffa);
        assertTrue(ffa.contains("queueX <- §cUnknown argument."), ffa);

        // queueX joins the unranked queue, then tries the queue command and the queue menu again
        // while still queued.
        String queued = run.lines("queueX /queue unranked solo Classic", "queueX /queue", "inv queueX", "click queueX 14");
        assertTrue(queued.contains("§cYou are already in a queue.\n"), queued);
        assertTrue(queued.contains("queueX <- §cYou are already in a queue."), queued);
        assertTrue(run.lines("queueX /leave").contains("queueX <- §eYou left the queue."));

        // An admin asks for 10 unranked wins before ranked play, in the editor's ranked settings.
        String editor = "admin /phoenixduels editor";
        // Opens the editor and walks by fixed slots to the ranked settings, where these clicks set
        // the requirement of 10 unranked wins.
        run.lines(editor, "click admin 43", "click admin 12", "click admin 16", "click admin 29", "close admin");
        try {
            String ranked = run.lines("queueX /queue ranked solo Classic", "queueX /queue", "click queueX 14", "click queueX 10");
            ranked += run.lines("click queueX " + run.slotOf("queueX", "Classic"));
            assertTrue(ranked.contains("queueX <- §cYou need 10 more unranked wins before you can play ranked."), ranked);
            // queueX has left the unranked queue without playing, so it has no unranked wins and
            // all 10 are still needed.
            assertTrue(ranked.contains("queueX <- §cqueueX has not won enough unranked games to play ranked."), ranked);
        } finally {
            // Replays the same editor clicks in finally, so they run even when an assertion above
            // fails and turn the requirement back off for the rest of the run.
            run.lines(editor, "click admin 43", "click admin 12", "click admin 16", "click admin 29", "close admin");
        }
    }
}
