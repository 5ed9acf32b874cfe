/*
 * Checks that ServerCommandManager puts only enabled commands on the server's command map. A
 * reload applies later enable switches in both directions. Unregistering removes the bound Bukkit
 * command, while a disabled command stays in the manager's own list.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.sdk.TestServerPlugin;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

class ServerCommandManagerTest {

    @TempDir
    Path folder;

    @Test
    void onlyEnabledCommandsAreOnTheCommandMapAndAReloadFollowsTheSwitch() {
        // Console output goes to a null stream, so the test prints nothing.
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(PrintStream.nullOutputStream()));
        ServerCommandManager manager = new TestServerPlugin(folder.toFile()).getCommandManager();
        List<String> ran = new ArrayList<>();
        ServerCommand duel = new ServerCommand("duel") {
            @Override
            public boolean execute(ServerCommandManager m, CommandSender sender, String label, String[] args) {
                // Records the label and then the arguments, so dispatching "duel Steve" is
                // recorded as "duel Steve".
                ran.add(label + " " + String.join(" ", args));
                return true;
            }
        };
        ServerCommand off = new ServerCommand("party") {
            @Override
            public boolean execute(ServerCommandManager m, CommandSender sender, String label, String[] args) {
                ran.add("party");
                return true;
            }
        };

        manager.registerCommand(duel, true);
        // This command is registered but disabled. It is known to the manager but not bound on the
        // map, so dispatching "party" runs nothing and getRegisteredCommand returns null.
        manager.registerCommand(off, false);
        server.dispatchCommand(server.getConsoleSender(), "duel Steve");
        server.dispatchCommand(server.getConsoleSender(), "party");
        assertEquals(List.of("duel Steve"), ran);
        assertNull(off.getRegisteredCommand());

        // A reload puts a command that was switched on onto the map, and takes one switched off away.
        off.setEnabled(true);
        duel.setEnabled(false);
        manager.reload();
        server.dispatchCommand(server.getConsoleSender(), "party");
        // After the reload no command is bound to "duel", so ran gains only "party".
        server.dispatchCommand(server.getConsoleSender(), "duel Alex");
        assertEquals(List.of("duel Steve", "party"), ran);
        assertFalse(manager.getBukkitKnownCommands().containsKey("duel"));

        // Kept before unregistering, to check that this exact object leaves the map's values, not
        // just its name.
        org.bukkit.command.Command bound = off.getRegisteredCommand();
        manager.unregisterCommand(off);
        assertFalse(manager.getBukkitKnownCommands().containsValue(bound));
        // duel is disabled and off the map but is still in the manager's list of registered
        // commands.
        assertTrue(manager.getRegisteredCommands().contains(duel));
    }
}
