package com.norsavo.phoenixduels.managers.matchs.match.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.StandInRun;
import com.norsavo.phoenixduels.api.events.MatchSpectatorJoinEvent;
import com.norsavo.phoenixduels.api.events.MatchSpectatorLeaveEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Spectating through the console: the ongoing matches menu, the spectator's state and hotbar, and
 * the spectator's return when the match ends; the refusals of /spectate.
 */
class SpectateConsoleTest {

    @BeforeAll
    static void arena() throws Exception {
        StandInRun.get().setUpArena();
    }

    @Test
    void spectatorWatchesUsesHotbarAndIsReturned() throws Exception {
        StandInRun run = StandInRun.get();
        List<String> events = new ArrayList<>();
        // Registered under the plug-in's own instance from getOriginal().
        run.server().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onJoin(MatchSpectatorJoinEvent event) {
                events.add("join " + event.getPlayer().getName());
            }

            @EventHandler
            public void onLeave(MatchSpectatorLeaveEvent event) {
                events.add("leave " + event.getPlayer().getName());
            }
        }, PhoenixDuels.getInstance().getOriginal());
        // An admin adds a players list item to the spectator hotbar (which only has its leave item).
        Files.writeString(new File(run.pluginFolder(), "spectator_hotbar.yml").toPath(), "items:\n  players:\n"
                + "    slot: 0\n    material: COMPASS\n    display-name: '&aPlayers'\n    actions:\n    - '[MENU] spectator_players'\n");
        // The diamonds given to the watcher must come back once spectating ends.
        run.lines("console /phoenixduels reload menus", "join specA", "join specB", "join watcher", "tick 20",
                "give watcher DIAMOND 3", "specA /duel specB Classic 3", "specB /duel accept specA", "tick 220");

        String joined = run.lines("watcher /duelmatches", "click watcher 12", "tick 5", "state watcher", "inv watcher");
        assertTrue(joined.contains("specA <- §7watcher is now spectating."), joined);
        // Where a player of the match stands (the map has no spectator spot), flying, invisible and hidden.
        assertTrue(List.of(run.server().getPlayer("specA").getLocation(), run.server().getPlayer("specB").getLocation())
                .contains(run.server().getPlayer("watcher").getLocation()));
        // The spectator stays in SURVIVAL; flying, invisibility and hiding are what set them
        // apart.
        assertTrue(joined.contains(", SURVIVAL, health 20.0, flying, INVISIBILITY, hidden from admin "), joined);
        assertFalse(run.server().getPlayer("specA").canSee(run.server().getPlayer("watcher")));
        // The added compass takes slot 0, next to the leave barrier in slot 4.
        assertTrue(joined.contains("[0] COMPASS \"§aPlayers\"\n  [4] BARRIER \"§cLeave\""), joined);

        // The players list teleports to the player clicked; the leave item ends spectating.
        String list = run.lines("use watcher 0", "inv watcher");
        assertTrue(list.contains("_WOOL \"§aspecB §7(0)\""), list);
        run.lines("click watcher " + run.slotOf("watcher", "specB"), "tick 5");
        assertEquals(run.server().getPlayer("specB").getLocation(), run.server().getPlayer("watcher").getLocation());
        String left = run.lines("use watcher 4", "tick 5", "state watcher");
        assertTrue(left.contains("watcher <- §7You are no longer spectating."), left);
        // Leaving puts the watcher at the world spawn, 0.5 64.0 0.5.
        assertTrue(left.contains("watcher at world 0.5 64.0 0.5, SURVIVAL, health 20.0,"), left);

        // Back as a spectator; specB leaves, so the match ends and the spectator is returned.
        run.lines("watcher /spectate specA", "tick 5", "specB /leave", "tick 200");
        String after = run.lines("state watcher", "inv watcher");
        // The line ends after health, so flying, invisibility and hiding were all removed on
        // return.
        assertTrue(after.contains("watcher at world 0.5 64.0 0.5, SURVIVAL, health 20.0\n"), after);
        // The diamonds given before spectating are back in slot 0.
        assertTrue(after.contains("[0] DIAMOND x3\n"), after);
        // The return at the end of the match adds no leave event; only the leave item did.
        assertEquals(List.of("join watcher", "leave watcher", "join watcher"), events);
    }

    @Test
    void refusals() throws Exception {
        StandInRun run = StandInRun.get();
        // refA is op so that, in the match, the command whitelist lets refA through while it stops
        // refB.
        run.lines("join refA", "join refB", "op refA", "tick 20");
        String out = run.lines("refA /spectate refA", "refA /spectate refB",
                "refA /duel refB Classic 3", "refB /duel accept refA", "tick 20",
                // In the match: the command whitelist stops a player; an admin gets past it.
                "refB /spectate refA", "refA /spectate refB", "refB /leave", "tick 200");
        assertTrue(out.contains("refA <- §cYou can't spectate yourself."), out);
        assertTrue(out.contains("refA <- §crefB is not in a match."), out);
        assertTrue(out.contains("refB <- §cYou can't use this command during a match."), out);
        // Past the whitelist, refA is still refused for being in a match.
        assertTrue(out.contains("refA <- §cYou are already in a match."), out);
    }
}
