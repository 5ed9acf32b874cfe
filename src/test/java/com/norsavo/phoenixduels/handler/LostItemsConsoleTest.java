package com.norsavo.phoenixduels.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.StandInRun;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;

/**
 * Items a player wins in a duel with item betting but has no room for are kept as lost items,
 * and /duellostitems gives them back once there is room.
 */
class LostItemsConsoleTest {

    @Test
    void wonBetWithoutRoomIsStoredAndRecovered() throws Exception {
        StandInRun run = StandInRun.get();
        // The arena's map decides which mode the challenge menu offers at 257.
        run.setUpArena();
        run.lines("join lostA", "join lostB", "tick 20");
        // lostA's inventory is full but for the diamonds they bet; lostB bets gold.
        PlayerInventory inventory = run.server().getPlayer("lostA").getInventory();
        inventory.setItem(0, new ItemStack(Material.DIAMOND, 3));
        // Slots 0 to 35 are the 36 main slots. Once the diamonds are bet, only slot 0 is free, and
        // the diamonds come back to it.
        for (int slot = 1; slot < 36; slot++) inventory.setItem(slot, new ItemStack(Material.STONE));
        run.server().getPlayer("lostB").getInventory().setItem(0, new ItemStack(Material.GOLD_INGOT, 2));

        // The challenge menu: the mode the map allows, item betting on, send.
        String mode = Duels.getModesManager().getModeOrNull(
                Duels.getMapsManager().getMaps().get(0).getAllowedModeIds().iterator().next()).getDisplayName();
        // The mode comes from the first map's allowed modes, so no mode name is written into the
        // test. Group 1 is the slot of its "Play" button.
        Matcher modeSlot = Pattern.compile("\\[(\\d+)] \\w+ \"§aPlay " + mode + "\"")
                .matcher(run.lines("lostA /duel lostB", "click lostA 11", "inv lostA"));
        assertTrue(modeSlot.find(), mode);
        run.lines("click lostA " + modeSlot.group(1), "click lostA 15", "click lostA 16",
                "lostB /duel accept lostA", "tick 40");

        // Each picks up the first hotbar slot (raw slot 81 under the 54 of the menu), drops it on
        // the bet area and gets ready; the bet counts down, then the match.
        String bets = run.lines("click lostA 81", "tick 2", "click lostA 10", "tick 2",
                "click lostB 81", "tick 2", "click lostB 10", "tick 2", "inv lostB",
                "click lostA 2", "click lostB 2", "tick 360");
        // Raw slot 81 is the 54 menu slots plus the 27 main slots, the first hotbar slot. lostB's
        // view shows lostA's diamonds at slot 14, named with their owner.
        assertTrue(bets.contains("[14] DIAMOND x3 \"§aDiamond §7(lostA)\""), bets);
        assertTrue(bets.contains("lostA <- §aThe match has started! Good luck."), bets);

        // lostA wins: the diamonds go back to their free slot, the gold has no room.
        String end = run.lines("kill lostB lostA", "tick 200");
        assertTrue(end.contains("lostA <- §eYou have items from a match waiting for you. Use §6/duellostitems §eto get them back."), end);
        // The winner's own bet fits back into slot 0; only the gold needs a place elsewhere.
        assertEquals(new ItemStack(Material.DIAMOND, 3), inventory.getItem(0));

        // Clicking with a full inventory refuses, and the gold stays listed.
        String menu = run.lines("lostA /duellostitems", "inv lostA", "click lostA 0");
        assertTrue(menu.contains("[0] GOLD_INGOT x2\n        \n        §6Left-Click: §eClick to recover."), menu);
        assertTrue(menu.contains("lostA <- §cYour inventory is full."), menu);

        // Emptying slot 5 makes room; the recovered gold lands there (asserted at 284).
        inventory.setItem(5, null);
        String recovered = run.lines("click lostA 0", "tick 5", "inv lostA");
        assertTrue(recovered.contains("lostA <- §aYou got your item back."), recovered);
        assertTrue(!recovered.contains("GOLD_INGOT"), recovered);
        // The stack comes back whole: 2 gold ingots, not split.
        assertEquals(new ItemStack(Material.GOLD_INGOT, 2), inventory.getItem(5));
    }
}
