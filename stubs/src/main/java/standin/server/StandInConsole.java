// Part of the stand-in server: the console as a command sender; what it is sent is printed.
package standin.server;

import org.bukkit.command.ConsoleCommandSender;

public class StandInConsole implements ConsoleCommandSender {
    private final StandInServer server;

    public StandInConsole(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[console] " + message);
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) sendMessage(message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    /** The console holds every permission. */
    @Override
    public boolean hasPermission(String permission) {
        // Bukkit's console lacks permissions that default to false.
        return true;
    }
}
