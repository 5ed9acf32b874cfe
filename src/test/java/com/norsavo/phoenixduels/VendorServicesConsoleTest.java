/*
 * Drives the shared StandInRun through the vendor features, with vendor data pointed at test
 * resources, and reads each answer from the console. Several answers come only after some ticks,
 * so the two waitFor helpers tick the server, twenty ticks a round for up to a hundred rounds,
 * until the expected text appears.
 */
package com.norsavo.phoenixduels;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The vendor's services as the plug-in uses them, answered by the vendor stand-in with two
 * releases and two add-ons (test resources, folder vendor/): update notice, doctor, changelog,
 * add-ons, server link with metrics, and the web dashboard with a duel's report.
 */
class VendorServicesConsoleTest {

    @Test
    void theVendorStandInServesReleasesAddonsLinksAndTheDashboard() throws Exception {
        // Set before StandInRun.get(), which creates the run only on its first call in this JVM.
        System.setProperty("standin.vendor.data", "target/test-classes/vendor");
        StandInRun run = StandInRun.get();
        waitFor(run, "Version 1.1.0 is available (you have 1.0.0)");
        String admin = run.lines("join admin", "op admin", "quit admin", "join admin", "tick 30",
                "console /phoenixduels doctor", "admin /phoenixduels changelog", "tick 20", "inv admin");
        assertTrue(admin.contains("admin <- §6§lDuels §8»§f §eVersion §61.1.0 §eis available (you have 1.0.0)."), admin);
        assertTrue(admin.contains("§e[WARN] §fVersion§7: Lite 1.0.0 (latest: 1.1.0)"), admin);
        assertTrue(admin.contains("\"§e1.1.0 §7(2025-03-02, build 2)\"") && admin.contains("§a+ faster matchmaking\n        §e* lost items after a crash"), admin);
        assertTrue(admin.contains("\"§a1.0.0 §7(2025-01-10, build 1) §a- installed\""), admin);
        assertTrue(admin.contains("§a+ first release"), admin);

        String addons = run.lines("admin /phoenixduels editor", "admin /phoenixduels editor", "click admin 13", "tick 20", "inv admin");
        assertTrue(addons.contains("PAPER \"§2Boxing §8(Premium)\""), addons);
        assertTrue(addons.contains("PAPER \"§2Replays §8(Premium)\""), addons);

        // The link address is taken from the console, with whatever port and code were printed,
        // and then opened through the browse line.
        Matcher link = Pattern.compile("Open (http://127\\.0\\.0\\.1:\\d+/link/\\w+) to link").matcher(waitFor(run, "console /phoenixduels link", "to link"));
        assertTrue(link.find());
        assertTrue(run.lines("browse " + link.group(1)).contains("[browser] 200 Server"));
        assertTrue(waitFor(run, "console /phoenixduels dashboard", "to link it").contains("Use §e/phoenixduels dashboard link §7to link it."));
        assertTrue(waitFor(run, "console /phoenixduels dashboard link", "and enter the code").contains("§aOpen §ehttp://127.0.0.1:"));

        // A duel needs a playable map, so Arena1 is set up first; the duel's report is then
        // awaited by its summary line.
        run.setUpArena();
        run.lines("join duelA", "join duelB", "tick 20", "duelA /duel duelB Classic 1", "duelB /duel accept duelA", "tick 220",
                "kill duelB duelA", "tick 200");
        String console = waitFor(run, "[vendor] metrics from server");
        assertTrue(console.contains("§aThis server is linked."), console);
        assertTrue(waitFor(run, "classic on arena1: duelA win, duelB loss").contains("[vendor] dashboard report from"));
    }

    /** Runs the line, then ticks (about a second each) until the console shows the text; returns all printed. */
    private static String waitFor(StandInRun run, String line, String text) {
        String printed = run.lines(line);
        // Each round appends twenty ticks' output; after a hundred rounds the text so far is
        // returned and the caller's assertion fails.
        for (int i = 0; i < 100 && !printed.contains(text); i++) printed += run.lines("tick 20");
        return printed;
    }

    /**
     * Unlike the other waitFor, this one runs no line first, and it searches and returns all
     * output since the start, not just the new part.
     */
    private static String waitFor(StandInRun run, String text) {
        for (int i = 0; i < 100 && !run.all().contains(text); i++) run.lines("tick 20");
        return run.all();
    }
}
