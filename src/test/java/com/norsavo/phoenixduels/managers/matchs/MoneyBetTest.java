package com.norsavo.phoenixduels.managers.matchs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.StandInRun;

import org.junit.jupiter.api.Test;

/**
 * A money wager set in the duel menu, with Vault's economy on the server: refused while a player
 * can't pay it, then taken from both at the start and paid to the winner.
 */
class MoneyBetTest {

    @Test
    void wagerIsRefusedWithoutTheMoneyThenPaidToTheWinner() throws Exception {
        // Set before the run is fetched, so the server it returns has Vault's economy.
        System.setProperty("standin.vault", "true");
        StandInRun run = StandInRun.get();
        run.setUpArena();
        run.lines("join monA", "join monB", "tick 20", "money monA 100", "money monB 30");

        wager50OnClassic(run);
        String refused = run.lines("click monA 16", "monB /duel accept monA", "tick 20");
        // monB has 30, less than the 50 wager, so the duel is refused.
        assertTrue(refused.contains("monA <- §cThese players don't have 50: monB"), refused);

        // After the wager: monA 100 - 50 + 100 = 150, monB 80 - 50 = 30.
        run.lines("money monB 80");
        wager50OnClassic(run);
        run.lines("click monA 16", "monB /duel accept monA", "tick 230", "kill monB monA", "tick 200");
        assertEquals(150, run.server().getVault().getBalance(run.server().getPlayer("monA")));
        assertEquals(30, run.server().getVault().getBalance(run.server().getPlayer("monB")));
    }

    /** In the duel menu to monB, monA sets a wager of 50 (typed in chat) and picks Classic. */
    private static void wager50OnClassic(StandInRun run) {
        // The wager is typed in chat; tick 2 lets the chat input be handled before the next click.
        run.lines("monA /duel monB", "click monA 14", "monA say 50", "tick 2", "click monA 11");
        run.lines("click monA " + run.slotOf("monA", "Classic"));
    }
}
