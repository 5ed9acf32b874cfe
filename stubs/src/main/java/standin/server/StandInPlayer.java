// Part of the stand-in server: an online player, who keeps what the server sends them so the
// console can show it.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final UUID uniqueId;
    private final String name;
    private final List<String> received = new ArrayList<>();
    private Location location;
    private boolean online = true;
    private final java.util.Map<String, List<org.bukkit.metadata.MetadataValue>> metadata = new java.util.concurrent.ConcurrentHashMap<>();

    public StandInPlayer(StandInServer server, UUID uniqueId, String name, Location location) {
        this.server = server;
        this.uniqueId = uniqueId;
        this.name = name;
        this.location = location;
    }

    /**
     * Keeps a line the player sees, with its kind (chat, title, action bar, sidebar...), and
     * prints it on the console.
     */
    public void receive(String kind, String text) {
        String line = kind.isEmpty() ? text : "[" + kind + "] " + text;
        synchronized (received) {
            received.add(line);
        }
        server.print(name + " <- " + line);
    }

    /**
     * What the player received since the last call.
     */
    public List<String> drainReceived() {
        synchronized (received) {
            List<String> copy = new ArrayList<>(received);
            received.clear();
            return copy;
        }
    }

    void setOnline(boolean online) {
        this.online = online;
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
    public Location getLocation() {
        return location.clone();
    }

    public void setLocation(Location location) {
        this.location = location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public void sendMessage(String message) {
        receive("", message);
    }

    /**
     * Chat components arrive as their legacy text, followed by the command or link a click on
     * them would run.
     */
    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                StringBuilder text = new StringBuilder(BaseComponent.toLegacyText(components));
                for (BaseComponent component : components) appendClicks(component, text);
                receive("", text.toString());
            }
        };
    }

    private static void appendClicks(BaseComponent component, StringBuilder text) {
        if (component.getClickEvent() != null) text.append(" {click: ").append(component.getClickEvent().getValue()).append('}');
        if (component.getExtra() != null) {
            for (BaseComponent extra : component.getExtra()) appendClicks(extra, text);
        }
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) sendMessage(message);
    }

    /**
     * The stand-in hides no player from another, so every player is shown already.
     */
    @Override
    public void showPlayer(org.bukkit.plugin.Plugin plugin, Player player) {
    }

    @Override
    public boolean isValid() {
        return online;
    }

    @Override
    public boolean teleport(Location location) {
        if (!online) return false;
        setLocation(location);
        return true;
    }

    @Override
    public List<org.bukkit.metadata.MetadataValue> getMetadata(String metadataKey) {
        return new ArrayList<>(metadata.getOrDefault(metadataKey, new ArrayList<>()));
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return !metadata.getOrDefault(metadataKey, new ArrayList<>()).isEmpty();
    }

    /**
     * Attaches a value, as another plug-in (a vanish plug-in, say) would.
     */
    public void addMetadata(String metadataKey, org.bukkit.metadata.MetadataValue value) {
        metadata.computeIfAbsent(metadataKey, key -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(value);
    }
}
