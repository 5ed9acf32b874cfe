package com.norsavo.phoenixduels.registry.menus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.StandInRun;

import org.junit.jupiter.api.Test;

/**
 * A player opens the stats menu and clicks one of its configured items.
 */
class StatsMenuTest {

    @Test
    void statsShowsItsConfiguredItemsAndAClickRunsTheItemsActions() throws Exception {
        StandInRun run = StandInRun.get();
        run.lines("join menuPlayer", "tick 20");

        String stats = run.lines("menuPlayer /stats", "inv menuPlayer");
        assertTrue(stats.contains("== Your Stats (54 slots)"), stats);
        assertTrue(stats.contains("[5] NETHER_STAR \"§aLeaderboard\""), stats);

        // The leaderboard item's actions: a click sound, then the leaderboard menu.
        String click = run.lines("click menuPlayer 5", "inv menuPlayer");
        assertTrue(click.contains("menuPlayer <- [sound] UI_BUTTON_CLICK"), click);
        assertTrue(click.contains("== Leaderboard (54 slots)"), click);
        // Running the actions does not take the item out of the menu.
        assertTrue(run.lines("inv menuPlayer").contains("[5] NETHER_STAR"), "the clicked item stays in the menu");
    }
}
