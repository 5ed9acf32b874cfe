package com.norsavo.phoenixduels;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.Main;
import standin.server.StandInServer;

/**
 * The built plug-in started once in the stand-in server, as the server starts it, for every test
 * of this JVM (the plug-in keeps static state, so it starts only once). Tests talk to it through
 * console lines and read what was printed since their last line.
 */
public final class StandInRun {
    private static StandInRun instance;

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final StandInServer server;
    private final Main console;
    private final File folder;
    private int mark;

    private StandInRun() throws Exception {
        folder = Files.createTempDirectory("stand-in-server").toFile();
        server = new StandInServer(folder, new PrintStream(printed, true, StandardCharsets.UTF_8));
        server.loadPlugin(new File("target/classes"));
        server.enablePlugins();
        console = new Main(server);
    }

    /**
     * The started plug-in; its server and API instance are put back in place, since other tests
     * set their own.
     */
    public static synchronized StandInRun get() throws Exception {
        if (instance == null) instance = new StandInRun();
        org.bukkit.Bukkit.setServer(instance.server);
        com.norsavo.phoenixduels.api.PhoenixDuelsAPI.setPluginInstance(PhoenixDuels.getInstance());
        return instance;
    }

    /**
     * Everything printed since the server started.
     */
    public String all() {
        return printed.toString(StandardCharsets.UTF_8);
    }

    /**
     * Runs console lines and returns what was printed while they ran.
     */
    public String lines(String... lines) {
        mark = all().length();
        for (String line : lines) console.handle(line);
        return all().substring(mark);
    }

    public StandInServer server() {
        return server;
    }

    public File pluginFolder() {
        return new File(folder, "plugins/" + PhoenixDuels.getInstance().getOriginal().getName());
    }
}
