/*
 * Handles the plugin's main admin command and its tab completion on a Bukkit server. onCommand
 * first serves the Bedrock "forms" toggle to any sender, then requires the admin permission, then
 * applies the safe-mode allow-list, and finally dispatches on the lower-cased first argument to
 * map, mode, arena, rating, stats, editor, reload and health-check actions, falling back to
 * sub-commands registered in AdminSubCommandRegistry. Every rating change follows one path:
 * resolve the online player, the mode and the cached PlayerData, compute the global rating before
 * and after the change, and fire PlayerGlobalEloChangeEvent with both values. Kill adjustments and
 * player resets do their database work on the async service, and they and the health check send
 * their replies back through the scheduler.
 */
package com.norsavo.phoenixduels.commands;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.events.PlayerGlobalEloChangeEvent;
import com.norsavo.phoenixduels.bedrock.Bedrock;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.EditorChangelogLayout;
import com.norsavo.phoenixduels.editor.layouts.menus.DuelsMenuTarget;
import com.norsavo.phoenixduels.facades.ModeFacade;
import com.norsavo.phoenixduels.internal.Doctor;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.ServerLinks;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.ranking.GlobalRatingCalculator;
import com.norsavo.phoenixduels.lib.book.BookUtil;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.StringKeyStore;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.StatsManager;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.managers.players.history.HistoryRecordDatabaseModel;
import com.norsavo.phoenixduels.managers.stats.PlayerStats;
import com.norsavo.phoenixduels.registry.AdminSubCommandRegistry;
import com.norsavo.phoenixduels.registry.MenuRegistry;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Registered as both executor and tab completer, so suggestions mirror the argument positions
 * onCommand reads. Completion offers camel-case names such as "setRating" while onCommand
 * lower-cases args[0], so any capitalisation reaches the same branch.
 */
public class PhoenixDuelsCommand implements CommandExecutor, TabCompleter {
    /**
     * The plugin and manager references are read once, when this object is constructed, so the
     * plugin's managers must already exist at that point. Completion and execution both use these
     * same manager fields.
     */
    private final PhoenixDuels plugin = PhoenixDuels.getLegacyInstance();
    private final ModesManager modesManager = plugin.getModesManager();
    private final MapsManager arenasManager = plugin.getMapsManager();

    /**
     * Safe-mode allow-list: the admin sub-commands that still work while the plugin runs in
     * safe mode. Any other admin sub-command is refused with the {@code safe-mode.admin-locked}
     * message.
     */
    private static final Set<String> SAFE_MODE_ALLOWED = new HashSet<>(Arrays.asList(
            "doctor", "setrating", "addrating", "removerating", "resetrating",
            "set", "reset", "setlobby", "changelog", "link"
    ));

    /**
     * args.length is the position being typed: length 1 completes the sub-command, length 2 its
     * first parameter, and so on. Senders without the admin permission only ever get "forms", and
     * only when they are a Bedrock player and opting out is allowed; everyone else without the
     * permission gets an empty list.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("phoenixduels.admin")) {
            if (args.length == 1 && sender instanceof Player && Bedrock.canOptOut() && Bedrock.isBedrock((Player) sender)) {
                return filter(Lists.newArrayList("forms"), args[0]);
            }
            return Lists.newArrayList();
        }
        if (sender.hasPermission("phoenixduels.admin")) {
            if (args.length == 1) {
                // Built-in names use the same camel case as the help lines. Names registered at
                // runtime through AdminSubCommandRegistry are appended, and "link" is offered only
                // on non-premium servers, matching the gate onCommand applies.
                List<String> options = Lists.newArrayList("createMap", "deleteMap", "createMode", "deleteMode",
                        "tpArena", "setRating", "addRating", "removeRating", "resetRating", "set", "reset",
                        "setLobby", "editor", "editLayout", "changelog", "doctor", "reload");
                options.addAll(AdminSubCommandRegistry.getRegisteredNames());
                if (!Duels.isPremium()) {
                    options.add("link");
                }
                return filter(options, args[0]);
            }
            if (args.length == 2) {
                if (args[0].equalsIgnoreCase("tpArena")) {
                    return filter(arenasManager.getMapsIdentifier(), args[1]);
                } else if (args[0].equalsIgnoreCase("reload")) {
                    return filter(Lists.newArrayList("all", "menus"), args[1]);
                } else if (args[0].equalsIgnoreCase("doctor")) {
                    return filter(Lists.newArrayList("file"), args[1]);
                } else if (args[0].equalsIgnoreCase("editLayout")) {
                    return filter(MenuRegistry.getInstance().getEditableMenuKeys(), args[1]);
                } else if (args[0].equalsIgnoreCase("setRating") || args[0].equalsIgnoreCase("addRating")
                        || args[0].equalsIgnoreCase("removeRating") || args[0].equalsIgnoreCase("resetRating")
                        || args[0].equalsIgnoreCase("reset")) {
                    // Player-targeting sub-commands suggest online players only, which matches
                    // onCommand resolving its targets with Bukkit.getPlayer.
                    return filter(Bukkit.getOnlinePlayers().stream().map(Player::getName), args[1]);
                } else if (args[0].equalsIgnoreCase("set")) {
                    return filter(Lists.newArrayList("elo", "kills"), args[1]);
                }
            } else if (args.length == 3) {
                if (args[0].equalsIgnoreCase("tpArena")) {
                    Map map = arenasManager.getMapOrNull(args[1]);
                    // An index is suggested only when the map has more than one arena. For three
                    // arenas the suggestions are "1", "2" and "3", the one-based numbers that
                    // onCommand turns back into a list index with mapInstance - 1.
                    if (map != null && map.getArenas().size() > 1) {
                        return filter(IntStream.range(1, map.getArenas().size() + 1).mapToObj(String::valueOf), args[2]);
                    }
                } else if (args[0].equalsIgnoreCase("setRating") || args[0].equalsIgnoreCase("addRating") || args[0].equalsIgnoreCase("removeRating") || args[0].equalsIgnoreCase("resetRating")) {
                    return filter(modesManager.getModesIdentifier(), args[2]);
                } else if (args[0].equalsIgnoreCase("set")) {
                    if (args[1].equalsIgnoreCase("elo") || args[1].equalsIgnoreCase("kills")) {
                        return filter(Bukkit.getOnlinePlayers().stream().map(Player::getName), args[2]);
                    }
                }
            } else if (args.length == 4) {
                if (args[0].equalsIgnoreCase("setRating")) {
                    // At the fourth position setRating proposes the default rating as a starting
                    // value; it does not filter what was typed.
                    return Lists.newArrayList(String.valueOf(getDefaultRating()));
                } else if (args[0].equalsIgnoreCase("set")) {
                    if (args[1].equalsIgnoreCase("elo")) {
                        return filter(modesManager.getModesIdentifier(), args[3]);
                    } else if (args[1].equalsIgnoreCase("kills")) {
                        // For "set kills <player>" the fourth position only ever suggests 0 as the
                        // new total.
                        return Lists.newArrayList("0");
                    }
                }
            } else if (args.length == 5) {
                if (args[0].equalsIgnoreCase("set")) {
                    if (args[1].equalsIgnoreCase("elo")) {
                        return Lists.newArrayList(String.valueOf(getDefaultRating()));
                    }
                }
            }
        }
        return Lists.newArrayList();
    }

    /**
     * The ranking's default rating serves several roles. It is the completion hint, the base for
     * add/remove when a player has no score for the mode, and the value that the reset commands
     * write.
     */
    private int getDefaultRating() {
        return Duels.getEloRanking().getDefaultRating();
    }

