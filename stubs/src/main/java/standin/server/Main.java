// Part of the stand-in server: the console program. It starts the server with a plug-in jar,
// then reads console lines (see the README) and prints what players see.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.event.player.AsyncPlayerChatEvent;

public class Main {
    private final StandInServer server;

    public Main(StandInServer server) {
        this.server = server;
    }

    /**
     * Arguments: the plug-in jar, then optionally the server's folder (default: ./run).
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: Main <plugin.jar> [server folder]");
            System.exit(2);
        }
        File directory = new File(args.length > 1 ? args[1] : "run");
        StandInServer.ensureDirectory(directory);
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(directory, out);
        standin.vendor.VendorServiceStandIn vendor = startVendor(server);
        org.bukkit.plugin.java.JavaPlugin plugin = null;
        try {
            plugin = server.loadPlugin(new File(args[0]));
        } catch (Exception | LinkageError e) {
            // As a server does, a plug-in that can't be loaded is reported and the server runs on.
            server.print("Could not load " + args[0] + ": " + e);
        }
        if (plugin != null) pointDashboard(plugin);
        server.enablePlugins();
        server.print("Done: the server is running. Type 'stop' to stop it.");
        Main console = new Main(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!console.handle(line.trim())) break;
        }
        server.disablePlugins();
        // The vendor stand-in's listener would keep the program running after the stop.
        if (vendor != null) vendor.close();
        server.print("Server stopped.");
    }

    /**
     * The vendor's services are asked on this machine: unless {@code phoenixduels.api-url} names
     * another address, the vendor's service stand-in (which refuses every licence) starts there,
     * printing its requests on the server's console. Returns it, or null when not started.
     */
    public static standin.vendor.VendorServiceStandIn startVendor(StandInServer server) throws java.io.IOException {
        if (System.getProperty("phoenixduels.api-url") != null) return null;
        standin.vendor.VendorServiceStandIn vendor = standin.vendor.VendorServiceStandIn.start(0,
                standin.vendor.LicenseServerStandIn.KEY_NOT_FOUND, server::print);
        System.setProperty("phoenixduels.api-url", vendor.getBaseUrl());
        return vendor;
    }

    /**
     * Sets the loaded (not yet started) plug-in's web dashboard address, as an admin would in its
     * config.yml: {@code web-dashboard.api-url} becomes {@code phoenixduels.api-url} + "/dashboard".
     */
    public static void pointDashboard(org.bukkit.plugin.java.JavaPlugin plugin) throws java.io.IOException {
        File file = new File(plugin.getDataFolder(), "config.yml");
        org.bukkit.configuration.file.YamlConfiguration yaml = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(file);
        yaml.set("web-dashboard.api-url", System.getProperty("phoenixduels.api-url") + "/dashboard");
        yaml.save(file);
    }

    /**
     * Runs one console line; returns false on stop.
     */
    public boolean handle(String line) {
        if (line.isEmpty() || line.startsWith("#")) return true;
        try {
            return run(line);
        } finally {
            // Every console line is followed by one server tick, so what it scheduled for the
            // next tick has run before the next line.
            server.tick(1);
        }
    }

