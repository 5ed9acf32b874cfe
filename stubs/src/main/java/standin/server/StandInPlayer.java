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
    private boolean silent;
    private boolean ai = true;
    private boolean collidable = true;
    private int arrowsInBody;
    private String playerListHeader = "";
    private String playerListFooter = "";
    private final java.util.Map<org.bukkit.attribute.Attribute, StandInAttributeInstance> attributes = new java.util.EnumMap<>(org.bukkit.attribute.Attribute.class);
    private final java.util.Map<Location, org.bukkit.block.data.BlockData> blockChanges = new java.util.HashMap<>();
    private org.bukkit.GameMode gameMode = org.bukkit.GameMode.SURVIVAL;
    private StandInInventoryView openView;
    private org.bukkit.inventory.ItemStack cursor;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final java.util.Map<org.bukkit.potion.PotionEffectType, org.bukkit.potion.PotionEffect> effects = new java.util.LinkedHashMap<>();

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

    @Override
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void setAI(boolean ai) {
        this.ai = ai;
    }

    @Override
    public void setArrowsInBody(int count) {
        this.arrowsInBody = count;
    }

    @Override
    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    /**
     * Max health starts at 20, as a player's does.
     */
    @Override
    public org.bukkit.attribute.AttributeInstance getAttribute(org.bukkit.attribute.Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> new StandInAttributeInstance(a, 20.0));
    }

    /**
     * A stand-in player is on this machine: no latency.
     */
    @Override
    public int getPing() {
        return 0;
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title", (title == null ? "" : title) + (subtitle == null || subtitle.isEmpty() ? "" : " / " + subtitle));
    }

    @Override
    public void sendActionBar(String message) {
        receive("action bar", message);
    }

    @Override
    public void setPlayerListHeaderFooter(String header, String footer) {
        this.playerListHeader = header;
        this.playerListFooter = footer;
    }

    public String getPlayerListHeader() {
        return playerListHeader;
    }

    public String getPlayerListFooter() {
        return playerListFooter;
    }

    /**
     * Remembers what this player is shown at the location instead of the real block.
     */
    @Override
    public void sendBlockChange(Location location, org.bukkit.block.data.BlockData data) {
        blockChanges.put(location.clone(), data);
    }

    public org.bukkit.block.data.BlockData getShownBlock(Location location) {
        return blockChanges.get(location);
    }

    /**
     * Cracks on a block are only drawn by a client: the stand-in shows nothing.
     */
    @Override
    public void sendBlockDamage(Location location, float progress) {
    }

    @Override
    public void playSound(Location location, org.bukkit.Sound sound, float volume, float pitch) {
        receive("sound", sound.name());
    }

    /**
     * Closes the open view, if any, after telling the listeners.
     */
    @Override
    public void closeInventory() {
        StandInInventoryView view = openView;
        if (view == null) return;
        server.getPluginManager().callEvent(new org.bukkit.event.inventory.InventoryCloseEvent(view));
        if (openView == view) openView = null;
    }

    @Override
    public org.bukkit.inventory.InventoryView openInventory(org.bukkit.inventory.Inventory inventory) {
        closeInventory();
        openView = new StandInInventoryView(this, inventory);
        return openView;
    }

    /**
     * The open view; without one, the player's own inventory under its crafting grid.
     */
    @Override
    public org.bukkit.inventory.InventoryView getOpenInventory() {
        return openView != null ? openView : new StandInInventoryView(this, new StandInInventory(this, 5, "Crafting", org.bukkit.event.inventory.InventoryType.CRAFTING));
    }

    public boolean hasOpenView() {
        return openView != null;
    }

    @Override
    public org.bukkit.GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(org.bukkit.GameMode mode) {
        this.gameMode = mode;
    }

    @Override
    public org.bukkit.inventory.PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void setItemOnCursor(org.bukkit.inventory.ItemStack item) {
        this.cursor = item;
    }

    public org.bukkit.inventory.ItemStack getItemOnCursor() {
        return cursor;
    }

    @Override
    public java.util.Collection<org.bukkit.potion.PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    @Override
    public boolean addPotionEffect(org.bukkit.potion.PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public boolean addPotionEffect(org.bukkit.potion.PotionEffect effect, boolean force) {
        return addPotionEffect(effect);
    }

    @Override
    public void removePotionEffect(org.bukkit.potion.PotionEffectType type) {
        effects.remove(type);
    }
}
