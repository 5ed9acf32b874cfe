package com.norsavo.phoenixduels.sdk.platforms.server;

import com.norsavo.phoenixduels.sdk.api.Platform;
import com.norsavo.phoenixduels.sdk.api.config.ConfigurationProvider;
import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;
import com.norsavo.phoenixduels.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.commands.ServerCommandManager;
import com.norsavo.phoenixduels.sdk.platforms.server.components.ServerLogger;
import com.norsavo.phoenixduels.sdk.platforms.server.components.ServerScheduler;
import com.norsavo.phoenixduels.sdk.platforms.server.eventbus.ServerEventBus;
import com.norsavo.phoenixduels.sdk.platforms.server.registries.ServerAddonRegistry;
import com.norsavo.phoenixduels.sdk.platforms.server.registries.ServerExtensionRegistry;
import com.norsavo.phoenixduels.sdk.platforms.server.registries.ServerHookRegistry;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The base of a plug-in built on the SDK. It wraps the server's plug-in object, the original,
 * which the server loaded from plugin.yml, and holds the plug-in's components and registries.
 * <p>
 * Lifecycle: {@link #init()} runs onInit, then loads the registered hooks and, when
 * {@link #usesAddons()}, reads the add-on jars; {@link #load()} runs onLoad, then enables the
 * add-ons; {@link #reload()} and {@link #unload()} undo and redo these steps around onReload and
 * onUnload.
 */
public abstract class ServerPlugin implements Plugin {
    /**
     * The server's plug-in object; the name, data folder and enabled state all come from it.
     */
    protected final JavaPlugin original;
    private final ServerLogger logger;
    private final ServerEventBus eventBus;
    private final ServerScheduler scheduler;
    private final ConfigurationProvider configurationProvider;
    private final PluginTranslationsProvider translationsProvider;
    protected ServerCommandManager commandManager;
    protected ServerHookRegistry hookRegistry;
    protected ServerAddonRegistry addonRegistry;
    protected ServerExtensionRegistry extensionRegistry;

    /**
     * Every component and registry exists once the constructor returns, before init runs, so
     * onInit can register into them.
     */
    protected ServerPlugin(JavaPlugin original) {
        this.original = original;
        this.logger = new ServerLogger(original.getLogger());
        this.eventBus = new ServerEventBus(original);
        this.scheduler = new ServerScheduler(original);
        this.configurationProvider = new ConfigurationProvider();
        this.translationsProvider = new PluginTranslationsProvider(this);
        this.commandManager = new ServerCommandManager(this);
        this.hookRegistry = new ServerHookRegistry(this);
        this.addonRegistry = new ServerAddonRegistry(this);
        this.extensionRegistry = new ServerExtensionRegistry(this);
    }

    /**
     * Registers what the plug-in offers (hooks, services) before anything loads. Does nothing
     * unless overridden, like the other steps.
     */
    public void onInit() throws Exception {
    }

    /**
     * Loads the plug-in's files, commands and listeners.
     */
    public void onLoad() throws Exception {
    }

    public void onUnload() throws Exception {
    }

    public void onReload() throws Exception {
    }

    /**
     * Whether add-on jars are read and enabled along with the plug-in.
     */
    protected boolean usesAddons() {
        // Returning false skips reading and enabling add-ons in init, load and reload.
        return true;
    }

    public boolean isDebugEnabled() {
        return false;
    }

    /**
     * Order: onInit registers, then hooks load, then extensions, then add-ons, which thus find
     * hooks and extensions already loaded.
     */
    public void init() throws Exception {
        this.onInit();
        this.hookRegistry.loadHooks();
        this.extensionRegistry.loadExtensions();
        if (this.usesAddons())
            this.addonRegistry.initializeAddons();
    }

    /**
     * Add-ons are enabled only after onLoad, so the plug-in's files, commands and listeners exist
     * first.
     */
    public void load() throws Exception {
        this.onLoad();
        if (this.usesAddons())
            this.addonRegistry.loadAddons();
    }

    /**
     * Stops the add-ons first, then the plug-in, then its hooks and scheduled tasks.
     */
    public void unload() throws Exception {
        // Add-ons stop before onUnload, while the plug-in's components still run.
        this.addonRegistry.disableAddons();
        try {
            this.onUnload();
        } finally {
            this.hookRegistry.unloadHooks();
            this.extensionRegistry.unloadExtensions();
            // Cancels only tasks handed out through this plug-in's ServerScheduler.
            this.scheduler.cancelAll();
        }
    }

    /**
     * Stops the add-ons, reloads hooks, extensions and commands, runs onReload, then enables the
     * add-ons again.
     */
    public void reload() throws Exception {
        // Unload then load, so hooks and extensions are rebuilt; commands are rebound after that,
        // then onReload runs.
        this.addonRegistry.disableAddons();
        this.hookRegistry.unloadHooks();
        this.extensionRegistry.unloadExtensions();
        this.hookRegistry.loadHooks();
        this.extensionRegistry.loadExtensions();
        // Binds enabled commands that are missing from the command map and takes disabled ones
        // off.
        this.commandManager.reload();
        this.onReload();
        // An exception from any earlier step leaves the add-ons disabled.
        if (this.usesAddons())
            this.addonRegistry.loadAddons();
    }

    public JavaPlugin getOriginal() {
        return original;
    }

    /**
     * The server-side plug-in object, when it is a {@link Platform}; null otherwise.
     */
    public Platform getPlatform() {
        return original instanceof Platform ? (Platform) original : null;
    }

    public String getName() {
        return original.getName();
    }

    /**
     * Whether the server has the plug-in enabled.
     */
    public boolean isEnabled() {
        return original.isEnabled();
    }

    public File getDataFolder() {
        return original.getDataFolder();
    }

    public ServerLogger getLogger() {
        return logger;
    }

    @Override
    public ServerEventBus getEventBus() {
        return eventBus;
    }

    public ServerScheduler getScheduler() {
        return scheduler;
    }

    public ConfigurationProvider getConfigurationProvider() {
        return configurationProvider;
    }

    public PluginTranslationsProvider getTranslationsProvider() {
        return translationsProvider;
    }

    public ServerCommandManager getCommandManager() {
        return commandManager;
    }

    public ServerHookRegistry getHookRegistry() {
        return hookRegistry;
    }

    public ServerAddonRegistry getAddonRegistry() {
        return addonRegistry;
    }

    public ServerExtensionRegistry getExtensionRegistry() {
        return extensionRegistry;
    }
}