    /**
     * Case-insensitive prefix filter. With an empty prefix every input is returned in input order.
     * Otherwise only names starting with the prefix survive; each survivor matches at position 0,
     * and the stable sort keeps input order. Example: prefix "SE" on [setRating, reset, set] gives
     * [setRating, set].
     */
    private List<String> filter(Stream<String> stream, String filter) {
        if (!filter.isEmpty()) {
            stream = stream.filter(name -> name.toLowerCase().startsWith(filter.toLowerCase()))
                    .sorted(Comparator.comparing(name -> name.toLowerCase().indexOf(filter.toLowerCase())));
        }
        return stream.collect(Collectors.toList());
    }

    /**
     * Overload for lists and sets. The collection's own iteration order carries into the result.
     */
    private List<String> filter(Collection<String> inputs, String filter) {
        return filter(inputs.stream(), filter);
    }

    /**
     * The order of checks matters. No arguments shows help, and "forms" is handled before the
     * permission check so non-admin Bedrock players can use it. The admin check, then safe mode,
     * then the dispatch follow. Branches return false on usage or lookup errors, and the value
     * returned after the switch is false as well.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendCommandInfo(sender, label);
            return false;
        }

        // Handled ahead of requiresAdmin on purpose; toggleForms does its own checks for player,
        // Bedrock client and server setting.
        if (args[0].equalsIgnoreCase("forms")) {
            toggleForms(sender);
            return true;
        }

        // requiresAdmin returns true when the permission is missing, and the denial message has
        // already been sent by then.
        if (requiresAdmin(sender)) {
            return false;
        }

        // In safe mode only a short admin allow-list stays usable; everything else is refused
        // with a safe-mode message. "reload" retries the license instead of reloading.
        if (plugin.isSafeMode()) {
            if (args[0].equalsIgnoreCase("reload")) {
                plugin.getPlatform().retryLicense(sender);
                return true;
            }
            // Allow-list entries are lower case, so the argument is lower-cased with Locale.ROOT
            // first; "setRating" matches "setrating". A "reload" never gets this far in safe mode
            // because it is consumed just above.
            if (!SAFE_MODE_ALLOWED.contains(args[0].toLowerCase(Locale.ROOT))) {
                plugin.getSafeModeGuard().tellLocked(sender, "safe-mode.admin-locked");
                return false;
            }
        }

        // The switch uses the lower-cased first argument, so "createMap", "CREATEMAP" and
        // "createmap" all reach the same case.
        switch (args[0].toLowerCase()) {
            case "doctor":
                // Run the health check and print it to chat; with "file" it is also written to a file.
                runDoctor(sender, args.length >= 2 && args[1].equalsIgnoreCase("file"));
                break;
            case "createmap": {
                // args[1] is the new map identifier. Without it only the usage header and the
                // create-map usage line are sent.
                if (args.length <= 1) {
                    Translations.send(sender, "",
                            Translations.t("commands.usage")[0],
                            Translations.t("commands.create-map", "%command%", label)[0]);
                    return false;
                }

                // Duplicates are rejected before the Lite limit is checked, so an existing
                // identifier reports "already exists" even when the limit has also been reached.
                Map maybeMap = arenasManager.getMapOrNull(args[1]);
                if (maybeMap != null) {
                    Translations.send(sender, Translations.t("errors.map-already-exist", "%identifier%", args[1]));
                    return false;
                }

                // Lite caps the number of Maps.
                if (arenasManager.isAtLiteMapLimit()) {
                    Translations.send(sender,
                            Translations.t("errors.lite-map-limit", "%limit%", MapsManager.liteMaxMaps()));
                    ServerLinks.sendLimitHint(sender);
                    PremiumTeasers.send(sender, "unlimited-maps");
                    return false;
                }

                // The map is built with default settings under the given identifier and then
                // registered. Any exception from either step is shown to the sender instead of
                // propagating to the command framework.
                try {
                    maybeMap = Map.buildDefault(plugin, args[1]);
                    arenasManager.registerMap(maybeMap, true);
                    Translations.send(sender, Translations.t("successfully-created"));
                } catch (Exception e) {
                    Translations.error(sender, e);
                }
                break;
            }
            case "createmode": {
                if (args.length <= 1) {
                    Translations.send(sender, "",
                            Translations.t("commands.usage")[0],
                            Translations.t("commands.create-mode", "%command%", label)[0]);
                    return false;
                }

                // Mode identifiers are checked for duplicates the same way as maps, before the
                // Lite mode limit.
                Mode maybeMode = modesManager.getModeOrNull(args[1]);
                if (maybeMode != null) {
                    Translations.send(sender, Translations.t("errors.arena-already-exist", "%identifier%", args[1]));
                    return false;
                }

                // Lite caps the number of Modes.
                if (modesManager.isAtLiteModeLimit()) {
                    Translations.send(sender,
                            Translations.t("errors.lite-mode-limit", "%limit%", 5));
                    PremiumTeasers.send(sender, "unlimited-modes");
                    return false;
                }

                try {
                    // Creating a mode also builds and registers a kit under the same identifier.
                    // The steps run in this order, so if the kit step throws, the mode is already
                    // registered when the error is reported.
                    maybeMode = ModeFacade.buildDefault(modesManager, args[1]);
                    modesManager.registerMode(maybeMode, true);
                    Kit maybeKit = Kit.buildDefault(Duels.getKitsManager(), args[1]);
                    Duels.getKitsManager().registerKit(maybeKit, true);
                    Translations.send(sender, Translations.t("successfully-created"));
                } catch (Exception e) {
                    Translations.error(sender, e);
                }
                break;
            }
            case "deletemap": {
                if (args.length <= 1) {
                    Translations.send(sender, "",
                            Translations.t("commands.usage")[0],
                            Translations.t("commands.delete-map", "%command%", label)[0]);
                    return false;
                }

                // Deletion needs an existing map. An unknown identifier is answered with the
                // arena-does-not-exist message, and errors from unregistering are reported rather
                // than thrown.
                Map map = arenasManager.getMapOrNull(args[1]);

                if (map == null) {
                    Translations.send(sender, Translations.t("errors.arena-does-not-exist", "%identifier%", args[1]));
                    return false;
                }

                try {
                    arenasManager.unregisterMap(map, true);
                    Translations.send(sender, Translations.t("successfully-deleted"));
                } catch (Exception e) {
                    Translations.error(sender, e);
                }
                break;
            }
            case "deletemode": {
                if (args.length <= 1) {
                    Translations.send(sender, "",
                            Translations.t("commands.usage")[0],
                            Translations.t("commands.delete-mode", "%command%", label)[0]);
                    return false;
                }

                Mode mode = modesManager.getModeOrNull(args[1]);

                if (mode == null) {
                    Translations.send(sender, Translations.t("errors.mode-does-not-exist", "%identifier%", args[1]));
                    return false;
                }

                try {
                    modesManager.unregisterMode(mode, true);
                    Translations.send(sender, Translations.t("successfully-deleted"));
                } catch (Exception e) {
                    Translations.error(sender, e);
                }
                break;
            }
            case "tparena": {
                // Teleporting needs a player sender. The target is one arena of the named map,
                // chosen by a one-based index when the map holds several.
                if (requiresPlayer(sender)) return false;

                if (args.length <= 1) {
                    Translations.send(sender, "",
                            Translations.t("commands.usage")[0],
                            Translations.t("commands.tp-arena", "%command%", label)[0]);
                    return false;
                }

                Map map = arenasManager.getMapOrNull(args[1]);
                if (map == null) {
                    Translations.send(sender, Translations.t("errors.arena-does-not-exist", "%identifier%", args[1]));
                    return false;
                }

                // The index argument is required only for maps with more than one arena. With zero
                // or one arena, "tpArena castle" (length 2) is enough; with several arenas, length
                // 3 is needed. Example: a map with 3 arenas and "tpArena castle 2" selects
                // getArenas().get(1).
                if (args.length <= (map.getArenas().size() <= 1 ? 1 : 2)) {
                    Translations.send(sender, "",
                            Translations.t("commands.usage")[0],
                            Translations.t("commands.tp-arena", "%command%", label)[0]);
                    return false;
                }

                int mapInstance = 1;

                if (map.getArenas().size() > 1) {
                    try {
                        mapInstance = Integer.parseInt(args[2]);
                    } catch (Exception e) {
                        Translations.send(sender, "§cInvalid number.");
                        return false;
                    }
                }

                // This covers maps with no arenas at all, where the default index 1 is out of
                // range. It also covers indexes outside 1..size, such as 0 or 4 for a map with
                // three arenas.
                if (map.getArenas().isEmpty() || mapInstance < 1 || mapInstance > map.getArenas().size()) {
                    Translations.send(sender, Translations.t("errors.unknown-arena-instance"));
                    return false;
                }

                VirtualArena instance = map.getArenas().get(mapInstance - 1);

                // The map template's universal region must be set before the arena's position
                // reference is used.
                if (map.getTemplate().getUniversalRegion() == null) {
                    Translations.send(sender, Translations.t("errors.no-region-set"));
                    return false;
                }

                Player player = (Player) sender;
                // PhysicalArena pairs the map with the chosen arena instance to produce the
                // location. The teleport itself goes through the plugin scheduler, not the player
                // directly.
                PhysicalArena physical = new PhysicalArena(map, instance);
                Duels.getScheduler().teleport(player, physical.getPositionReference());
                Translations.send(player, Translations.t("successfully-teleported"));
                break;
            }
            case "setrating": {
                // Usage is setRating <player> <mode> <value>. All three parameters are needed, so
                // args must have at least 4 entries.
                if (requiresPlayer(sender)) return false;

                if (args.length <= 3) {
                    Translations.send(sender, "",
                            Translations.t("commands.usage")[0],
                            Translations.t("commands.set-rating", "%command%", label)[0]);
                    return false;
                }

                // Bukkit.getPlayer only resolves online players. A null result is reported with
                // the player-offline message.
                Player player = Bukkit.getPlayer(args[1]);
                if (player == null) {
                    Translations.send(sender, Translations.t("player-offline", "%name%", args[1]));
                    return true;
                }

                Mode mode = modesManager.getModeOrNull(args[2]);
                if (mode == null) {
                    Translations.send(sender, Translations.t("errors.mode-does-not-exist", "%identifier%", args[2]));
                    return false;
                }

                // Only PlayerData that is already cached is changed. When none is cached nothing
                // is written, and the sender is told the data is not available.
                PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, true);
                if (data == null) {
                    Translations.send(sender, Translations.t("data-not-available"));
                    return false;
                }

                int rating = 0;
                try {
                    // parseInt rejects text that is not a number and values outside the int range.
                    // For example, "12a" or "3000000000" are both answered with "Invalid number."
                    rating = Integer.parseInt(args[3]);
                } catch (Exception e) {
                    Translations.send(sender, "§cInvalid number.");
                    return false;
                }

                // The global rating is derived from all per-mode scores. It is computed before and
                // after the single-mode change so the event carries both values.
                GlobalRatingCalculator globalELoCalculator = new GlobalRatingCalculator(Duels.getModesManager());

                int oldGlobalScore = globalELoCalculator.calculate(data.getRankingScores());

                data.setRankingScore(mode.getIdentifier(), rating);

                int newGlobalScore = globalELoCalculator.calculate(data.getRankingScores());

                new PlayerGlobalEloChangeEvent(player, oldGlobalScore, newGlobalScore).callEvent(); // Stats have changed
                Translations.send(sender, Translations.t("successfully-set"));
                break;
            }
            case "addrating": {
                if (requiresPlayer(sender)) return false;

                if (args.length <= 3) {
                    Translations.send(sender, "",
                            Translations.t("commands.usage")[0],
                            Translations.t("commands.add-rating", "%command%", label)[0]);
                    return false;
                }

                Player player = Bukkit.getPlayer(args[1]);
                if (player == null) {
                    Translations.send(sender, Translations.t("player-offline", "%name%", args[1]));
                    return true;
                }

                Mode mode = modesManager.getModeOrNull(args[2]);
                if (mode == null) {
                    Translations.send(sender, Translations.t("errors.mode-does-not-exist", "%identifier%", args[2]));
                    return false;
                }

                PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, true);
                if (data == null) {
                    Translations.send(sender, Translations.t("data-not-available"));
                    return false;
                }

                int rating = 0;
                try {
                    rating = Integer.parseInt(args[3]);
                } catch (Exception e) {
                    Translations.send(sender, "§cInvalid number.");
                    return false;
                }

                GlobalRatingCalculator globalELoCalculator = new GlobalRatingCalculator(Duels.getModesManager());

                int oldGlobalScore = globalELoCalculator.calculate(data.getRankingScores());

                // New score = the player's current score for the mode, or the default rating if
                // there is none, plus the amount. Example: a current score of 1200 and an amount
                // of 50 stores 1250; a negative amount lowers the score instead.
                data.setRankingScore(mode.getIdentifier(), data.getRankingScore(mode.getIdentifier(), getDefaultRating())+rating);

                int newGlobalScore = globalELoCalculator.calculate(data.getRankingScores());

                new PlayerGlobalEloChangeEvent(player, oldGlobalScore, newGlobalScore).callEvent(); // Stats have changed
                Translations.send(sender, Translations.t("successfully-added"));
                break;
            }
            case "removerating": {
                if (requiresPlayer(sender)) return false;

                if (args.length <= 3) {
                    Translations.send(sender, "",
                            Translations.t("commands.usage")[0],
                            Translations.t("commands.remove-rating", "%command%", label)[0]);
                    return false;
                }

                Player player = Bukkit.getPlayer(args[1]);
                if (player == null) {
                    Translations.send(sender, Translations.t("player-offline", "%name%", args[1]));
                    return true;
                }

                Mode mode = modesManager.getModeOrNull(args[2]);
                if (mode == null) {
                    Translations.send(sender, Translations.t("errors.mode-does-not-exist", "%identifier%", args[2]));
                    return false;
                }

                PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, true);
                if (data == null) {
                    Translations.send(sender, Translations.t("data-not-available"));
                    return false;
                }

                int rating = 0;
                try {
                    rating = Integer.parseInt(args[3]);
                } catch (Exception e) {
                    Translations.send(sender, "§cInvalid number.");
                    return false;
                }

                GlobalRatingCalculator globalELoCalculator = new GlobalRatingCalculator(Duels.getModesManager());

                int oldGlobalScore = globalELoCalculator.calculate(data.getRankingScores());

                // Same as addRating with the amount subtracted: 1200 minus 50 stores 1150. A
                // negative amount raises the score, and nothing bounds the result.
                data.setRankingScore(mode.getIdentifier(), data.getRankingScore(mode.getIdentifier(), getDefaultRating())-rating);

                int newGlobalScore = globalELoCalculator.calculate(data.getRankingScores());

                new PlayerGlobalEloChangeEvent(player, oldGlobalScore, newGlobalScore).callEvent(); // Stats have changed
                Translations.send(sender, Translations.t("successfully-removed"));
                break;
            }
            case "resetrating": {
                if (requiresPlayer(sender)) return false;

                // resetRating needs only a player and a mode, so three arguments are enough here.
                if (args.length <= 2) {
                    Translations.send(sender, "",
                            Translations.t("commands.usage")[0],
                            Translations.t("commands.reset-rating", "%command%", label)[0]);
                    return false;
                }

                Player player = Bukkit.getPlayer(args[1]);
                if (player == null) {
                    Translations.send(sender, Translations.t("player-offline", "%name%", args[1]));
                    return true;
                }

                Mode mode = modesManager.getModeOrNull(args[2]);
                if (mode == null) {
                    Translations.send(sender, Translations.t("errors.mode-does-not-exist", "%identifier%", args[2]));
                    return false;
                }

                PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, true);
                if (data == null) {
                    Translations.send(sender, Translations.t("data-not-available"));
                    return false;
                }

                GlobalRatingCalculator globalELoCalculator = new GlobalRatingCalculator(Duels.getModesManager());

                int oldGlobalScore = globalELoCalculator.calculate(data.getRankingScores());

                // The mode's score is overwritten with the current default rating; the entry is
                // kept, not removed.
                data.setRankingScore(mode.getIdentifier(), getDefaultRating());

                int newGlobalScore = globalELoCalculator.calculate(data.getRankingScores());

                new PlayerGlobalEloChangeEvent(player, oldGlobalScore, newGlobalScore).callEvent(); // Stats have changed
                Translations.send(sender, Translations.t("successfully-reset"));
                break;
            }
            // The second argument picks the stat. Compared with setRating every parameter sits one
            // position later, so handleSetElo reads player, mode and value from args[2], args[3]
            // and args[4].
            case "set": {
                if (args.length <= 1) {
                    Translations.send(sender, "",
                            Translations.t("commands.usage")[0],
                            Translations.t("commands.set-elo", "%command%", label)[0]);
                    return false;
                }

                switch (args[1].toLowerCase()) {
                    case "elo":
                        handleSetElo(sender, label, args);
                        break;
                    case "kills":
                        handleSetKills(sender, label, args);
                        break;
                    default:
                        Translations.send(sender, Translations.t("unknown-argument"));
                        break;
                }
                break;
            }
            case "reset": {
                // "reset <player>" clears ratings, streaks, unranked wins and match history of an
                // online player; handleResetPlayer relies on this length check for args[1].
                if (args.length <= 1) {
                    Translations.send(sender, "",
                            Translations.t("commands.usage")[0],
                            Translations.t("commands.reset-player", "%command%", label)[0]);
                    return false;
                }

                handleResetPlayer(sender, args);
                break;
            }
            case "setlobby": {
                if (requiresPlayer(sender)) return false;

                Player player = (Player) sender;
                // The lobby is centred on the block the player stands on, while Y, yaw and pitch
                // are kept. getBlockX floors, so x = -3.7 gives block -4 and a stored x of -3.5,
                // while x = 10.2 stores 10.5.
                Location location = player.getLocation();
                location.setX(location.getBlockX() + 0.5);
                location.setZ(location.getBlockZ() + 0.5);
                plugin.getStorage().setLobbyLocation(location);
                Translations.send(sender, Translations.t("lobby-set"));
                break;
            }
            case "editor": {
                if (requiresPlayer(sender)) return false;

                Player player = (Player) sender;
                // On the Lite edition, a non-Bedrock player gets a welcome book while the
                // "welcome-message" key is absent. The key is stored before the book opens, so the
                // next call goes to the editor. The book's start link runs "/phoenixduels editor",
                // which therefore lands in the else branch. Bedrock players and other editions
                // always open the editor directly.
                if (Duels.getEdition() == Edition.LITE && !Bedrock.isBedrock(player) && !StringKeyStore.contains("welcome-message")) {
                    StringKeyStore.add("welcome-message");
                    ItemStack book = BookUtil.writtenBook()
                            .author(Translations.t("plans.welcome-book.author")[0])
                            .title(Translations.t("plans.welcome-book.title")[0])
                            .pages(new BaseComponent[][]{
                                    new BookUtil.PageBuilder()
                                            .add(new TextComponent(ChatColor.DARK_GREEN + Translations.t("plans.welcome-book.thanks")[0]))
                                            .add(new TextComponent(ChatColor.RESET + Translations.t("plans.welcome-book.hope")[0]))
                                            .newLine()
                                            .newLine()
                                            .add(new TextComponent(Translations.t("plans.welcome-book.lite-info")[0]))
                                            .add(BookUtil.TextBuilder.of(Translations.t("plans.welcome-book.purchase")[0])
                                                    .color(ChatColor.DARK_PURPLE)
                                                    .onClick(BookUtil.ClickAction.openUrl("https://shop.example/products/arena-plugin"))
                                                    .onHover(BookUtil.HoverAction.showText(Translations.t("plans.welcome-book.purchase-hover")[0]))
                                                    .build())
                                            .add(new TextComponent(Translations.t("plans.welcome-book.additional")[0]))
                                            .newLine()
                                            .newLine()
                                            .add(BookUtil.TextBuilder.of(Translations.t("plans.welcome-book.start")[0])
                                                    .color(ChatColor.DARK_AQUA)
                                                    .style(ChatColor.BOLD)
                                                    .onClick(BookUtil.ClickAction.runCommand("/phoenixduels editor"))
                                                    .onHover(BookUtil.HoverAction.showText(Translations.t("plans.welcome-book.start-hover")[0]))
                                                    .build())
                                            .build()
                            })
                            .build();
                    BookUtil.openPlayer(player, book);
                } else {
                    EditorFacade.openEditor(player);
                }
                break;
            }
            case "changelog": {
                if (requiresPlayer(sender)) return false;
                // The changelog menu is opened for the sender with null passed to the layout.
                new EditorChangelogLayout(null).open((Player) sender);
                break;
            }
            case "editlayout": {
                if (requiresPlayer(sender)) return false;

                if (args.length <= 1) {
                    Translations.send(sender, "",
                            Translations.t("commands.usage")[0],
                            Translations.t("commands.edit-layout", "%command%", label)[0]);
                    return false;
                }

                Player player = (Player) sender;
                // Menu keys are compared in lower case. An unknown key is answered with the full
                // list of editable keys, the same list tab completion offers.
                String menu = args[1].toLowerCase();
                List<String> menus = MenuRegistry.getInstance().getEditableMenuKeys();

                if (!menus.contains(menu)) {
                    plugin.getLayoutEditor().message(player, "layout-editor.unknown-menu",
                            "%menu%", args[1], "%menus%", String.join(", ", menus));
                    return false;
                }

                // Opens the layout editor on the chosen menu, wrapped as a DuelsMenuTarget.
                plugin.getLayoutEditor().open(player, new DuelsMenuTarget(menu), null);
                break;
            }
            case "undoarena": {
                if (requiresPlayer(sender)) return false;

                Player player = (Player) sender;

                // Undo works only while the arenas manager still reports a pending arena undo for
                // this player's UUID; otherwise the "expired" message is sent. The success message
                // is passed to the manager as a callback instead of being sent here.
                if (!arenasManager.hasPendingArenaUndo(player.getUniqueId())) {
                    Translations.send(player, Translations.t("actions.undo-arena.expired"));
                    return false;
                }

                try {
                    arenasManager.undoLastArenaCreation(player,
                            () -> Translations.send(player, Translations.t("actions.undo-arena.success")));
                } catch (Exception ex) {
                    Translations.error(player, ex);
                }
                break;
            }
            case "undogrid": {
                if (requiresPlayer(sender)) return false;

                Player player = (Player) sender;

                // Same contract as undoarena, for the last grid generation. The success reply is
                // likewise sent from the callback handed to the manager.
                if (!arenasManager.hasPendingGridUndo(player.getUniqueId())) {
                    Translations.send(player, Translations.t("actions.undo-grid.expired"));
                    return false;
                }

                arenasManager.undoLastGridGeneration(player,
                        () -> Translations.send(player, Translations.t("actions.undo-grid.success")));
                break;
            }
            case "link": {
                // Only available on non-premium servers.
                if (Duels.isPremium()) {
                    Translations.send(sender, Translations.t("unknown-argument"));
                    sendCommandInfo(sender, label);
                    break;
                }
                // ServerLinks receives the sender so the link request's replies go back to whoever
                // ran the command.
                ServerLinks.request(sender);
                break;
            }
            case "reload": {
                // Optional target: "menus" reloads just the menu layouts, "all" (or no target)
                // reloads the whole plugin; anything else is an unknown argument.
                if (args.length >= 2) {
                    if (args[1].equalsIgnoreCase("menus")) {
                        try {
                            // The menu-only reload returns right after its reply and never reaches
                            // the full plugin reload below.
                            MenuRegistry.reload();
                            Translations.send(sender, "§aMenus have been successfully reloaded.");
                        } catch (Exception e) {
                            Translations.error(sender, e);
                        }
                        return false;
                    } else if (!args[1].equalsIgnoreCase("all")) {
                        Translations.send(sender, Translations.t("unknown-argument"));
                        return false;
                    }
                }

                try {
                    plugin.reload();
                    Translations.send(sender, Translations.t("plugin-reloaded"));
                } catch (Exception e) {
                    Translations.error(sender, e);
                }
                break;
            }
            default: {
                // Admin sub-commands registered elsewhere are handed off here.
                AdminSubCommandRegistry.AdminSubCommand extraAdmin = AdminSubCommandRegistry.get(args[0]);
                // The registry lookup uses args[0] exactly as typed, not the lower-cased switch
                // key. The whole args array, including the sub-command name, is passed on to the
                // registered handler.
                if (extraAdmin != null) {
                    extraAdmin.execute(sender, label, args);
                    break;
                }
                Translations.send(sender, Translations.t("unknown-argument"));
                sendCommandInfo(sender, label);
                break;
            }
        }
        return false;
    }

    /**
     * Handles "set elo <player> <mode> <value>" with the same steps as setRating, one argument
     * position later. Unlike setRating it does not require a player sender, so the console can use
     * it.
     */
    private void handleSetElo(CommandSender sender, String label, String[] args) {
        if (args.length <= 4) {
            Translations.send(sender, "",
                    Translations.t("commands.usage")[0],
                    Translations.t("commands.set-elo", "%command%", label)[0]);
            return;
        }

        Player player = Bukkit.getPlayer(args[2]);
        if (player == null) {
            Translations.send(sender, Translations.t("player-offline", "%name%", args[2]));
            return;
        }

        Mode mode = modesManager.getModeOrNull(args[3]);
        if (mode == null) {
            Translations.send(sender, Translations.t("errors.mode-does-not-exist", "%identifier%", args[3]));
            return;
        }

        PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, true);
        if (data == null) {
            Translations.send(sender, Translations.t("data-not-available"));
            return;
        }

