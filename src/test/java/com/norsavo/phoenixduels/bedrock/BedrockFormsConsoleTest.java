/*
 * Each test drives the shared StandInRun with console lines and searches the returned text for the
 * expected output: players are marked as Bedrock, join, run commands, wait ticks, then answer
 * forms, click chests or dump inventories. The first test checks that a form button and the
 * matching chest click both open the same Leaderboard menu. The second toggles a player's menu
 * preference twice with /phoenixduels forms. The Floodgate property is set in @BeforeAll, so it is
 * in place before either test first calls StandInRun.get().
 */
package com.norsavo.phoenixduels.bedrock;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.StandInRun;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Bedrock players (Floodgate on the stand-in server) get the menus that have a form as forms.
 */
class BedrockFormsConsoleTest {

    @BeforeAll
    static void floodgateOnTheServer() {
        System.setProperty("standin.plugins", "floodgate");
    }

    @Test
    void statsAsFormWhoseButtonDoesWhatTheChestClickDoes() throws Exception {
        StandInRun run = StandInRun.get();
        // The name is marked as Bedrock before it joins, and tick 20 lets both joins finish before
        // any command.
        run.lines("bedrock bedrockA", "join bedrockA", "join javaA", "tick 20");

        String form = run.lines("bedrockA /stats", "tick 2");
        assertTrue(form.contains("[form to bedrockA] Your Stats"), form);
        assertTrue(form.contains("    §fGlobal Elo: §a500"), form);
        assertTrue(form.contains("  [0] §aLeaderboard  (PATH textures/items/nether_star)"), form);
        assertTrue(form.contains("  [2] Switch to chest menus"), form);

        // Form button 0 is the Leaderboard entry; chest slot 5 on the Java player's stats menu
        // should lead to the same 54-slot Leaderboard.
        String answered = run.lines("form bedrockA 0", "tick 2", "inv bedrockA");
        String clicked = run.lines("javaA /stats", "tick 2", "click javaA 5", "tick 2", "inv javaA");
        assertTrue(clicked.contains("== Leaderboard (54 slots)"), clicked);
        assertTrue(answered.contains("== Leaderboard (54 slots)"), answered);
    }

    @Test
    void formsCommandSwitchesToChestsAndBack() throws Exception {
        StandInRun run = StandInRun.get();
        run.lines("bedrock bedrockB", "join bedrockB", "tick 20");

        // The first toggle moves bedrockB from forms to chests, so the /stats that follows opens a
        // chest.
        String chest = run.lines("bedrockB /phoenixduels forms", "bedrockB /stats", "tick 2", "inv bedrockB");
        assertTrue(chest.contains("bedrockB <- §aYou will now see chest menus."), chest);
        assertTrue(chest.contains("== Your Stats (54 slots)"), chest);

        // The chest is closed first, then the second toggle brings the form back.
        String form = run.lines("close bedrockB", "bedrockB /phoenixduels forms", "bedrockB /stats", "tick 2");
        assertTrue(form.contains("bedrockB <- §aYou will now see forms."), form);
        assertTrue(form.contains("[form to bedrockB] Your Stats"), form);
    }
}
