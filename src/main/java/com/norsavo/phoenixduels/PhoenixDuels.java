package com.norsavo.phoenixduels;

import com.norsavo.phoenixduels.api.DuelsPlugin;
import com.norsavo.phoenixduels.api.PhoenixDuelsAPI;
import com.norsavo.phoenixduels.bedrock.Bedrock;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.commands.PhoenixDuelsCommand;
import com.norsavo.phoenixduels.configurations.EloRankingConfiguration;
import com.norsavo.phoenixduels.configurations.FeatureTogglesConfiguration;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.configurations.TemplatesConfiguration;
import com.norsavo.phoenixduels.configurations.cache.DuelsStorage;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.facades.PartiesFacade;
import com.norsavo.phoenixduels.handler.BettingHandler;
import com.norsavo.phoenixduels.handler.MatchTablistHandler;
import com.norsavo.phoenixduels.handler.NametagHandler;
import com.norsavo.phoenixduels.handler.VanisherHandler;
import com.norsavo.phoenixduels.internal.SafeModeGuard;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.bstats.bukkit.Metrics;
import com.norsavo.phoenixduels.lib.bstats.charts.SimplePie;
import com.norsavo.phoenixduels.lib.common.services.Services;
import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.BedrockClicks;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.editor.LayoutEditorContext;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.AsyncQueueMultiWorker;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixduels.lib.common.utils.scoreboard.ScoreboardTeams;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.limbo.ConfigurationFile;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.PluginMigration;
import com.norsavo.phoenixduels.limbo.ReflectiveClasses;
import com.norsavo.phoenixduels.limbo.StringKeyStore;
import com.norsavo.phoenixduels.limbo.hooks.CombatLogXHook;
import com.norsavo.phoenixduels.limbo.hooks.DeluxeCombatHook;
import com.norsavo.phoenixduels.limbo.hooks.expansions.PlaceholdersExpansion;
import com.norsavo.phoenixduels.limbo.hooks.vanish.MetadataVanishHookProvider;
import com.norsavo.phoenixduels.limbo.hooks.worldedit.WorldEdit;
import com.norsavo.phoenixduels.listeners.EditorListener;
import com.norsavo.phoenixduels.managers.BlobManager;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.PartyManager;
import com.norsavo.phoenixduels.managers.PlayersManager;
import com.norsavo.phoenixduels.managers.RegenStateManager;
import com.norsavo.phoenixduels.managers.StatsManager;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffRestoreTask;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.QueueMatchmaker;
import com.norsavo.phoenixduels.patches.DuelsPatches;
import com.norsavo.phoenixduels.registry.CommandsRegistry;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.sdk.api.config.DatabaseConfiguration;
import com.norsavo.phoenixduels.sdk.hooks.essentials.EssentialsHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.floodgate.FloodgateHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.geyser.GeyserHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.minimessage.MiniMessageHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.nexo.NexoHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.phoenixcurrencies.PhoenixCurrenciesHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.placeholderapi.PlaceholderHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixduels.sdk.platforms.server.commands.ServerCommand;
import com.norsavo.phoenixduels.sdk.platforms.server.commands.ServerCommandManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import lombok.Generated;
import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class PhoenixDuels extends ServerPlugin implements DuelsPlugin {

    private static PhoenixDuels INSTANCE;

    @Deprecated
    public static PhoenixDuels getLegacyInstance() {
        return INSTANCE;
    }

    public static PhoenixDuels getInstance() {
        return INSTANCE;
    }

    private static final String DISCORD_LISTENER_CLASS = "com.norsavo.phoenixduels.discord.DiscordMatchLogListener";
    private static final String KILL_EFFECT_LISTENER_CLASS = "com.norsavo.phoenixduels.listeners.KillEffectListener";
    private static final String TRIMS_LISTENER_CLASS = "com.norsavo.phoenixduels.listeners.TrimsListener";
    private static final String REPLAY_LISTENER_CLASS = "com.norsavo.phoenixduels.listeners.ReplayListener";
    private static final String REPLAY_SERVICE_CLASS = "com.norsavo.phoenixduels.replay.ReplayService";
    private static final String DISCORD_WEBHOOK_QUEUE_CLASS = "com.norsavo.phoenixduels.discord.DiscordWebhookQueue";
    private static final String BUNDLED_ADDONS_INSTALLER_CLASS = "com.norsavo.phoenixduels.internal.BundledAddonsInstaller";
    private static final String PREMIUM_EDITOR_BOOTSTRAP_CLASS = "com.norsavo.phoenixduels.internal.PremiumEditorBootstrap";

    private final BukkitPlatform platform;

    private TemplatesConfiguration templatesConfiguration;
    private EloRankingConfiguration eloConfiguration;
    private FeatureTogglesConfiguration featureTogglesConfiguration;
    private ConfigurationFile replayConfiguration;
    private ConfigurationFile discordConfiguration;
    private final AsyncQueueMultiWorker filesWorker;
    private final DuelsStorage storage;
    private final VanisherHandler vanisherHandler;
    private final NametagHandler nametagHandler;
    private ScoreboardTeams scoreboardTeams;
    private final MatchTablistHandler matchTablistHandler;
    private final BlobManager blobManager;
    private final RegenStateManager regenStateManager;
    private final PlayersManager playersManager;
    private final PartyManager partyManager;
    private final ModesManager modesManager;
    private final KitsManager kitsManager;
    private final MapsManager mapsManager;
    private final MatchsManager matchsManager;
    private final StatsManager statsManager;
    @Getter
    private DatabaseProvider databaseProvider;
    @Getter
    private CommandsRegistry commandsRegistry;
    @Getter
    private LayoutEditorContext layoutEditor;
    @Getter
    private boolean worldEditInstalled;
    private Metrics metrics;
    @Getter
    private final SafeModeGuard safeModeGuard;

    @Getter
    private volatile boolean safeMode;
    @Getter
    private boolean started;
    private boolean addonsInitialized;

    public Edition getEdition() {
        return this.platform.getEdition();
    }

    @Override
    protected boolean usesAddons() {
        return !this.safeMode;
    }

    public void startSafeMode() throws Exception {
        safeMode = true;
        init();
        load();
    }

    public void startFull() throws Exception {
        safeMode = false;
        init();
        load();
    }

    public void enterSafeMode() {
        if (safeMode || !started)
            return;

        safeMode = true;
        step("clear the queues", this::clearQueues);
        endMatches(false);
        step("return the pending bets", BettingHandler::cancelAllSessions);
        step("stop the add-ons", () -> this.getAddonRegistry().disableAddons());
        step("close the layout editor", this::closeLayoutEditor);
        step("close the editors", this::closeOpenEditors);
        step("save the players", this.playersManager::reload);
        step("start the limited mode", this::enableSafeModeRuntime);
    }

    public void exitSafeMode() throws Exception {
        if (!safeMode)
            return;
        safeModeGuard.disable();
        safeMode = false;
        if (!addonsInitialized) {
            addonsInitialized = true;
            getAddonRegistry().initializeAddons();
        }
        openLayoutEditor();
        getAddonRegistry().loadAddons();
    }

    private void enableSafeModeRuntime() {
        safeModeGuard.enable();
        sendConsoleMessage("§c[PhoenixDuels] Running in limited mode: stats, lost items, parties and the admin stat commands keep working. Duels, queues, editors and add-ons are off until the license is valid.");
    }

    private void clearQueues() {
        for (QueueMatchmaker<? extends ProfileQueueData> queue : new ArrayList<>(matchsManager.getQueues().values())) {
            for (ProfileQueueData data : new ArrayList<>(queue.getQueuedProfiles()))
                matchsManager.removeProfileFromQueue(data.getProfile(), false);
        }
    }

    private void openLayoutEditor() {
        if (layoutEditor != null)
            return;
        layoutEditor = new LayoutEditorContext(this, getTranslationsProvider(), () -> Translations.t("plugin-prefix")[0]);
        layoutEditor.enable();
    }

    private void closeLayoutEditor() {
        LayoutEditorContext editor = layoutEditor;
        layoutEditor = null;
        if (editor != null)
            editor.disable();
    }

    private void closeOpenEditors() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            getScheduler().runSync(player, () -> {
                if (player.getOpenInventory().getTopInventory().getHolder() instanceof EditorFacade.EditorLayoutView)
                    player.closeInventory();
            });
        }
    }

    public PhoenixDuels(BukkitPlatform platform) throws Exception {
        super(platform);
        this.platform = platform;
        INSTANCE = this;
        PhoenixDuelsAPI.setPluginInstance(this);
        if (getEdition() == Edition.PREMIUM) {
            ReflectiveClasses.invokeStaticWithArg(BUNDLED_ADDONS_INSTALLER_CLASS, "ensurePresent", PhoenixDuels.class, this);
            ReflectiveClasses.invokeStaticNoArgs(PREMIUM_EDITOR_BOOTSTRAP_CLASS, "registerEditors");
        }
        this.templatesConfiguration = (TemplatesConfiguration) new TemplatesConfiguration().init("templates.yml");
        this.eloConfiguration = (EloRankingConfiguration) new EloRankingConfiguration().init("elo.yml");
        this.featureTogglesConfiguration = (FeatureTogglesConfiguration) new FeatureTogglesConfiguration().init("feature_toggles.yml");
        if (getEdition() == Edition.PREMIUM) {
            this.replayConfiguration = initPremiumConfiguration("com.norsavo.phoenixduels.configurations.ReplayConfiguration", "replay.yml");
            this.discordConfiguration = initPremiumConfiguration("com.norsavo.phoenixduels.discord.DiscordConfiguration", "discord.yml");
        }
        this.filesWorker = new AsyncQueueMultiWorker(this);
        this.storage = new DuelsStorage(this);
        this.vanisherHandler = new VanisherHandler(this);
        this.nametagHandler = new NametagHandler(this);
        this.matchTablistHandler = new MatchTablistHandler(this);
        this.blobManager = new BlobManager(this);
        this.regenStateManager = new RegenStateManager(this);
        this.playersManager = new PlayersManager();
        this.partyManager = new PartyManager(this);
        this.modesManager = new ModesManager(this);
        this.kitsManager = new KitsManager(this);
        this.mapsManager = new MapsManager(this);
        this.matchsManager = new MatchsManager(this);
        this.statsManager = new StatsManager(this);
        this.safeModeGuard = new SafeModeGuard(this);
    }

    private ConfigurationFile initPremiumConfiguration(String className, String fileName) throws Exception {
        ConfigurationFile configuration = (ConfigurationFile) ReflectiveClasses.newInstanceOrNull(className);
        return configuration == null ? null : configuration.init(fileName);
    }

    private void registerListenerIfPresent(String className) {
        Listener listener = (Listener) ReflectiveClasses.newInstanceOrNull(className);
        if (listener != null) {
            this.getEventBus().registerListener(listener);
        }
    }

    public void shutdownGames() {
        if (matchsManager == null)
            return;
        endMatches(true);
        step("finish the arena regeneration", BlockDiffRestoreTask::completeAllNow);
    }

    private void endMatches(boolean serverShutdown) {
        for (ArenaMatch match : new ArrayList<>(matchsManager.getMatchs().values())) {
            step("end the match in arena " + match.getArena().getIdentifier(), () -> {
                boolean started = match.isStarted();
                if (serverShutdown)
                    match.cancelForShutdown();
                else
                    match.forceShutdown();
                matchsManager.deleteMatch(match);
                if (started && getEdition() == Edition.PREMIUM)
                    ReflectiveClasses.invokeStaticWithArg(REPLAY_SERVICE_CLASS, "stopRecording", ArenaMatch.class, match);
            });
        }
    }

    @Override
    public void onInit() throws Exception {
        this.addonsInitialized = !this.safeMode;
        if (this.isPluginFolderCreatedOnEnable())
            this.moveLegacyFiles();
        ComplexMaterial.registerHookResolver(getHookRegistry()::resolveNamespacedMaterial);
        UiComponents.enable(this);
        BedrockClicks.setPicker(new BedrockClicks.Picker() {
            @Override
            public boolean isBedrock(Player player) {
                return Bedrock.isBedrock(player);
            }

            @Override
            public void pick(Player player, String title, List<String> choices, IntConsumer chosen, Runnable dismissed) {
                List<String> buttons = new ArrayList<>(choices);
                buttons.add(BedrockForms.line("bedrock.click-actions.back"));
                boolean sent = BedrockForms.choose(player, title, BedrockForms.line("bedrock.click-actions.content"), buttons, index -> {
                    if (index < choices.size())
                        chosen.accept(index);
                    else
                        dismissed.run();
                }, dismissed);
                if (!sent)
                    dismissed.run();
            }

            @Override
            public boolean ask(Player player, String title, String field, String prompt, String initial, Consumer<String> answer) {
                return BedrockForms.ask(player, BedrockForms.richText(title), BedrockForms.richText(prompt),
                        BedrockForms.richText(field), initial, answer);
            }

            @Override
            public boolean askInputs(Player player, String title, String prompt, List<String> labels,
                                     List<String> initial, Consumer<List<String>> answers) {
                return BedrockForms.askInputs(player, title, prompt, labels, initial, answers);
            }

            @Override
            public boolean askList(Player player, String title, String field, String prompt,
                                   List<String> initial, Consumer<List<String>> answer) {
                return BedrockForms.askList(player, title, initial, answer);
            }
        });
        Services.enable(this);
        this.getHookRegistry().registerProvider(new NexoHookProvider());
        this.getHookRegistry().registerProvider(new VaultHookProvider());
        this.getHookRegistry().registerProvider(new PhoenixCurrenciesHookProvider());
        this.getHookRegistry().registerProvider(new MiniMessageHookProvider());
        this.getHookRegistry().registerProvider(new FloodgateHookProvider());
        this.getHookRegistry().registerProvider(new GeyserHookProvider());
        this.getHookRegistry().registerProvider(new PlaceholderHookProvider(new PlaceholdersExpansion()));
        if (getEdition() == Edition.PREMIUM) {
            this.getHookRegistry().registerProvider(new EssentialsHookProvider());
            this.getHookRegistry().registerProvider(new MetadataVanishHookProvider());
        }
        StringKeyStore.initialize(this);
    }

    @Override
    public void onLoad() throws Exception {
        if (getEdition() == Edition.PREMIUM) {
            File pendingMigration = new File(getDataFolder(), ".ongoing-migration");
            if (pendingMigration.exists()) {
                if (!PluginMigration.migrate(this)) {
                    Bukkit.getPluginManager().disablePlugin(this.platform);
                    return;
                }
            } else if (PluginMigration.requiresManualMigration()) {
                if (!new File(getDataFolder(), ".start-migration").exists()) {
                    sendConsoleMessage("§c§nThis version requires manual migration of your previous data folder.");
                    sendConsoleMessage("§c§nNot all data will be transferred automatically, so proceed carefully.");
                    sendConsoleMessage("§c§nIf you’re not ready to migrate, switch back to the legacy jar.");
                    sendConsoleMessage("§7Please follow the migration guide at:");
                    sendConsoleMessage("§7- https://wiki.example/duels/migration");
                    Bukkit.getPluginManager().disablePlugin(this.platform);
                    return;
                }
                if (!PluginMigration.migrate(this)) {
                    Bukkit.getPluginManager().disablePlugin(this.platform);
                    return;
                }
            }
        }
        sendConsoleMessage("§eChecking for possible migrations...");
        new DuelsPatches(this).load();
        this.getEventBus().registerListener(new EditorListener());
        if (getEdition() == Edition.PREMIUM)
            registerListenerIfPresent(DISCORD_LISTENER_CLASS);
        PhoenixDuelsCommand duelsCommand = new PhoenixDuelsCommand();
        original.getCommand("phoenixduels").setExecutor(duelsCommand);
        original.getCommand("phoenixduels").setTabCompleter(duelsCommand);
        this.worldEditInstalled = Bukkit.getServer().getPluginManager().getPlugin("WorldEdit") != null || Bukkit.getServer().getPluginManager().getPlugin("FastAsyncWorldEdit") != null;
        if (this.worldEditInstalled) {
            sendConsoleMessage("§7WorldEdit founded. Preparing placeholders...");
            WorldEdit.initialize(this.original);
        } else {
            sendConsoleMessage("§7WorldEdit is not installed. If you want to support arena regen in this plugin install it.");
            sendConsoleMessage("§7-> See more at: https://www.spigotmc.org/resources/fastasyncworldedit.13932/ §e(Recommended)");
            sendConsoleMessage("§7-> See more at: https://dev.bukkit.org/projects/worldedit");
        }
        if (Bukkit.getServer().getPluginManager().getPlugin("CombatLogX") != null) {
            sendConsoleMessage("§7CombatLogX founded. Enabling hook...");
            CombatLogXHook.initialize(this);
        }
        if (Bukkit.getServer().getPluginManager().getPlugin("DeluxeCombat") != null) {
            sendConsoleMessage("§7DeluxeCombat founded. Enabling hook...");
            DeluxeCombatHook.initialize(this);
        }
        if (getEdition() == Edition.PREMIUM && Bukkit.getServer().getPluginManager().getPlugin("BetterReplay") != null) {
            sendConsoleMessage("§7BetterReplay founded. Enabling hook...");
            registerListenerIfPresent(REPLAY_LISTENER_CLASS);
        }
        this.filesWorker.open();
        Translations.register(this);
        if (!this.safeMode)
            openLayoutEditor();
        this.storage.load();
        sendConsoleMessage("§eLoading commands...");
        this.commandsRegistry = new CommandsRegistry();
        this.commandsRegistry.register();
        sendConsoleMessage("§eLoading database...");
        if (getEdition() == Edition.PREMIUM) {
            sendConsoleMessage("§eInitializing " + StringUtil.humanize(this.getConfiguration().getDatabase().getType()).toLowerCase() + " database provider...");
            this.databaseProvider = Services.getDatabaseService().createProvider(this, this.getConfiguration().getDatabase());
        } else {
            this.databaseProvider = Services.getDatabaseService().createProvider(this, DatabaseConfiguration.sqlite());
        }
        if (getEdition() == Edition.PREMIUM) {
            registerListenerIfPresent(KILL_EFFECT_LISTENER_CLASS);
            registerListenerIfPresent(TRIMS_LISTENER_CLASS);
        }
        this.vanisherHandler.load();
        this.scoreboardTeams = ScoreboardTeams.create(this);
        this.nametagHandler.load();
        this.matchTablistHandler.load();
        sendConsoleMessage("§eLoading main components...");
        this.templatesConfiguration.getWorker().validate();
        this.eloConfiguration.getWorker().validate();
        this.featureTogglesConfiguration.getWorker().validate();
        if (this.replayConfiguration != null)
            this.replayConfiguration.getWorker().validate();
        if (this.discordConfiguration != null)
            this.discordConfiguration.getWorker().validate();
        sendConsoleMessage("§eLoading menus...");
        MenuRegistry.getInstance().load();
        sendConsoleMessage("§eLoading players data...");
        this.playersManager.load();
        sendConsoleMessage("§eLoading blobs...");
        this.blobManager.load();
        this.regenStateManager.load();
        sendConsoleMessage("§eLoading duels settings...");
        this.partyManager.load();
        this.kitsManager.load();
        sendConsoleMessage("§7Loaded " + this.kitsManager.countKits() + " kits.");
        this.modesManager.load();
        sendConsoleMessage("§7Loaded " + this.modesManager.countModes() + " modes.");
        this.mapsManager.load();
        sendConsoleMessage("§7Loaded " + this.mapsManager.countMaps() + " arenas.");
        this.matchsManager.load();
        this.statsManager.load();
        ConfigurationWorker soundWorker = new ConfigurationWorker(this, SoundRegistry.getConfiguration(), "sounds.yml");
        soundWorker.validate();
        if (getEdition() == Edition.PREMIUM) {
            ReflectiveClasses.invokeStaticNoArgs(REPLAY_SERVICE_CLASS, "startRetentionTask");
            ReflectiveClasses.invokeStaticNoArgs(DISCORD_WEBHOOK_QUEUE_CLASS, "startFlushTask");
        }
        PartiesFacade.initialize(this.partyManager);
        MatchFacade.initialize(this.modesManager, this.mapsManager, this.matchsManager);
        metrics = new Metrics(this.original, 0);
        metrics.addCustomChart(new SimplePie("premium_vs_lite", () -> getEdition() == Edition.PREMIUM ? "Premium" : "Lite"));
        for (Player player : Bukkit.getOnlinePlayers()) {
            playersManager.fetchPlayerDataAsync(player);
        }
        this.started = true;
        if (this.safeMode)
            enableSafeModeRuntime();
    }

    @Override
    public void onUnload() throws Exception {
        step("stop the limited mode", safeModeGuard::disable);
        step("close the layout editor", () -> {
            if (layoutEditor != null)
                layoutEditor.disable();
        });
        step("unregister the commands", this::unregisterCommands);
        if (statsManager != null)
            step("unload the stats", statsManager::unload);
        if (matchsManager != null)
            step("end the matches and queues", matchsManager::unload);
        step("return the pending bets", BettingHandler::cancelAllSessions);
        step("finish the arena regeneration", BlockDiffRestoreTask::completeAllNow);
        if (mapsManager != null)
            step("unload the maps", mapsManager::unload);
        if (modesManager != null)
            step("unload the modes", modesManager::unload);
        if (partyManager != null)
            step("unload the parties", partyManager::unload);
        if (playersManager != null)
            step("save the players", playersManager::unload);
        if (blobManager != null)
            step("unload the blobs", blobManager::unload);
        if (regenStateManager != null)
            step("unload the regeneration states", regenStateManager::unload);
        if (nametagHandler != null)
            step("remove the nametags", nametagHandler::unload);
        if (scoreboardTeams != null)
            step("close the scoreboard teams", scoreboardTeams::close);
        if (vanisherHandler != null)
            step("reveal the ghosts", vanisherHandler::unload);
        if (Bukkit.getServer().getPluginManager().getPlugin("DeluxeCombat") != null)
            step("detach the DeluxeCombat hook", DeluxeCombatHook::shutdown);
        step("dispose the menus", MenuRegistry::dispose);
        step("save the storage", storage::unload);
        step("close the files worker", filesWorker::close);
        step("disable the menus", UiComponents::disable);
        step("disable the services", Services::disable);
        step("close the database", this::closeDatabase);
        step("remove the packet listeners", this::uninjectPacketListeners);
        step("stop the metrics", this::shutdownMetrics);
        step("close the add-on jars", () -> this.getAddonRegistry().unloadAddons());
    }

    @FunctionalInterface
    private interface UnloadStep {

        void run() throws Exception;

    }

    private void unregisterCommands() {
        ServerCommandManager manager = this.getCommandManager();
        Map<String, Command> known = manager.getBukkitKnownCommands();
        for (ServerCommand command : new ArrayList<>(manager.getRegisteredCommands())) {
            Command registered = command.getRegisteredCommand();
            if (registered == null)
                continue;
            manager.unregisterCommand(command);
            if (known != null)
                known.values().removeIf(existing -> existing == registered);
        }
        if (known != null)
            known.values().removeIf(existing -> existing instanceof PluginCommand && ((PluginCommand) existing).getPlugin() == this.original);
    }

    private void closeDatabase() throws SQLException {
        DatabaseProvider provider = this.databaseProvider;
        this.databaseProvider = null;
        if (provider != null)
            provider.close();
    }

    private void uninjectPacketListeners() {
        if (!Utilities.isInitialized())
            return;
        for (Player player : Bukkit.getOnlinePlayers())
            Utilities.getNMSFactory().uninjectFakeEntityPacketListener(player);
    }

    private void shutdownMetrics() throws ReflectiveOperationException {
        Metrics current = metrics;
        metrics = null;
        if (current == null)
            return;
        Field baseField = Metrics.class.getDeclaredField("metricsBase");
        baseField.setAccessible(true);
        Object base = baseField.get(current);
        Field schedulerField = base.getClass().getDeclaredField("scheduler");
        schedulerField.setAccessible(true);
        Object scheduler = schedulerField.get(null);
        if (scheduler instanceof ExecutorService)
            ((ExecutorService) scheduler).shutdownNow();
    }

    private void step(String what, UnloadStep step) {
        try {
            step.run();
        } catch (Exception | LinkageError ex) {
            this.getLogger().error("Could not " + what + " while disabling", ex);
        }
    }

    @Override
    public void reload() throws Exception {
        Set<String> labels = CommandsRegistry.knownLabels(this.getCommandManager());
        this.flushPendingSaves();
        if (this.addonRegistry != null)
            this.addonRegistry.disableAddons();
        if (this.hookRegistry != null)
            this.hookRegistry.unloadHooks();
        if (this.extensionRegistry != null)
            this.extensionRegistry.unloadExtensions();
        if (this.hookRegistry != null)
            this.hookRegistry.loadHooks();
        if (this.extensionRegistry != null)
            this.extensionRegistry.loadExtensions();
        if (this.commandManager != null)
            this.commandManager.reload();
        this.onReload();
        if (!labels.equals(CommandsRegistry.knownLabels(this.getCommandManager())))
            CommandsRegistry.resendCommands();
    }

    private void flushPendingSaves() {
        this.filesWorker.close();
        this.filesWorker.open();
        this.platform.getConfigurationWorker().close();
        this.platform.getConfigurationWorker().open();
    }

    @Override
    public void onReload() throws Exception {
        this.flushPendingSaves();
        this.platform.getConfigurationWorker().validate();
        Translations.reload();
        MenuRegistry.reload();
        this.blobManager.reload();
        this.playersManager.reload();
        this.matchsManager.reload();
        this.kitsManager.reload();
        this.modesManager.reload();
        this.mapsManager.reload();
        new ConfigurationWorker(this, SoundRegistry.getConfiguration(), "sounds.yml").validate();
        new ConfigurationWorker(this, this.featureTogglesConfiguration, "feature_toggles.yml").validate();
        if (this.replayConfiguration != null)
            new ConfigurationWorker(this, this.replayConfiguration, "replay.yml").validate();
        if (this.discordConfiguration != null)
            new ConfigurationWorker(this, this.discordConfiguration, "discord.yml").validate();
        if (this.addonRegistry != null)
            this.addonRegistry.disableAddons();
        this.commandsRegistry.reload();
        if (this.addonRegistry != null && !this.safeMode)
            this.addonRegistry.loadAddons();
    }

    @Override
    public boolean isDebugEnabled() {
        return this.getConfiguration().isDebug();
    }

    private void moveLegacyFiles() {
        File legacyFolder = new File(getDataFolder().getParentFile(), "PhoenixDuels");
        File targetFolder = getDataFolder();
        if (legacyFolder.exists() && legacyFolder.isDirectory()) {
            try {
                if (!targetFolder.exists())
                    targetFolder.mkdirs();
                for (File file : legacyFolder.listFiles()) {
                    Path sourcePath = file.toPath();
                    Path targetPath = new File(targetFolder, file.getName()).toPath();
                    if (file.isDirectory()) {
                        if (!(file.getName().equalsIgnoreCase("menus") || file.getName().equalsIgnoreCase("translations"))) {
                            Files.walk(sourcePath).forEach(source -> {
                                try {
                                    Path destination = targetPath.resolve(sourcePath.relativize(source));
                                    Files.copy(source, destination, StandardCopyOption.REPLACE_EXISTING);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    } else {
                        Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            } catch (IOException e) {
                getLogger().error("Error moving legacy files", e);
            }
        }
    }

    public void sendConsoleMessage(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }

    @Override
    public SettingsConfiguration getConfiguration() {
        return this.platform.getConfiguration();
    }

    public AsyncQueueConfigurationWorker getConfigurationWorker() {
        return this.platform.getConfigurationWorker();
    }

    public boolean isPluginFolderCreatedOnEnable() {
        return this.platform.isPluginFolderCreatedOnEnable();
    }

    public boolean needUpdate() {
        return this.platform.needUpdate();
    }

    public ProductVersion getCurrentVersion() {
        return this.platform.getCurrentVersion();
    }

    public ProductVersion getAvailableVersion() {
        return this.platform.getAvailableVersion();
    }

    @Override
    @Generated
    public BukkitPlatform getPlatform() {
        return this.platform;
    }

    @Generated
    public TemplatesConfiguration getTemplatesConfiguration() {
        return this.templatesConfiguration;
    }

    @Generated
    public EloRankingConfiguration getEloConfiguration() {
        return this.eloConfiguration;
    }

    @Generated
    public FeatureTogglesConfiguration getFeatureTogglesConfiguration() {
        return this.featureTogglesConfiguration;
    }

    @Generated
    public ConfigurationFile getReplayConfiguration() {
        return this.replayConfiguration;
    }

    @Generated
    public ConfigurationFile getDiscordConfiguration() {
        return this.discordConfiguration;
    }

    @Generated
    public AsyncQueueMultiWorker getFilesWorker() {
        return this.filesWorker;
    }

    @Generated
    public DuelsStorage getStorage() {
        return this.storage;
    }

    @Generated
    public VanisherHandler getVanisherHandler() {
        return this.vanisherHandler;
    }

    @Generated
    public NametagHandler getNametagHandler() {
        return this.nametagHandler;
    }

    @Generated
    public ScoreboardTeams getScoreboardTeams() {
        return this.scoreboardTeams;
    }

    @Generated
    public MatchTablistHandler getMatchTablistHandler() {
        return this.matchTablistHandler;
    }

    @Generated
    public BlobManager getBlobManager() {
        return this.blobManager;
    }

    @Generated
    public RegenStateManager getRegenStateManager() {
        return this.regenStateManager;
    }

    @Generated
    public PlayersManager getPlayersManager() {
        return this.playersManager;
    }

    @Generated
    public PartyManager getPartyManager() {
        return this.partyManager;
    }

    @Generated
    public ModesManager getModesManager() {
        return this.modesManager;
    }

    @Generated
    public KitsManager getKitsManager() {
        return this.kitsManager;
    }

    @Generated
    public MapsManager getMapsManager() {
        return this.mapsManager;
    }

    @Generated
    public MatchsManager getMatchsManager() {
        return this.matchsManager;
    }

    @Generated
    public StatsManager getStatsManager() {
        return this.statsManager;
    }

}
