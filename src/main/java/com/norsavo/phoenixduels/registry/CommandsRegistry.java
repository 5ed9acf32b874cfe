/*
 * Builds the plugin's player commands from the commands configuration and registers each one with
 * the server command manager, wrapped so that safe mode can block it. Which commands exist depends
 * on the edition. Premium loads extra commands by reflection, and the free edition registers
 * teaser commands under the configured alternative labels. register() must run first. reload()
 * then drops every label it owns and registers a fresh set. The list of registered wrappers is the
 * state that lets reload find labels that have since left the configuration.
 */
package com.norsavo.phoenixduels.registry;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.commands.DuelCommand;
import com.norsavo.phoenixduels.commands.DuelMatchesCommand;
import com.norsavo.phoenixduels.commands.DuelRequestToggleCommand;
import com.norsavo.phoenixduels.commands.DuelSettingsCommand;
import com.norsavo.phoenixduels.commands.LostItemsCommand;
import com.norsavo.phoenixduels.commands.PartyCommand;
import com.norsavo.phoenixduels.commands.PartyRequestToggleCommand;
import com.norsavo.phoenixduels.commands.PingRangeCommand;
import com.norsavo.phoenixduels.commands.QueueCommand;
import com.norsavo.phoenixduels.commands.SpectateCommand;
import com.norsavo.phoenixduels.commands.StatsCommand;
import com.norsavo.phoenixduels.configurations.settings.CommandsConfiguration;
import com.norsavo.phoenixduels.dashboard.DashboardCommand;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.ReflectiveClasses;
import com.norsavo.phoenixduels.sdk.platforms.server.commands.ServerCommand;
import com.norsavo.phoenixduels.sdk.platforms.server.commands.ServerCommandManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandsRegistry {

    /**
     * Commands blocked in safe mode (intercepted up-front, plus tab-complete killed).
     * Everything else stays available. Keyed by simple class name.
     */
    private static final Set<String> SAFE_MODE_LOCKED = new HashSet<>(Arrays.asList(
            "DuelCommand", "DuelMatchesCommand", "QueueCommand",
            "SpectateCommand", "PingRangeCommand",
            "KillEffectsCommand", "TrimsCommand", "KitEditorCommand"
    ));

    /**
     * Commands registered by this registry; on reload, commands with these labels are
     * unregistered and the configured ones are registered again.
     */
    private final List<ServerCommand> registered = new ArrayList<>();

    public void register() {
        // Builds the configured commands first, then adds the admin subcommands; the premium
        // edition gets its subcommands from a reflectively invoked bootstrap, and the free edition
        // gets teaser handlers instead.
        registerAll(configured());

        // Admin subcommands: dashboard, plus the premium ones or their teasers.
        AdminSubCommandRegistry.register("dashboard", new DashboardCommand());
        if (Duels.getEdition() == Edition.PREMIUM)
            ReflectiveClasses.invokeStaticNoArgs("com.norsavo.phoenixduels.internal.PremiumCommandsBootstrap", "registerAdminSubCommands");
        else {
            AdminSubCommandRegistry.register("addons", (sender, label, args) -> PremiumTeasers.send(sender, "addons"));
            AdminSubCommandRegistry.register("goldenhead", (sender, label, args) -> PremiumTeasers.send(sender, "golden-head"));
        }
    }

    public void reload() {
        // Built once and used both for collecting names and for re-registering, so the labels
        // cleared are exactly those of the instances registered next.
        Map<PhoenixCommand, Boolean> configured = configured();
        Set<String> ours = new HashSet<>();
        // Takes the union of old and new labels; if the leave alternative changes from "leave" to
        // "quit", both labels end up in the set and both are unregistered.
        for (ServerCommand command : registered)
            ours.add(command.getName().toLowerCase(Locale.ROOT));
        for (PhoenixCommand command : configured.keySet())
            ours.add(command.getName().toLowerCase(Locale.ROOT));

        ServerCommandManager manager = PhoenixDuels.getLegacyInstance().getCommandManager();
        // Loops over a copy, so unregistering does not change the collection being iterated. Any
        // manager command with a matching name is removed, not only ones held in registered.
        for (ServerCommand command : new ArrayList<>(manager.getRegisteredCommands())) {
            if (ours.contains(command.getName().toLowerCase(Locale.ROOT)))
                unregisterCommand(manager, command);
        }
        // Cleared before re-registering, so the list holds only the current set of wrappers.
        registered.clear();
        registerAll(configured);
    }

    /**
     * Creates new command instances on every call; LinkedHashMap keeps insertion order, which is
     * the order registerAll registers them in.
     */
    private Map<PhoenixCommand, Boolean> configured() {
        CommandsConfiguration commands = Duels.getConfiguration().getCommands();
        Map<PhoenixCommand, Boolean> configured = new LinkedHashMap<>();
        configured.put(new DuelCommand(), commands.isDuelEnabled());
        configured.put(new DuelMatchesCommand(), commands.isDuelMatchesEnabled());
        configured.put(new QueueCommand(), commands.isQueueEnabled());
        configured.put(new LostItemsCommand(), commands.isLostItemsEnabled());
        configured.put(new DuelRequestToggleCommand(), commands.isToggleDuelRequestEnabled());
        configured.put(new PartyRequestToggleCommand(), commands.isTogglePartyRequestEnabled());
        configured.put(new DuelSettingsCommand(), commands.isDuelSettingsEnabled());
        configured.put(new StatsCommand(), commands.isStatsEnabled());
        configured.put(new SpectateCommand(), commands.isSpectateEnabled());
        configured.put(new PartyCommand(), commands.isPartyEnabled());
        // Premium commands come from class names; any class that cannot be instantiated is simply
        // left out of the map.
        if (Duels.getEdition() == Edition.PREMIUM) {
            putIfPresent(configured, "com.norsavo.phoenixduels.commands.KillEffectsCommand",
                    commands.isKillEffectsEnabled());
            putIfPresent(configured, "com.norsavo.phoenixduels.commands.TrimsCommand",
                    commands.isTrimsEnabled());
            putIfPresent(configured, "com.norsavo.phoenixduels.commands.KitEditorCommand",
                    commands.isKitEditorEnabled());
            putIfPresent(configured, "com.norsavo.phoenixduels.commands.MatchHistoryCommand",
                    commands.isMatchHistoryEnabled());
            // Only the premium branch adds the ping-range command; the free edition has no
            // ping-range command.
            configured.put(new PingRangeCommand(), commands.isPingRangeEnabled());
        } else {
            // Free edition: each premium feature's configured label becomes a teaser command that
            // is gated by the same enable flag as the real command.
            configured.put(premiumTeaserCommand(commands.getKillEffectsAlternative(), "kill-effects"),
                commands.isKillEffectsEnabled());
            configured.put(premiumTeaserCommand(commands.getTrimsAlternative(), "armor-trims"),
                commands.isTrimsEnabled());
            configured.put(premiumTeaserCommand(commands.getKitEditorAlternative(), "kit-editor"),
                commands.isKitEditorEnabled());
            configured.put(premiumTeaserCommand(commands.getMatchHistoryAlternative(), "match-history"),
                commands.isMatchHistoryEnabled());
        }
        // Always registered and enabled under the configured leave label. Its handler returns at
        // once, so this class attaches no behavior to the label.
        configured.put(new PhoenixCommand(PhoenixDuels.getLegacyInstance().getOriginal(), commands.getLeaveAlternative()) {
            @Override
            public void onCommand(CommandSender commandSender, Command command, String label, String[] arguments) {
                return;
            }
        }, true);
        return configured;
    }

    private static PhoenixCommand premiumTeaserCommand(String name, String featureKey) {
        return new PhoenixCommand(PhoenixDuels.getLegacyInstance().getOriginal(), name) {
            @Override
            public void onCommand(CommandSender sender, Command command, String label, String[] arguments) {
                PremiumTeasers.send(sender, featureKey);
            }
        };
    }

    /**
     * Appends every wrapper to registered, including disabled ones, because the enabled flag is
     * passed through to the manager rather than used to skip commands.
     */
    private void registerAll(Map<PhoenixCommand, Boolean> commands) {
        for (Map.Entry<PhoenixCommand, Boolean> entry : commands.entrySet())
            registered.add(registerCommand(entry.getKey(), entry.getValue()));
    }

    /**
     * Instantiates a Premium-only command via reflection and adds it when the class
     * is available; adds nothing otherwise.
     */
    private static void putIfPresent(Map<PhoenixCommand, Boolean> commands, String className, boolean enabled) {
        // A null result means the class is unavailable, and then nothing is added.
        PhoenixCommand command = (PhoenixCommand) ReflectiveClasses.newInstanceOrNull(className);
        if (command != null) commands.put(command, enabled);
    }

    /**
     * Registers directly, without a safe-mode wrapper and without tracking the command in
     * registered, so reload will not see it unless its label also belongs to a configured command.
     */
    public static void registerCommand(ServerCommand command, boolean enabled) {
        PhoenixDuels.getLegacyInstance().getCommandManager().registerCommand(command, enabled);
    }

    public static ServerCommand registerCommand(PhoenixCommand legacyCommand, boolean enabled) {
        // The label is taken from the wrapped command's name at creation time.
        ServerCommand command = new ServerCommand(legacyCommand.getName()) {
            @Override
            public boolean execute(ServerCommandManager manager, CommandSender commandSender, String label, String[] args) {
                // Safe mode: locked commands only tell the sender they are locked.
                if (isLockedInSafeMode(legacyCommand)) {
                    PhoenixDuels.getInstance().getSafeModeGuard()
                            .tellLocked(commandSender, "safe-mode.locked");
                    return true;
                }
                legacyCommand.onCommand(commandSender, legacyCommand, label, args);
                return true;
            }

            @Override
            public List<String> tabComplete(ServerCommandManager manager, CommandSender commandSender, String label, String[] args) {
                // Locked commands offer no suggestions.
                if (isLockedInSafeMode(legacyCommand))
                    return new ArrayList<>();
                // When not locked, tab completion is delegated unchanged to the wrapped command.
                return legacyCommand.onTabComplete(commandSender, legacyCommand, label, args);
            }
        };
        PhoenixDuels.getLegacyInstance().getCommandManager().registerCommand(command, enabled);
        return command;
    }

    /** True when the plugin is in safe mode and this command is locked. */
    private static boolean isLockedInSafeMode(PhoenixCommand command) {
        PhoenixDuels plugin = PhoenixDuels.getInstance();
        // With no plugin instance, nothing is locked. The match uses the simple class name, and an
        // anonymous class's simple name is empty, so the leave and teaser commands are never
        // locked.
        return plugin != null && plugin.isSafeMode()
                && SAFE_MODE_LOCKED.contains(command.getClass().getSimpleName());
    }

    /**
     * Unregisters a command and removes its Bukkit command from the server's known
     * commands. A no-op if the command was never registered.
     */
    public static void unregisterCommand(ServerCommandManager manager, ServerCommand command) {
        org.bukkit.command.Command registered = command.getRegisteredCommand();
        // A command with no Bukkit command attached was never registered, so there is nothing to
        // remove.
        if (registered == null)
            return;

        manager.unregisterCommand(command);
        Map<String, org.bukkit.command.Command> known = manager.getBukkitKnownCommands();
        if (known != null)
            known.values().removeIf(existing -> existing == registered);
    }

    /**
     * @return a snapshot of every command label currently known to the server (own + others).
     */
    public static Set<String> knownLabels(ServerCommandManager manager) {
        Map<String, org.bukkit.command.Command> known = manager.getBukkitKnownCommands();
        // Copies the keys, so later changes to the server's map do not affect the returned set; a
        // null map yields an empty set.
        return known == null ? new HashSet<>() : new HashSet<>(known.keySet());
    }

    /**
     * Sends online players a fresh command tree so clients update autocompletion.
     * Uses {@code Server#syncCommands()} when the server has it, resolved reflectively;
     * otherwise falls back to {@code Player#updateCommands()} for each online player.
     */
    public static void resendCommands() {
        try {
            // NoSuchMethodException is a ReflectiveOperationException, so a server without
            // syncCommands falls back to updating each online player individually.
            Bukkit.getServer().getClass().getMethod("syncCommands").invoke(Bukkit.getServer());
        } catch (ReflectiveOperationException ex) {
            for (Player player : Bukkit.getOnlinePlayers())
                player.updateCommands();
        }
    }
}
