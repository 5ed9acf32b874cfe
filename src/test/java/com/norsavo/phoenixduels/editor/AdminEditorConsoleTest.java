package com.norsavo.phoenixduels.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.StandInRun;

import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The admin command and the editor through the console, free edition, with the WorldEdit
 * stand-in on the server: a map and a mode made by an admin are played, the arena is put back
 * after a match, an edit outlives a reload, and the command refuses what it should.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdminEditorConsoleTest {
    static {
        // Set in the static initializer so it is in place before this class first calls
        // StandInRun.get().
        System.setProperty("standin.plugins", "WorldEdit");
    }
    /**
     * Static so the setup runs once for all the ordered tests. They build on each other's state:
     * Sumo, Arena1's regeneration and the created maps.
     */
    private static boolean arenaReady;

    /** The map Arena1 with Classic allowed, its admin and two players, set up for the first test that needs them. */
    private static StandInRun arena() throws Exception {
        StandInRun run = StandInRun.get();
        // Whichever test runs first sets up Arena1 and joins duelA and duelB; the later ones reuse
        // them.
        if (!arenaReady) {
            run.setUpArena();
            run.lines("join duelA", "join duelB", "tick 20");
            arenaReady = true;
        }
        return run;
    }

    @Test
    @Order(1)
    void adminMakesAMapAndAModeAndADuelPlaysThem() throws Exception {
        StandInRun run = arena();
        // The mode's id is the lower-cased name, which is why the clicks look for "(Id: sumo)" and
        // the duel asks for "sumo".
        assertTrue(run.lines("admin /phoenixduels createmode Sumo").contains("admin <- §aCreated successfully."));
        // The kit of the new mode takes the admin's inventory (shift-right click on Kit Items).
        // An editor closed more than 5 seconds ago opens on its main screen.
        run.lines("give admin STONE_SWORD", "tick 101", "admin /phoenixduels editor", "click admin 19");
        // slotOf finds the slot by the item's text, so the test doesn't depend on where the new
        // mode lands in the list.
        run.lines("click admin " + run.slotOf("admin", "(Id: sumo)"), "click admin 13 shiftright", "click admin 27", "click admin 45");
        // The mode: its display name typed in chat, its loadout linked to that kit.
        run.lines("click admin 11");
        // The chat text keeps its & code; it shows as §e in the challenge at 163.
        run.lines("click admin " + run.slotOf("admin", "(Id: sumo)"), "click admin 11", "click admin 13", "admin say &eSumo");
        run.lines("click admin 9", "click admin 13 right");
        run.lines("click admin " + run.slotOf("admin", "(Id: sumo)"));
        // The map allows the mode.
        run.lines("click admin 36", "click admin 45", "click admin 10", "click admin 10", "click admin 20");
        run.lines("click admin " + run.slotOf("admin", "Allow Mode"));
        run.lines("click admin " + run.slotOf("admin", "(Id: sumo)"), "close admin");

        // One round, so a single kill at 168 ends the match.
        String invite = run.lines("duelA /duel duelB sumo 1");
        assertTrue(invite.contains("challenged you to a §6§eSumo §eduel"), invite);
        run.lines("duelB /duel accept duelA", "tick 220");
        // Slot 0 holds the sword given to admin before the kit was taken, so the mode's loadout
        // came from that kit.
        assertEquals(Material.STONE_SWORD, run.server().getPlayer("duelA").getInventory().getItem(0).getType());
        // Without regeneration the arena can't be changed.
        assertTrue(run.lines("break duelA 20 70 20").contains("The break of AIR by duelA was cancelled"));
        // The winner is shown with full health (20) and the score 1-0.
        String end = run.lines("kill duelB duelA", "tick 200");
        assertTrue(end.contains("§6duelA §7(20❤) §ebeat §6duelB §e1-0 in a §6§eSumo §eduel."), end);
    }

    @Test
    @Order(2)
    void blocksChangedInAMatchArePutBackFromTheSchematic() throws Exception {
        StandInRun run = arena();
        World world = run.server().getWorld("world");
        // A block of the arena, then regeneration switched on and the arena saved.
        run.lines("place admin 20 70 20 STONE", "admin /phoenixduels editor", "click admin 10", "click admin 10", "click admin 21", "click admin 29", "click admin 33", "tick 5", "close admin");
        run.lines("duelA /duel duelB Classic 1", "duelB /duel accept duelA", "tick 220");
        String built = run.lines("break duelA 20 70 20", "place duelA 21 70 21 COBBLESTONE", "place duelA 21 62 21 COBBLESTONE");
        assertTrue(built.contains("duelA broke STONE at 20 70 20"), built);
        assertTrue(built.contains("duelA placed COBBLESTONE at 21 70 21"), built);
        // Outside the battle region the arena stays as it is.
        assertTrue(built.contains("The place of COBBLESTONE by duelA was cancelled"), built);
        run.lines("kill duelB duelA", "tick 200");
        // After the match the broken stone is back and the placed cobblestone is gone.
        assertEquals(Material.STONE, world.getBlockAt(20, 70, 20).getType());
        assertEquals(Material.AIR, world.getBlockAt(21, 70, 21).getType());
    }

    @Test
    @Order(3)
    void reloadKeepsAnEditorEdit() throws Exception {
        StandInRun run = arena();
        // Maps > arena1 > Display > Display Name, typed in chat.
        run.lines("admin /phoenixduels editor", "click admin 10", "click admin 10", "click admin 12", "click admin 13", "admin say &bCastle", "close admin");
        // The reload must not lose the display name typed before it.
        assertTrue(run.lines("admin /phoenixduels reload").contains("admin <- §aThe plugin has been reloaded."));
        // The file keeps the & code as typed; the menu at 199 shows it translated.
        assertTrue(Files.readString(run.pluginFolder().toPath().resolve("maps/arena1.yml")).contains("display-name: '&bCastle'"));
        // At 20 ticks a second, 101 ticks is just past the 5 seconds after which the editor opens
        // on its main screen.
        String shown = run.lines("tick 101", "admin /phoenixduels editor", "click admin 10", "inv admin");
        assertTrue(shown.contains("§bCastle §7(Id: arena1)"), shown);
        run.lines("close admin");
    }

    @Test
    @Order(4) // it fills the free edition's maps and modes
    void adminCommandRefusalsAndUsage() throws Exception {
        StandInRun run = arena();
        // duelB is not an admin and is refused before the name is looked at.
        assertTrue(run.lines("duelB /phoenixduels createmap X").contains("duelB <- §cYou can't use this command right now."));
        // Without a name the usage line is shown, not an error.
        assertTrue(run.lines("admin /phoenixduels createmap").contains("admin <- §e/phoenixduels createmap <name> §7- Create a new map."));
        // Arena1 already exists from the setup, so the name clashes.
        assertTrue(run.lines("admin /phoenixduels createmap Arena1").contains("admin <- §cA map named Arena1 already exists."));
        assertTrue(run.lines("admin /phoenixduels deletemap Nope").contains("admin <- §cThere is no map named Nope."));
        // The free edition keeps to five maps and five modes (four of them shipped).
        String maps = run.lines("admin /phoenixduels createmap M2", "admin /phoenixduels createmap M3", "admin /phoenixduels createmap M4",
                "admin /phoenixduels createmap M5", "admin /phoenixduels createmap M6");
        // Arena1 plus M2 to M5 make 5 maps, so M6 is the one refused.
        assertTrue(maps.contains("admin <- §cThe free edition allows up to 5 maps."), maps);
        String modes = run.lines("admin /phoenixduels createmode M7", "admin /phoenixduels createmode M8");
        // Four shipped modes plus Sumo make 5, so M7 is already refused.
        assertTrue(modes.contains("admin <- §cThe free edition allows up to 5 modes."), modes);
        // The editor is an inventory, so the console can't open it.
        assertTrue(run.lines("console /phoenixduels editor").contains("Only players in the game can use this command."));
    }
}
