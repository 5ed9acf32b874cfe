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
    void enabledCommandsRunUnderTheirLabelAndThePluginPrefixUntilUnregistered() {
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(PrintStream.nullOutputStream()));
        ServerCommandManager manager = new TestServerPlugin(folder.toFile()).getCommandManager();
        List<String> ran = new ArrayList<>();
        ServerCommand duel = new ServerCommand("duel") {
            @Override
            public boolean execute(ServerCommandManager m, CommandSender sender, String label, String[] args) {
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
        manager.registerCommand(off, false);
        server.dispatchCommand(server.getConsoleSender(), "duel Steve");
        server.dispatchCommand(server.getConsoleSender(), "testplugin:duel Alex");
        server.dispatchCommand(server.getConsoleSender(), "party");

        assertEquals(List.of("duel Steve", "testplugin:duel Alex"), ran);
        assertEquals(2, manager.getRegisteredCommands().size());
        assertNull(off.getRegisteredCommand());

        org.bukkit.command.Command bound = duel.getRegisteredCommand();
        manager.unregisterCommand(duel);
        assertFalse(manager.getBukkitKnownCommands().containsValue(bound));
        assertFalse(manager.getBukkitKnownCommands().containsKey("duel"));
        assertTrue(manager.getRegisteredCommands().contains(off));
    }
}
