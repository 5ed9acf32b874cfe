// Part of the stand-in server: a player the server knows by id, online or not.
package standin.server;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class StandInOfflinePlayer implements OfflinePlayer {
    private final StandInServer server;
    private final UUID uniqueId;
    private final String name;

    public StandInOfflinePlayer(StandInServer server, UUID uniqueId, String name) {
        this.server = server;
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uniqueId);
    }
}
