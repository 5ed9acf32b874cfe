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

public class StandInPlayer extends StandInLivingEntity implements Player {
    private final StandInServer server;
    private final String name;
    private final List<String> received = new ArrayList<>();
    /** The particles shown to the player since msgs last listed them, by particle and world. */
    private final java.util.Map<String, double[]> particles = new java.util.LinkedHashMap<>();
    private boolean online = true;
    private String playerListHeader = "";
    private String playerListFooter = "";
    private final java.util.Map<Location, org.bukkit.block.data.BlockData> blockChanges = new java.util.HashMap<>();
    private final java.util.Map<UUID, java.util.Set<org.bukkit.plugin.Plugin>> hiddenBy = new java.util.HashMap<>();
    private final java.util.Map<String, Boolean> permissions = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<org.bukkit.Material, Long> cooldowns = new java.util.EnumMap<>(org.bukkit.Material.class);
    private volatile boolean op;
    private int foodLevel = 20;
    private float saturation = 5f;
    private float exhaustion;
    private int level;
    private float exp;
    private boolean allowFlight;
    private boolean flying;
    private boolean sneaking;
    private int savedTimes;
    private org.bukkit.scoreboard.Scoreboard scoreboard;
    private org.bukkit.GameMode gameMode = org.bukkit.GameMode.SURVIVAL;
    private StandInInventoryView openView;
    private org.bukkit.inventory.ItemStack cursor;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);

    public StandInPlayer(StandInServer server, UUID uniqueId, String name, Location location) {
        super(uniqueId, org.bukkit.entity.EntityType.PLAYER, 1.8, location, 20.0);
        this.server = server;
        this.name = name;
    }

    /** Players are named by their name, not their type. */
    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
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
    public String getName() {
        return name;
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

            @Override
            public void respawn() {
                StandInPlayer.this.respawn();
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
     * Shows the player again once no plug-in hides them any more.
     */
    @Override
    public void showPlayer(org.bukkit.plugin.Plugin plugin, Player player) {
        synchronized (hiddenBy) {
            java.util.Set<org.bukkit.plugin.Plugin> hiders = hiddenBy.get(player.getUniqueId());
            if (hiders == null) return;
            hiders.remove(plugin);
            if (hiders.isEmpty()) hiddenBy.remove(player.getUniqueId());
        }
    }

    @Override
    public boolean isValid() {
        return online && !isDead();
    }

    /**
     * Teleports as the server does for a plug-in: a PlayerTeleportEvent (cause PLUGIN) that may
     * cancel or change the target.
     */
    @Override
    public boolean teleport(Location location) {
        return teleport(location, org.bukkit.event.player.PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    /**
     * Teleports after a PlayerTeleportEvent with the cause; a change of world also fires
     * PlayerChangedWorldEvent. Returns false when the player is offline, dead or the event was
     * cancelled.
     */
    public boolean teleport(Location location, org.bukkit.event.player.PlayerTeleportEvent.TeleportCause cause) {
        if (!online || isDead()) return false;
        org.bukkit.event.player.PlayerTeleportEvent event = new org.bukkit.event.player.PlayerTeleportEvent(this, getLocation(), location.clone(), cause);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        World from = getWorld();
        if (!super.teleport(event.getTo())) return false;
        if (from != getWorld()) server.getPluginManager().callEvent(new org.bukkit.event.player.PlayerChangedWorldEvent(this, from));
        return true;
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
        // The fade and stay timings are ignored; only the text is kept.
        receive("title", (title == null ? "" : title) + (subtitle == null || subtitle.isEmpty() ? "" : " / " + subtitle));
    }

    @Override
    public void sendActionBar(String message) {
        receive("action bar", message);
    }

    @Override
    public void setPlayerListHeaderFooter(String header, String footer) {
        // These are only stored, where the server sends them to the client's player list.
        this.playerListHeader = header;
        this.playerListFooter = footer;
    }

    /**
     * Remembers what this player is shown at the location instead of the real block.
     */
    @Override
    public void sendBlockChange(Location location, org.bukkit.block.data.BlockData data) {
        blockChanges.put(location.clone(), data);
    }

    /**
     * Cracks on a block are only drawn by a client: the stand-in shows nothing.
     */
    @Override
    public void sendBlockDamage(Location location, float progress) {
    }

    /**
     * Particles are kept, not printed (a drawing sends hundreds): per particle and world, how
     * many and the box they were in.
     */
    @Override
    public <T> void spawnParticle(org.bukkit.Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        synchronized (particles) {
            double[] seen = particles.computeIfAbsent(particle.name() + " in " + location.getWorld().getName(), key -> new double[]{0,
                    Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE});
            seen[0] += Math.max(1, count);
            double[] at = {location.getX(), location.getY(), location.getZ()};
            for (int i = 0; i < 3; i++) {
                seen[1 + i] = Math.min(seen[1 + i], at[i]);
                seen[4 + i] = Math.max(seen[4 + i], at[i]);
            }
        }
    }

    /**
     * The particles shown since the last call, one line per particle and world: how many, and
     * the corners of the box they were in.
     */
    public List<String> drainParticles() {
        synchronized (particles) {
            List<String> lines = new ArrayList<>();
            particles.forEach((key, seen) -> lines.add(String.format(java.util.Locale.ROOT, "[particles] %s x%d from %.1f %.1f %.1f to %.1f %.1f %.1f",
                    key, (long) seen[0], seen[1], seen[2], seen[3], seen[4], seen[5], seen[6])));
            particles.clear();
            return lines;
        }
    }

    @Override
    public void playSound(Location location, org.bukkit.Sound sound, float volume, float pitch) {
        // The location, volume and pitch are ignored; only the sound's name is kept.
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
        // Unlike the server, no PlayerGameModeChangeEvent is fired, so listeners cannot cancel the
        // change.
        this.gameMode = mode;
        // As on the server: creative and spectator may fly, survival and adventure may not.
        boolean canFly = mode == org.bukkit.GameMode.CREATIVE || mode == org.bukkit.GameMode.SPECTATOR;
        allowFlight = canFly;
        flying = mode == org.bukkit.GameMode.SPECTATOR || (canFly && flying);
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
    public void hidePlayer(org.bukkit.plugin.Plugin plugin, Player player) {
        if (player == this) return;
        synchronized (hiddenBy) {
            hiddenBy.computeIfAbsent(player.getUniqueId(), id -> new java.util.HashSet<>()).add(plugin);
        }
    }

    /** Whether no plug-in hides the player from this one. */
    @Override
    public boolean canSee(Player player) {
        synchronized (hiddenBy) {
            return !hiddenBy.containsKey(player.getUniqueId());
        }
    }

    /**
     * An operator holds every permission not explicitly denied; anyone else only the ones
     * explicitly granted.
     */
    @Override
    public boolean hasPermission(String permission) {
        // Unlike Bukkit, neither a permission's declared default (such as true for everyone) nor
        // its child permissions are consulted.
        Boolean set = permissions.get(permission.toLowerCase(java.util.Locale.ROOT));
        return set != null ? set : op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public org.bukkit.inventory.ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    @Override
    public void setItemInHand(org.bukkit.inventory.ItemStack item) {
        inventory.setItemInHand(item);
    }

    /** The cooldown ends that many server ticks from now; 0 clears it. */
    @Override
    public void setCooldown(org.bukkit.Material material, int ticks) {
        synchronized (cooldowns) {
            if (ticks <= 0) cooldowns.remove(material);
            else cooldowns.put(material, server.getStandInScheduler().getCurrentTick() + ticks);
        }
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int level) {
        this.foodLevel = level;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    /** Saturation is kept at most at the food level, as the server does. */
    @Override
    public void setSaturation(float saturation) {
        this.saturation = Math.min(saturation, foodLevel);
    }

    @Override
    public float getExhaustion() {
        return exhaustion;
    }

    @Override
    public void setExhaustion(float exhaustion) {
        this.exhaustion = exhaustion;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public float getExp() {
        return exp;
    }

    @Override
    public void setExp(float exp) {
        if (exp < 0 || exp > 1) throw new IllegalArgumentException("Experience progress must be between 0.0 and 1.0 (" + exp + ")");
        this.exp = exp;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    /** Taking flight away also lands a flying player. */
    @Override
    public void setAllowFlight(boolean flight) {
        this.allowFlight = flight;
        if (!flight) flying = false;
    }

    public boolean isFlying() {
        return flying;
    }

    /** Flying needs flight allowed: the server refuses it otherwise. */
    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        this.flying = value;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    /** The stand-in keeps players in memory: saving only counts the saves. */
    @Override
    public void saveData() {
        savedTimes++;
    }

    /** The console shows the inventory as it is: nothing to send. */
    @Override
    public void updateInventory() {
    }

    /** The stand-in player has no client command list to refresh. */
    @Override
    public void updateCommands() {
    }

    /**
     * A message starting with '/' runs as a command after a PlayerCommandPreprocessEvent;
     * anything else is chat: an AsyncPlayerChatEvent, then every online player receives it.
     */
    @Override
    public void chat(String message) {
        if (message.startsWith("/")) {
            org.bukkit.event.player.PlayerCommandPreprocessEvent event = new org.bukkit.event.player.PlayerCommandPreprocessEvent(this, message);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) server.dispatchCommand(this, event.getMessage().substring(1));
            return;
        }
        org.bukkit.event.player.AsyncPlayerChatEvent event = new org.bukkit.event.player.AsyncPlayerChatEvent(this, message);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        // The event's recipients and format are ignored, unlike on the server: every online player
        // gets "<name> message".
        for (StandInPlayer other : server.getOnlineStandInPlayers()) other.receive("chat", "<" + name + "> " + event.getMessage());
    }

    /** Every stand-in player connects from this machine. */
    @Override
    public java.net.InetSocketAddress getAddress() {
        // The port is fixed at 25565, where Bukkit gives the client's own port.
        return new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 25565);
    }

    /** The server's main scoreboard until another is set. */
    @Override
    public org.bukkit.scoreboard.Scoreboard getScoreboard() {
        return scoreboard != null ? scoreboard : server.getScoreboardManager().getMainScoreboard();
    }

    @Override
    public void setScoreboard(org.bukkit.scoreboard.Scoreboard scoreboard) {
        if (scoreboard == null) throw new IllegalArgumentException("Scoreboard cannot be null");
        this.scoreboard = scoreboard;
    }

    /**
     * Death at 0 health: a PlayerDeathEvent with the inventory's items as drops. Unless a
     * listener keeps the inventory, it is emptied and the drops fall where the player died. A
     * listener that gives health back keeps the player alive.
     */
    @Override
    protected void die() {
        super.die();
        java.util.List<org.bukkit.inventory.ItemStack> drops = new ArrayList<>();
        for (org.bukkit.inventory.ItemStack item : inventory.getContents()) {
            if (item != null && item.getType() != org.bukkit.Material.AIR && item.getAmount() > 0) drops.add(item);
        }
        Player killer = getKiller();
        org.bukkit.event.entity.PlayerDeathEvent event = new org.bukkit.event.entity.PlayerDeathEvent(this, drops,
                killer != null ? name + " was slain by " + killer.getName() : name + " died");
        server.getPluginManager().callEvent(event);
        if (!event.getKeepInventory()) {
            inventory.clear();
            level = 0;
            exp = 0;
        }
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) server.broadcastMessage(event.getDeathMessage());
        for (org.bukkit.inventory.ItemStack drop : event.getDrops()) getWorld().dropItemNaturally(getLocation(), drop);
        if (getHealth() > 0) setDead(false);
    }

    /**
     * Brings a dead player back: a PlayerRespawnEvent at the world's spawn, then full health
     * and food, no fire and no potion effects, at the event's location.
     */
    public void respawn() {
        if (!isDead() || !online) return;
        org.bukkit.event.player.PlayerRespawnEvent event = new org.bukkit.event.player.PlayerRespawnEvent(this, getWorld().getSpawnLocation());
        server.getPluginManager().callEvent(event);
        revive();
        foodLevel = 20;
        saturation = 5f;
        exhaustion = 0;
        setFireTicks(0);
        setFallDistance(0);
        for (org.bukkit.potion.PotionEffect effect : getActivePotionEffects()) removePotionEffect(effect.getType());
        if (event.getRespawnLocation() != null) super.teleport(event.getRespawnLocation());
    }

    /**
     * Shows the book's title, then each page.
     */
    @Override
    public void openBook(org.bukkit.inventory.ItemStack book) {
        StandInItemMetas.Book meta = book.getItemMeta() instanceof StandInItemMetas.Book ? (StandInItemMetas.Book) book.getItemMeta() : null;
        receive("book", meta == null || meta.getTitle() == null ? "(untitled)" : meta.getTitle());
        if (meta != null) {
            for (String page : meta.getPages()) receive("book page", page);
        }
    }
    /**
     * The player walks to the location, as a client's movement: PlayerMoveEvent; a cancelled
     * event keeps the player where it was, a changed destination is where it ends up, and a
     * teleport during the event wins over the move (as the server skips a move after one).
     */
    public boolean move(Location to) {
        if (!online || isDead()) return false;
        Location from = getLocation();
        org.bukkit.event.player.PlayerMoveEvent event = new org.bukkit.event.player.PlayerMoveEvent(this, from.clone(), to.clone());
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || !from.equals(getLocation())) return false;
        setLocation(event.getTo());
        return true;
    }

    /**
     * A rejoining player is a new player object (made at the saved location) with what the
     * server saved of them at quit: inventory and held slot, health, food, experience, game mode, flight, potion
     * effects and fire; operator status and permissions are the server's. Who they can see
     * starts afresh.
     */
    void loadSaved(StandInPlayer saved) {
        inventory.setContents(saved.inventory.getContents());
        inventory.setHeldItemSlot(saved.inventory.getHeldItemSlot());
        setHealth(saved.getHealth());
        foodLevel = saved.foodLevel;
        saturation = saved.saturation;
        exhaustion = saved.exhaustion;
        level = saved.level;
        exp = saved.exp;
        gameMode = saved.gameMode;
        allowFlight = saved.allowFlight;
        flying = saved.flying;
        op = saved.op;
        permissions.putAll(saved.permissions);
        for (org.bukkit.potion.PotionEffect effect : saved.getActivePotionEffects()) addPotionEffect(effect);
        setFireTicks(saved.getFireTicks());
    }
}