    private boolean run(String line) {
        String[] parts = line.split(" ", 2);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        try {
            switch (parts[0].toLowerCase()) {
                case "stop":
                    return false;
                case "join":
                    server.join(rest);
                    return true;
                case "quit":
                    server.quit(player(rest));
                    return true;
                case "tick":
                    server.tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
                    return true;
                case "msgs": {
                    StandInPlayer player = player(rest);
                    server.print("-- " + player.getName() + " received:");
                    for (String received : player.drainReceived()) server.print("   " + received);
                    for (String particles : player.drainParticles()) server.print("   " + particles);
                    showSidebar(player);
                    return true;
                }
                case "damage": {
                    String[] args = rest.split(" ");
                    damage(player(args[0]), Double.parseDouble(args[1]), args.length > 2 ? player(args[2]) : null);
                    return true;
                }
                case "kill": {
                    String[] args = rest.split(" ");
                    kill(player(args[0]), args.length > 1 ? player(args[1]) : null);
                    return true;
                }
                case "tp": {
                    String[] args = rest.split(" ");
                    StandInPlayer player = player(args[0]);
                    org.bukkit.Location target = new org.bukkit.Location(server.getOrCreateWorld(args[1]),
                            Double.parseDouble(args[2]), Double.parseDouble(args[3]), Double.parseDouble(args[4]));
                    boolean moved = player.teleport(target, org.bukkit.event.player.PlayerTeleportEvent.TeleportCause.COMMAND);
                    org.bukkit.Location at = player.getLocation();
                    server.print(player.getName() + (moved ? " teleported to " : " stayed at ") + at.getWorld().getName()
                            + " " + at.getX() + " " + at.getY() + " " + at.getZ());
                    return true;
                }
                case "op":
                    player(rest).setOp(true);
                    server.print("Made " + rest + " a server operator");
                    return true;
                case "inv":
                    showView(player(rest));
                    return true;
                case "click": {
                    String[] args = rest.split(" ");
                    click(player(args[0]), Integer.parseInt(args[1]), args.length > 2 ? args[2] : "left");
                    return true;
                }
                case "close":
                    player(rest).closeInventory();
                    return true;
                case "move": {
                    String[] args = rest.split(" ");
                    StandInPlayer player = player(args[0]);
                    org.bukkit.Location target = player.getLocation();
                    target.setX(Double.parseDouble(args[1]));
                    target.setY(Double.parseDouble(args[2]));
                    target.setZ(Double.parseDouble(args[3]));
                    player.move(target);
                    org.bukkit.Location at = player.getLocation();
                    server.print(player.getName() + " is at " + at.getWorld().getName() + " " + at.getX() + " " + at.getY() + " " + at.getZ());
                    return true;
                }
                case "give": {
                    String[] args = rest.split(" ");
                    org.bukkit.inventory.ItemStack item = new org.bukkit.inventory.ItemStack(org.bukkit.Material.valueOf(args[1].toUpperCase()), args.length > 2 ? Integer.parseInt(args[2]) : 1);
                    player(args[0]).getInventory().addItem(item);
                    server.print("Gave " + item.getAmount() + " " + item.getType() + " to " + args[0]);
                    return true;
                }
                case "state":
                    showState(player(rest));
                    return true;
                case "use": {
                    // Right-click in the air with the item in the main hand (held slot SLOT if given).
                    String[] args = rest.split(" ");
                    StandInPlayer player = player(args[0]);
                    if (args.length > 1) player.getInventory().setHeldItemSlot(Integer.parseInt(args[1]));
                    org.bukkit.inventory.ItemStack item = player.getInventory().getItemInHand();
                    org.bukkit.event.player.PlayerInteractEvent event = new org.bukkit.event.player.PlayerInteractEvent(player,
                            org.bukkit.event.block.Action.RIGHT_CLICK_AIR, item, null, null, org.bukkit.inventory.EquipmentSlot.HAND);
                    server.getPluginManager().callEvent(event);
                    String what = item == null ? "AIR" : item.getType().name();
                    server.print(event.isCancelled() ? "The use of " + what + " by " + player.getName() + " was cancelled" : player.getName() + " used " + what);
                    return true;
                }
                case "hunger": {
                    // The food level changes to LEVEL (FoodLevelChangeEvent), unless cancelled.
                    String[] args = rest.split(" ");
                    StandInPlayer player = player(args[0]);
                    org.bukkit.event.entity.FoodLevelChangeEvent event = new org.bukkit.event.entity.FoodLevelChangeEvent(player, Integer.parseInt(args[1]));
                    server.getPluginManager().callEvent(event);
                    if (!event.isCancelled()) player.setFoodLevel(event.getFoodLevel());
                    server.print(player.getName() + "'s food level is " + player.getFoodLevel());
                    return true;
                }
                case "money": {
                    // The player's balance with Vault's economy: set to AMOUNT if given, then shown.
                    String[] args = rest.split(" ");
                    StandInPlayer player = player(args[0]);
                    StandInVault vault = server.getVault();
                    if (vault == null) {
                        server.print("Vault is not on the server (start with -Dstandin.vault=true)");
                        return true;
                    }
                    if (args.length > 1) vault.setBalance(player, Double.parseDouble(args[1]));
                    server.print(player.getName() + " has " + vault.getBalance(player));
                    return true;
                }
                case "console":
                    server.dispatchCommand(server.getConsoleSender(), rest.startsWith("/") ? rest.substring(1) : rest);
                    return true;
                case "place": {
                    String[] args = rest.split(" ");
                    place(player(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]),
                            org.bukkit.Material.valueOf(args[4].toUpperCase()));
                    return true;
                }
                case "break": {
                    String[] args = rest.split(" ");
                    breakBlock(player(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
                    return true;
                }
                case "browse":
                    browse(rest);
                    return true;
                default:
                    break;
            }
            StandInPlayer player = server.getPlayerExact(parts[0]);
            if (player != null && rest.startsWith("/")) {
                // As on a server: the typed command first goes through PlayerCommandPreprocessEvent.
                player.chat(rest);
                return true;
            }
            if (player != null && rest.startsWith("say ")) {
                chat(player, rest.substring(4));
                return true;
            }
            if (server.getBedrock().handle(parts[0].toLowerCase(), rest)) return true;
            server.print("Unknown console line: " + line);
        } catch (RuntimeException e) {
            server.print("Error: " + e);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Opens the address as a browser would (HTTP GET) and prints the answer's status and text.
     */
    private void browse(String url) {
        try {
            java.net.http.HttpResponse<String> answer = java.net.http.HttpClient.newHttpClient().send(
                    java.net.http.HttpRequest.newBuilder(java.net.URI.create(url)).build(),
                    java.net.http.HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            server.print("[browser] " + answer.statusCode() + " " + answer.body());
        } catch (java.io.IOException | InterruptedException | IllegalArgumentException e) {
            server.print("[browser] could not open " + url + ": " + e);
        }
    }

    /**
     * Prints the player's open view: its title, then each filled slot with its item, name and lore.
     */
    private void showView(StandInPlayer player) {
        org.bukkit.inventory.InventoryView view = player.getOpenInventory();
        server.print("== " + view.getTitle() + (player.hasOpenView() ? " (" + view.getTopInventory().getSize() + " slots)" : " (no menu open)"));
        // With no menu open, the player's own inventory is shown (slots 36-39 armour, 40 off hand).
        org.bukkit.inventory.Inventory shown = player.hasOpenView() ? view.getTopInventory() : player.getInventory();
        for (int slot = 0; slot < shown.getSize(); slot++) {
            org.bukkit.inventory.ItemStack item = shown.getItem(slot);
            if (item == null || item.getType() == org.bukkit.Material.AIR) continue;
            StringBuilder line = new StringBuilder("  [" + slot + "] " + item.getType() + (item.getAmount() != 1 ? " x" + item.getAmount() : ""));
            org.bukkit.inventory.meta.ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
            if (meta != null && meta.hasDisplayName()) line.append(" \"").append(meta.getDisplayName()).append("\"");
            if (meta != null) appendLooks(line, meta);
            server.print(line.toString());
            if (meta != null && meta.hasLore()) {
                for (String lore : meta.getLore()) server.print("        " + lore);
            }
        }
    }

    /**
     * What else the player sees of an item: a head's skin, a hidden tooltip, the tooltip's style
     * and the item's model.
     */
    private static void appendLooks(StringBuilder line, org.bukkit.inventory.meta.ItemMeta meta) {
        org.bukkit.profile.PlayerProfile profile = meta instanceof org.bukkit.inventory.meta.SkullMeta
                ? ((org.bukkit.inventory.meta.SkullMeta) meta).getOwnerProfile() : null;
        if (profile != null && profile.getTextures().getSkin() != null) line.append(" [skin ").append(profile.getTextures().getSkin()).append("]");
        if (meta.isHideTooltip()) line.append(" [tooltip hidden]");
        if (meta.hasTooltipStyle()) line.append(" [tooltip style ").append(meta.getTooltipStyle()).append("]");
        if (meta.hasItemModel()) line.append(" [item model ").append(meta.getItemModel()).append("]");
    }

    /**
     * Clicks a raw slot of the open view. A click that no listener cancels swaps the slot with
     * the cursor, as a server does for a plain click.
     */
    private void click(StandInPlayer player, int slot, String how) {
        org.bukkit.event.inventory.ClickType type;
        switch (how.toLowerCase()) {
            case "right": type = org.bukkit.event.inventory.ClickType.RIGHT; break;
            case "shift": type = org.bukkit.event.inventory.ClickType.SHIFT_LEFT; break;
            case "shiftright": type = org.bukkit.event.inventory.ClickType.SHIFT_RIGHT; break;
            default: type = org.bukkit.event.inventory.ClickType.LEFT;
        }
        org.bukkit.inventory.InventoryView view = player.getOpenInventory();
        org.bukkit.event.inventory.InventoryAction action = type.isShiftClick()
                ? org.bukkit.event.inventory.InventoryAction.MOVE_TO_OTHER_INVENTORY
                : org.bukkit.event.inventory.InventoryAction.PICKUP_ALL;
        org.bukkit.event.inventory.InventoryClickEvent event = new org.bukkit.event.inventory.InventoryClickEvent(view, slot, type, action);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        // Here every uncancelled click swaps the slot and the cursor. On a server, a shift click
        // moves the item to the other inventory, and a right click splits a stack or places a
        // single item.
        org.bukkit.inventory.ItemStack current = view.getItem(slot);
        view.setItem(slot, view.getCursor());
        view.setCursor(current);
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("No online player " + name);
        return player;
    }

    private void chat(StandInPlayer player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        // The event's format is ignored, so every player gets "<name> message", where a server
        // formats the line with getFormat(). The event also runs on the console thread, not on an
        // async one.
        for (StandInPlayer other : server.getOnlineStandInPlayers()) other.receive("chat", "<" + player.getName() + "> " + event.getMessage());
    }

    /**
     * The sidebar the plug-in shows the player (kept by the FastBoard stand-in): title, then lines.
     */
    private void showSidebar(StandInPlayer player) {
        com.norsavo.phoenixduels.lib.fastboard.adventure.FastBoard board =
                com.norsavo.phoenixduels.lib.fastboard.adventure.FastBoard.getShown(player.getUniqueId());
        if (board == null || board.isDeleted()) return;
        net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer legacy =
                net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection();
        server.print("   [sidebar] " + (board.getTitle() == null ? "" : legacy.serialize(board.getTitle())));
        for (net.kyori.adventure.text.Component line : board.getLines()) server.print("     " + legacy.serialize(line));
    }

    /**
     * Damages the player as an attack by the other player (or, without one, plain damage):
     * EntityDamageByEntityEvent or EntityDamageEvent; unless cancelled the health drops, and at 0
     * the player dies (PlayerDeathEvent) and respawns on the next tick (PlayerRespawnEvent).
     */
    private void damage(StandInPlayer player, double amount, StandInPlayer by) {
        boolean dealt = player.damage(amount, by);
        server.print(dealt
                ? player.getName() + " took " + amount + " damage" + (by != null ? " from " + by.getName() : "")
                        + (player.isDead() ? " and died" : ", health " + player.getHealth())
                : "The damage to " + player.getName() + " was cancelled");
    }

    /**
     * Kills the player outright (no damage event), the other player counting as the killer.
     */
    private void kill(StandInPlayer player, StandInPlayer by) {
        if (player.isDead()) return;
        player.setKiller(by);
        player.setHealth(0);
        server.print(player.getName() + (player.isDead() ? " died" : " was kept alive"));
    }

    /**
     * The player places a block in their world: it is set, then BlockPlaceEvent runs, and a
     * cancelled place puts the old block back, as a server does.
     */
    private void place(StandInPlayer player, int x, int y, int z, org.bukkit.Material type) {
        org.bukkit.block.Block block = player.getWorld().getBlockAt(x, y, z);
        org.bukkit.Material before = block.getType();
        // No item is taken from the hand, unlike a real placement, which uses up the held block
        // item outside creative mode.
        block.setType(type);
        org.bukkit.event.block.BlockPlaceEvent event = new org.bukkit.event.block.BlockPlaceEvent(block, player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) block.setType(before);
        server.print(event.isCancelled() ? "The place of " + type + " by " + player.getName() + " was cancelled"
                : player.getName() + " placed " + type + " at " + x + " " + y + " " + z);
    }

    /**
     * The player breaks a block of their world: BlockBreakEvent runs first, and unless cancelled
     * the block becomes air.
     */
    private void breakBlock(StandInPlayer player, int x, int y, int z) {
        org.bukkit.block.Block block = player.getWorld().getBlockAt(x, y, z);
        org.bukkit.Material before = block.getType();
        org.bukkit.event.block.BlockBreakEvent event = new org.bukkit.event.block.BlockBreakEvent(block, player);
        server.getPluginManager().callEvent(event);
        // Nothing drops here, while a server drops the block's items unless a listener turns drops
        // off.
        if (!event.isCancelled()) block.setType(org.bukkit.Material.AIR);
        server.print(event.isCancelled() ? "The break of " + before + " by " + player.getName() + " was cancelled"
                : player.getName() + " broke " + before + " at " + x + " " + y + " " + z);
    }

    /**
     * Where the player is and how: location, game mode, health, flight, potion effects, and the
     * online players who cannot see them.
     */
    private void showState(StandInPlayer player) {
        org.bukkit.Location at = player.getLocation();
        StringBuilder line = new StringBuilder(player.getName() + " at " + at.getWorld().getName() + " " + at.getX() + " " + at.getY() + " " + at.getZ()
                + ", " + player.getGameMode() + ", health " + player.getHealth()
                + (player.isFlying() ? ", flying" : player.getAllowFlight() ? ", may fly" : ""));
        for (org.bukkit.potion.PotionEffect effect : player.getActivePotionEffects()) line.append(", ").append(effect.getType().getName());
        java.util.List<String> blind = new java.util.ArrayList<>();
        for (StandInPlayer other : server.getOnlineStandInPlayers()) {
            if (other != player && !other.canSee(player)) blind.add(other.getName());
        }
        if (!blind.isEmpty()) line.append(", hidden from ").append(String.join(" ", blind));
        server.print(line.toString());
    }
}