        int elo = 0;
        try {
            elo = Integer.parseInt(args[4]);
        } catch (Exception e) {
            Translations.send(sender, "§cInvalid number.");
            return;
        }

        GlobalRatingCalculator globalELoCalculator = new GlobalRatingCalculator(Duels.getModesManager());

        int oldGlobalScore = globalELoCalculator.calculate(data.getRankingScores());

        data.setRankingScore(mode.getIdentifier(), elo);


        int newGlobalScore = globalELoCalculator.calculate(data.getRankingScores());

        new PlayerGlobalEloChangeEvent(player, oldGlobalScore, newGlobalScore).callEvent(); // Stats have changed
        Translations.send(sender, Translations.t("successfully-set"));
    }

    /**
     * Kill totals are the sum of kills over the player's history records, so setting a total
     * appends one correcting record instead of editing existing ones. Example: records with 4 and
     * 6 kills sum to 10; a target of 7 gives a delta of -3, stored in a new adjustment record.
     * UUID and name are captured before the async task starts.
     */
    private void handleSetKills(CommandSender sender, String label, String[] args) {
        if (args.length <= 3) {
            Translations.send(sender, "",
                    Translations.t("commands.usage")[0],
                    Translations.t("commands.set-kills", "%command%", label)[0]);
            return;
        }

        Player player = Bukkit.getPlayer(args[2]);
        if (player == null) {
            Translations.send(sender, Translations.t("player-offline", "%name%", args[2]));
            return;
        }

        int kills;
        try {
            kills = Integer.parseInt(args[3]);
        } catch (Exception e) {
            Translations.send(sender, "§cInvalid number.");
            return;
        }

        UUID uniqueId = player.getUniqueId();
        String playerName = player.getName();

        Utilities.getAsyncService().execute(() -> {
            DatabaseRepository<HistoryRecordDatabaseModel> repository = Duels.getPlayersManager().getHistoryRepository();
            int currentKills = 0;
            // fetchAllNowBy reads synchronously inside this background task. A player with no
            // records starts from a current total of 0.
            for (HistoryRecordDatabaseModel record : repository.fetchAllNowBy("uniqueId", uniqueId.toString())) {
                currentKills += record.getKills();
            }

            int delta = kills - currentKills;
            // When the target already equals the sum, no record is written. The already-completed
            // future lets the same completion path below still refresh stats and confirm.
            CompletableFuture<Boolean> write = CompletableFuture.completedFuture(true);
            if (delta != 0) {
                HistoryRecordDatabaseModel adjustment = new HistoryRecordDatabaseModel(-1,
                        uniqueId.toString(),
                        playerName,
                        "manual-adjustment",
                        "manual-adjustment",
                        PlayerStats.MatchType.UNRANKED.name().toLowerCase(),
                        delta,
                        0,
                        0,
                        System.currentTimeMillis());
                write = repository.insertLater(adjustment);
            }

            // Runs after the insert completes, on the async service. On failure the error is
            // logged and the sender gets no reply. On success the cached stats are recomputed and
            // the confirmation is handed to the scheduler's runSync.
            write.whenCompleteAsync((ignored, error) -> {
                if (error != null) {
                    Duels.getLogger().error("Could not store the kills adjustment for " + playerName, error);
                    return;
                }
                refreshCachedStats(uniqueId);
                Duels.getScheduler().runSync(() -> Translations.send(sender, Translations.t("successfully-set")));
            }, Utilities.getAsyncService());
        });
    }

    /**
     * In-memory data is reset first and the rating event fires at once. Deleting history rows and
     * refreshing stats then happen on the async service, and the sender's confirmation comes only
     * after the deletion.
     */
    private void handleResetPlayer(CommandSender sender, String[] args) {
        Player player = Bukkit.getPlayer(args[1]);
        if (player == null) {
            Translations.send(sender, Translations.t("player-offline", "%name%", args[1]));
            return;
        }

        PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, true);
        if (data == null) {
            Translations.send(sender, Translations.t("data-not-available"));
            return;
        }

        GlobalRatingCalculator globalELoCalculator = new GlobalRatingCalculator(Duels.getModesManager());
        int oldGlobalScore = globalELoCalculator.calculate(data.getRankingScores());

        int defaultRating = getDefaultRating();
        // Every known mode is set to the default rating, so modes the player never played also get
        // an explicit score.
        for (Mode mode : modesManager.getModes()) {
            data.setRankingScore(mode.getIdentifier(), defaultRating);
        }

        // Kill, death, win and loss streaks are cleared for each match type. Unranked wins are the
        // only win counter reset here; other totals come from the history rows deleted below.
        for (PlayerStats.MatchType type : PlayerStats.MatchType.values()) {
            data.getPlayerHolder().setKillStreak(type, 0);
            data.getPlayerHolder().setDeathStreak(type, 0);
            data.getPlayerHolder().setWinStreak(type, 0);
            data.getPlayerHolder().setLostStreak(type, 0);
        }
        data.setUnrankedWins(0);

        int newGlobalScore = globalELoCalculator.calculate(data.getRankingScores());
        new PlayerGlobalEloChangeEvent(player, oldGlobalScore, newGlobalScore).callEvent();

        UUID uniqueId = player.getUniqueId();
        Utilities.getAsyncService().execute(() -> {
            Duels.getPlayersManager().getHistoryRepository().deleteBy("uniqueId", uniqueId.toString());
            refreshCachedStats(uniqueId);
            Duels.getScheduler().runSync(() -> Translations.send(sender, Translations.t("successfully-reset")));
        });
    }

    /**
     * Recomputes stored stats immediately for each match type, on whatever thread calls it. An
     * SQLException for one type is printed, and the loop moves on to the next type.
     */
    private void refreshCachedStats(UUID uniqueId) {
        StatsManager statsManager = Duels.getStatsManager();
        for (PlayerStats.MatchType type : PlayerStats.MatchType.values()) {
            PlayerStats stats = statsManager.getPlayerStats(uniqueId, type);
            try {
                statsManager.updateStatsNow(stats);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Admins see each admin usage line, with "addons" on premium servers and "link" otherwise,
     * matching onCommand's gate. The "forms" line is added when opting out is allowed and the
     * sender is an admin or a Bedrock player. Other senders get the info message with an empty
     * list.
     */
    private void sendCommandInfo(CommandSender sender, String label) {
        List<String> commands = new ArrayList<>();
        boolean isAdmin = sender.hasPermission("phoenixduels.admin");
        if (isAdmin) {
            commands.add(Translations.t("commands.create-map", "%command%", label)[0]);
            commands.add(Translations.t("commands.delete-map", "%command%", label)[0]);
            commands.add(Translations.t("commands.create-mode", "%command%", label)[0]);
            commands.add(Translations.t("commands.delete-mode", "%command%", label)[0]);
            commands.add(Translations.t("commands.tp-arena", "%command%", label)[0]);
            commands.add(Translations.t("commands.set-rating", "%command%", label)[0]);
            commands.add(Translations.t("commands.add-rating", "%command%", label)[0]);
            commands.add(Translations.t("commands.remove-rating", "%command%", label)[0]);
            commands.add(Translations.t("commands.reset-rating", "%command%", label)[0]);
            commands.add(Translations.t("commands.set-elo", "%command%", label)[0]);
            commands.add(Translations.t("commands.set-kills", "%command%", label)[0]);
            commands.add(Translations.t("commands.reset-player", "%command%", label)[0]);
            commands.add(Translations.t("commands.set-lobby", "%command%", label)[0]);
            commands.add(Translations.t("commands.editor", "%command%", label)[0]);
            commands.add(Translations.t("commands.edit-layout", "%command%", label)[0]);
            commands.add(Translations.t("commands.changelog", "%command%", label)[0]);
            if (Duels.isPremium()) {
                commands.add(Translations.t("commands.addons", "%command%", label)[0]);
            } else {
                commands.add(Translations.t("commands.link", "%command%", label)[0]);
            }
            commands.add(Translations.t("commands.doctor", "%command%", label)[0]);
            commands.add(Translations.t("commands.reload", "%command%", label)[0]);
        }
        if (Bedrock.canOptOut()
                && (isAdmin || sender instanceof Player && Bedrock.isBedrock((Player) sender))) {
            commands.add(Translations.t("commands.forms", "%command%", label)[0]);
        }
        Translations.send(sender, Translations.t("commands.info", "%commands%", commands));
    }

    /**
     * Flips the Bedrock forms opt-out. A player currently using forms gets off = true, is opted
     * out and told menus now use chests; calling again reverses it. The console, non-Bedrock
     * players and servers that disallow opting out only receive a message.
     */
    private void toggleForms(CommandSender sender) {
        if (requiresPlayer(sender)) return;
        Player player = (Player) sender;
        if (!Bedrock.canOptOut()) {
            Translations.send(player, Translations.t("bedrock.opt-out.not-allowed"));
            return;
        }
        if (!Bedrock.isBedrock(player)) {
            Translations.send(player, Translations.t("bedrock.opt-out.not-bedrock"));
            return;
        }
        boolean off = !Bedrock.isOptedOut(player);
        Bedrock.setOptedOut(player, off);
        Translations.send(player, Translations.t(off ? "bedrock.opt-out.to-chest" : "bedrock.opt-out.to-forms"));
    }

    /**
     * Returns true, after telling the sender, when the sender is not a player. Callers return on
     * true, so their later (Player) casts only run for players.
     */
    private boolean requiresPlayer(CommandSender sender) {
        boolean out =  !(sender instanceof Player);
        if (out) {
            Translations.send(sender, Translations.t("only-ingame-players"));
        }
        return out;
    }

    /**
     * Runs the Doctor (a health and configuration checkup) and sends the report to the sender;
     * with "file" the report is also written to a file under the plugin folder.
     *
     * @param toFile whether to also write the report to a file
     */
    private void runDoctor(CommandSender sender, boolean toFile) {
        Translations.send(sender, Translations.t("doctor.running"));
        // Doctor.run returns a future, and this callback runs on whichever thread completes it.
        // The file is written there, while the chat reply is passed to the scheduler.
        Doctor.run(plugin).whenComplete((doctor, throwable) -> {
            // Write the file first, if asked for...
            File file = null;
            Throwable writeError = null;
            // The file is written only when the check itself succeeded and "file" was requested. A
            // write failure is kept and reported in chat instead of being thrown.
            if (throwable == null && toFile) {
                try {
                    file = doctor.writeFile();
                } catch (Exception ex) {
                    writeError = ex;
                }
            }
            // These effectively final copies exist because the lambda below cannot capture file
            // and writeError, which are reassigned above.
            File written = file;
            Throwable failed = writeError;

            // ...then hand the reply to the scheduler to speak to the sender.
            Runnable report = () -> {
                if (throwable != null) {
                    // String.valueOf turns an absent exception message into the text "null"
                    // instead of failing on it.
                    Translations.send(sender, Translations.t("error-processing", "%message%", String.valueOf(throwable.getMessage())));
                    Duels.getLogger().error("The health check failed", throwable);
                    return;
                }
                Translations.send(sender, doctor.render().toArray(new String[0]));
                // The reply ends in one of three ways: the saved file's path as data-folder name
                // plus file name, the write error, or a hint that a file can be requested.
                if (written != null) {
                    Translations.send(sender, Translations.t("doctor.file-saved",
                            "%path%", plugin.getDataFolder().getName() + "/" + written.getName()));
                } else if (failed != null) {
                    Translations.send(sender, Translations.t("doctor.file-failed", "%error%", String.valueOf(failed.getMessage())));
                } else {
                    Translations.send(sender, Translations.t("doctor.file-hint"));
                }
            };
            // Player senders use the scheduler overload that takes the player; the console and
            // other senders use the general one.
            if (sender instanceof Player) {
                Duels.getScheduler().execute((Player) sender, report);
            } else {
                Duels.getScheduler().execute(report);
            }
        });
    }

    /**
     * Same contract as requiresPlayer: true means the caller must stop, and the denial message has
     * already been sent.
     */
    private boolean requiresAdmin(CommandSender sender) {
        boolean out = !sender.hasPermission("phoenixduels.admin");
        if (out) {
            Translations.send(sender, Translations.t("command-not-allowed"));
        }
        return out;
    }
}
