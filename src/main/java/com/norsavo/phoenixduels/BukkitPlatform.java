/*
 * Starts the duels plugin on Bukkit. The constructor builds the core, settings and console banner.
 * onEnable loads config.yml and starts error reporting, then either enables fully (Lite) or waits
 * on an asynchronous license login (Premium). The edition comes from the declared plugin name, and
 * it decides data-folder migration, which config keys are stripped and whether the server link
 * starts. License callbacks move a volatile state among CHECKING, VALID, GRACE and SAFE_MODE,
 * entering or leaving the core's limited mode without a restart. An add-on gate refuses unowned
 * paid official add-ons by throwing. onDisable stops the services, ending games before unloading.
 */
package com.norsavo.phoenixduels;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.dashboard.DuelsDashboard;
import com.norsavo.phoenixduels.internal.OfficialAddon;
import com.norsavo.phoenixduels.internal.ServerLinks;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.UpdateNotices;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.api.ErrorReporter;
import com.norsavo.phoenixduels.lib.common.utils.api.NorsaVoAPI;
import com.norsavo.phoenixduels.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixduels.lib.common.utils.api.ServerLinkManager;
import com.norsavo.phoenixduels.lib.common.utils.api.ServerLinkMetrics;
import com.norsavo.phoenixduels.lib.common.utils.api.UpdateNotifier;
import com.norsavo.phoenixduels.lib.common.utils.api.authentication.AuthenticationHandler;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixduels.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.Files;
import com.norsavo.phoenixduels.sdk.api.Platform;
import com.norsavo.phoenixduels.sdk.api.plugin.addons.AddonRefusedException;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitPlatform extends JavaPlugin implements Platform {
    /**
     * Assigned in the constructor, so it is readable before onEnable runs.
     */
    @Getter private static BukkitPlatform instance;

    @Getter private PhoenixDuels plugin;
    @Getter private String productId;
    @Getter private final Edition edition;
    @Getter protected SettingsConfiguration configuration;
    @Getter protected AsyncQueueConfigurationWorker configurationWorker;
    @Getter private AuthenticationHandler authenticator;

    /**
     * Banner rows printed to the console on each enable; the setter lets other code replace them
     * before that.
     */
    @Setter @Getter protected List<String> header;

    /**
     * True once a valid login has fully enabled the plugin or brought it out of limited mode.
     * onLicenseError resets it, and onLicenseValid returns early while it is true, so
     * completeEnable or exitSafeMode runs once per activation.
     */
    @Getter protected boolean licenseActivated;
    @Getter protected ProductVersion currentVersion;
    protected ProductVersion availableVersion;
    @Getter private UpdateNotifier updateNotifier;
    @Getter private ServerLinkManager serverLinkManager;
    @Getter private ServerLinkMetrics serverLinkMetrics;
    @Getter private ErrorReporter errorReporter;

    /**
     * API error code of the last license failure: -1 for a non-API exception, 0 after a valid
     * answer. The message switches map 2, 3 and 4/5.
     */
    @Getter protected int errorCode;
    @Getter protected Exception errorException;

    // State of the license check. SAFE_MODE keeps the plugin running in limited mode.
    public enum LicenseState { NOT_NEEDED, CHECKING, VALID, GRACE, SAFE_MODE }
    /**
     * Volatile because it is written by license callbacks and read by a main-thread task that
     * follows a login started on an async task.
     */
    private volatile LicenseState licenseState = LicenseState.CHECKING;
    /**
     * Epoch milliseconds at which the saved license stops being accepted, copied from the last
     * response that could not reach the server.
     */
    @Getter private long graceExpiry;

    // Whether the data folder was missing when onEnable started.
    @Getter private boolean pluginFolderCreatedOnEnable;

    /**
     * Runs when Bukkit creates the plugin, before onEnable. A failure in the try is only logged;
     * if it happens before plugin is assigned, onEnable returns at once.
     */
    public BukkitPlatform() {
        instance = this;

        edition = detectEdition();
        // Only Premium prepares its data folder here, so a Lite-to-Premium copy is in place before
        // any configuration is read.
        if (edition == Edition.PREMIUM) initializeDataFolder();

        try {
            plugin = new PhoenixDuels(this);

            // Sets productId and currentVersion, which the update notifier and the banner below
            // read, so it must come first.
            initialize("phoenix-duels", new SettingsConfiguration());

            // Lite is checked under a suffixed id, e.g. "phoenix-duels" becomes
            // "phoenix-duels-lite".
            updateNotifier = new UpdateNotifier(
                    edition == Edition.PREMIUM ? productId : productId + "-lite",
                    getDescription().getVersion(), getDataFolder(), getLogger());

            // Prefixes the version in the last banner row, so Lite shows "Free v" followed by
            // currentVersion.
            String versionLabel = edition == Edition.LITE ? "Free v" : "v";
            header = Lists.newArrayList(
                    "§b  ____    ____             _     ",
                    "§b |  _ \\  |  _ \\ _   _  ___| |___ ",
                    "§b | |_) | | | | | | | |/ _ \\ / __|",
                    "§b |  __/  | |_| | |_| |  __/ \\__ \\",
                    "§b |_| (_) |____/ \\__,_|\\___|_|___/ §b" + versionLabel + currentVersion,
                    "§b                                      ",
                    "§aCreated by Example Studio",
                    "§8https://vendor.example/",
                    ""
            );
        } catch (Exception ex) {
            getLogger().log(Level.SEVERE, "Error loading plugin", ex);
        }
    }

    private Edition detectEdition() {
        // The name check ignores case; any plugin name other than this one counts as Premium.
        return "PhoenixDuelsLite".equalsIgnoreCase(getDescription().getName()) ? Edition.LITE : Edition.PREMIUM;
    }

    private void initializeDataFolder() {
        File dataFolder = this.getDataFolder();
        // An existing folder is never touched, so the migration below can only happen on a start
        // where the Premium folder is absent.
        if (dataFolder.exists()) return;

        // No existe
        File pluginsFolder = dataFolder.getParentFile();
        // The Lite folder is looked up as a sibling of this plugin's folder under the same plugins
        // directory.
        File liteFolder = new File(pluginsFolder, "PhoenixDuelsLite");
        if (!liteFolder.exists()) {
            // En este caso, instalación primaria. Se crea la carpeta.
            dataFolder.mkdirs();
            return;
        }

        // Clone Lite's data to Premium.
        try {
            // On an IOException the failure is only logged and the spectator reset below is
            // skipped.
            Files.cloneDirectory(liteFolder.toPath(), dataFolder.toPath());
            this.getLogger().log(Level.INFO, "Cloned PhoenixDuelsLite's data folder into place - this looks like an upgrade from Free to Premium.");
            // Runs only after a successful clone, so a fresh Premium install keeps whatever
            // default config it writes later.
            forceDefaultSpectatorEngineAfterMigration(dataFolder);
        } catch (IOException ex) {
            this.getLogger().log(Level.SEVERE, "Failed to clone PhoenixDuelsLite's data folder", ex);
        }
    }

    // After a Free->Premium upgrade the spectator engine is reset to DEFAULT.
    // The value is reset once at clone time; users can change it afterwards.
    private void forceDefaultSpectatorEngineAfterMigration(File dataFolder) {
        File config = new File(dataFolder, "config.yml");
        // Without a copied config.yml there is no value to reset.
        if (!config.exists()) return;
        try {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(config);
            // Stores the enum constant's name, so the file holds the text DEFAULT.
            yaml.set("match.spectator-engine", SettingsConfiguration.SpectatorEngineType.DEFAULT.name());
            yaml.save(config);
        } catch (IOException ex) {
            this.getLogger().log(Level.WARNING, "Failed to reset spectator-engine to DEFAULT after Free->Premium migration", ex);
        }
    }

    protected void initialize(String productId, SettingsConfiguration configuration) {
        this.productId = productId;
        this.currentVersion = new ProductVersion(getDescription().getVersion());
        this.availableVersion = currentVersion;

        this.configuration = configuration;
        // The worker is bound to config.yml; onEnable and retryLicense both call validate before
        // open.
        configurationWorker = new AsyncQueueConfigurationWorker(plugin, this.configuration, "config.yml");
    }

    @Override
    public void onEnable() {
        // A null core means the constructor failed, so there is nothing to enable.
        if (plugin == null) return;

        try {
            // Checked before any step below can write into the data folder.
            pluginFolderCreatedOnEnable = !getDataFolder().exists();

            // The gate is installed before anything else in onEnable runs, so add-ons registered
            // afterwards pass through checkAddon.
            plugin.getAddonRegistry().setGate(this::checkAddon);

            Utilities.enable(plugin);
            registerOnlinePlayers();

            header.forEach(this::sendConsoleMessage);
            sendConsoleMessage("§eLoading settings...");
            configurationWorker.validate();

            // Lite drops the Premium-only keys before the configuration is opened.
            if (edition == Edition.LITE) stripLiteOnlyConfigKeys();
            configurationWorker.open();

            // Stops a reporter left from an earlier enable before starting a new one with the
            // current error-reports setting.
            if (errorReporter != null) errorReporter.stop();
            errorReporter = ErrorReporter.start(this, edition.name(), configuration.isErrorReports());

            // Premium does not finish enabling here: onLicenseValid calls completeEnable after the
            // login answers, and onLicenseError starts limited mode instead.
            if (edition == Edition.PREMIUM) enableWithLicenseCheck();
            else completeEnable();
        } catch (Exception ex) {
            // Any failure disables the plugin, which triggers onDisable; every service there is
            // null-checked for this case.
            ex.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    private void enableWithLicenseCheck() {
        sendConsoleMessage("§eValidating license...");

        // Reset so that the first callback sees a previous state different from VALID or GRACE and
        // prints its notice.
        licenseState = LicenseState.CHECKING;
        authenticator = createAuthenticator(configuration.getProductLicense());
        authenticator.login();
    }

    private AuthenticationHandler createAuthenticator(String license) {
        // Each handler carries the license read from the configuration at creation time, so a
        // changed key needs a new handler, as retryLicense does.
        return new AuthenticationHandler(plugin, productId, license, this::onLicenseError, this::onLicenseValid);
    }

    private void onLicenseError(Exception ex) {
        // Exceptions that are not API responses get -1, which every message switch sends to its
        // default branch.
        int code = (ex instanceof NorsaVoAPI.ApiResponseException)
                ? ((NorsaVoAPI.ApiResponseException) ex).getErrorCode() : -1;
        // The notice prints on entering limited mode or when the code changes. Two failures in a
        // row with code 3 print once; a change from 3 to 2 prints again.
        boolean firstTime = (licenseState != LicenseState.SAFE_MODE) || (code != errorCode);

        errorCode = code;
        errorException = ex;
        licenseState = LicenseState.SAFE_MODE;
        if (firstTime) printLicenseProblem();

        try {
            // A fully running plugin is switched to limited mode, ending matches. A core never
            // started is started in limited mode. One already in limited mode is left as is.
            if (licenseActivated) {
                plugin.enterSafeMode();
                getLogger().warning("The license stopped being valid, so PhoenixDuels "
                        + "switched to limited mode. Matches in progress were ended "
                        + "and their players returned first.");
            } else if (!plugin.isStarted()) {
                plugin.startSafeMode();
            }
        } catch (Exception cantSafe) {
            sendConsoleMessage("§c[PhoenixDuels] Could not start the limited mode: " + rootMessage(cantSafe));
            getLogger().log(Level.SEVERE, "Limited mode failure", cantSafe);
        }
        // Cleared even if switching modes failed, so the next valid answer goes through the
        // exitSafeMode or completeEnable path.
        licenseActivated = false;
    }

    private void onLicenseValid(NorsaVoAPI.AuthenticationResponse auth) {
        LicenseState previous = licenseState;

        // A valid callback carrying an exception means the server was not reached and the saved
        // license was accepted instead.
        if (auth.getException() != null) {
            // License server unreachable: the saved license keeps working until the grace period ends.
            licenseState = LicenseState.GRACE;
            graceExpiry = auth.getGracePeriodExpiry();

            // The notice prints only on entering GRACE, not on every later check while the server
            // stays unreachable.
            if (previous != LicenseState.GRACE) {
                long diff = auth.getGracePeriodExpiry() - System.currentTimeMillis();
                // The difference is clamped and truncated to whole seconds, e.g. an expiry 90,500
                // ms away gives 90 and an expiry already past gives 0.
                int secondsLeft = (int) (diff <= 0L ? 0.0 : diff / 1000.0);
                sendConsoleMessage("§e[PhoenixDuels] The license server could not be reached (" + rootMessage(auth.getException()) + "), so the saved license is used for now.");
                sendConsoleMessage("§e[PhoenixDuels] Everything keeps working for " + TimeUtil.formatSecondsShort(secondsLeft) + ". It checks again on its own; if this lasts, contact us on Discord.");
            }
        } else {
            licenseState = LicenseState.VALID;
            if (previous != LicenseState.VALID) {
                sendConsoleMessage("§aGreat news! Your license is valid and active. Enjoy full access to all the features and benefits of this plugin.");
            }
        }
        // Cleared so describeLicenseProblem no longer reports an older failure.
        errorCode = 0;
        errorException = null;

        // Already running: only the state and messages above change.
        if (licenseActivated) {
            return;
        }

        // After an earlier failure the core was started in limited mode, so it is brought out of
        // it rather than enabled again. If that throws, licenseActivated stays false and the next
        // valid answer tries again.
        if (plugin.isSafeMode()) {
            try {
                plugin.exitSafeMode();
                licenseActivated = true;
                sendConsoleMessage("§a[PhoenixDuels] The license is valid again: PhoenixDuels is fully running, no restart needed.");
            } catch (Exception err) {
                sendConsoleMessage("§c[PhoenixDuels] Could not leave the limited mode: " + rootMessage(err));
                getLogger().log(Level.SEVERE, "Limited mode exit failure", err);
            }
            return;
        }

        // The first valid answer of this run enables the plugin fully; licenseActivated is set
        // once completeEnable returns.
        completeEnable();
        licenseActivated = true;
    }

    // Tells the console about the limited mode and how to fix the license.
    private void printLicenseProblem() {
        sendConsoleMessage("");
        sendConsoleMessage("§c[PhoenixDuels] License problem: " + licenseProblemConsole() + ".");
        sendConsoleMessage("§e[PhoenixDuels] PhoenixDuels keeps running in limited mode: stats, leaderboards, placeholders, lost items, parties and the admin stat commands keep working, and no kit, inventory or stat is lost. Duels, queues, spectating, editors and add-ons are off until it is fixed.");
        sendConsoleMessage("§e[PhoenixDuels] To fix it: " + licenseFixConsole());
        sendConsoleMessage("");
    }

    private String licenseProblemConsole() {
        // Codes 4 and 5 share one text; any other code, including -1, shows the root cause of the
        // stored exception.
        switch (errorCode) {
            case 2:  return "the license key in config.yml does not exist for PhoenixDuels";
            case 3:  return "the license is already used by the maximum number of servers at the same time";
            case 4:
            case 5:  return "the license key was refused or has been disabled";
            default: return "the license could not be checked (" + (errorException == null ? "unknown error" : rootMessage(errorException)) + ")";
        }
    }

    private String licenseFixConsole() {
        switch (errorCode) {
            case 2:  return "copy your license key from vendor.example into product-license in plugins/PhoenixDuels/config.yml, then run /pd reload. No restart needed.";
            case 3:  return "stop the other server that uses this license, or contact us on Discord for more sessions. It checks again every 5 minutes.";
            case 4:
            case 5:  return "check that product-license in plugins/PhoenixDuels/config.yml holds the key shown on vendor.example, then run /pd reload. If it is right, contact us on Discord: https://vendor.example/media/discord";
            default: return "make sure this server can reach vendor.example. It checks again every 5 minutes on its own, or run /pd reload.";
        }
    }

    // Translated one-line reason for the current license problem.
    public String describeLicenseProblem() {
        // Translations.t returns an array of lines; only the first is used, so the reason fits in
        // one line.
        switch (errorCode) {
            case 2:  return Translations.t("safe-mode.reasons.not-found")[0];
            case 3:  return Translations.t("safe-mode.reasons.max-sessions")[0];
            case 4:
            case 5:  return Translations.t("safe-mode.reasons.disabled")[0];
            default: return Translations.t("safe-mode.reasons.unreachable",
                    "%error%", errorException == null ? "?" : rootMessage(errorException))[0];
        }
    }

    // The explicit retry. Re-reads config.yml first, then logs in again with its license.
    public void retryLicense(CommandSender issuer) {
        Translations.send(issuer, Translations.t("safe-mode.retrying"));
        try {
            // Closing, validating and reopening re-reads config.yml so an edited product-license
            // is used. If this throws, the issuer sees the error and no login is attempted.
            configurationWorker.close();
            configurationWorker.validate();
            configurationWorker.open();
        } catch (Exception ex) {
            Translations.send(issuer, Translations.t("error-processing", "%message%", rootMessage(ex)));
            return;
        }
        // The previous handler's pending task is cancelled without interrupting it if it is
        // running, then logged out before being replaced.
        AuthenticationHandler stale = authenticator;
        if (stale != null) {
            if (stale.getCurrentTask() != null) stale.getCurrentTask().cancel(false);
            stale.logout();
        }
        authenticator = createAuthenticator(configuration.getProductLicense());
        // Kept in a local so the async task logs in with this handler even if a later retry
        // replaces the field.
        AuthenticationHandler fresh = authenticator;
        // Log in off the main thread
        plugin.getScheduler().runAsync(() -> {
            fresh.login();
            // Report the outcome to the issuer after 40 ticks.
            plugin.getScheduler().runSync(() -> {
                if (licenseState == LicenseState.SAFE_MODE) {
                    Translations.send(issuer, Translations.t("safe-mode.still-invalid",
                            "%reason%", describeLicenseProblem()));
                } else {
                    Translations.send(issuer, Translations.t("safe-mode.valid-again"));
                }
            }, 40L);
        });
    }

    // Only Premium has safe mode
    public LicenseState getLicenseState() {
        // Lite always reports NOT_NEEDED, whatever the field holds.
        if (edition != Edition.PREMIUM) return LicenseState.NOT_NEEDED;

        return licenseState;
    }

    public long getGraceTimeLeftMillis() {
        // Clamped at zero, e.g. an expiry 5,000 ms in the past gives 0 rather than -5000.
        return Math.max(0, graceExpiry - System.currentTimeMillis());
    }

    // Message of the innermost cause, or its class name when it has none.
    private static String rootMessage(Throwable t) {
        while (t.getCause() != null && t.getCause()  != t) t = t.getCause();
        // The loop above also stops at a cause that refers to itself, so it cannot spin forever.
        return t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
    }

    // Removes the Premium-only keys from config.yml in Lite and sets the Lite party size.
    private void stripLiteOnlyConfigKeys() {
        try {
            File configFile = configurationWorker.getConfigurationFile();
            // No config file means there are no keys to strip.
            if (!configFile.exists()) return;

            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(configFile);
            // In Bukkit's YAML configuration, setting a path to null removes that key.
            yaml.set("product-license", null);
            yaml.set("regeneration.internal", null);
            yaml.set("commands.killeffects", null);
            yaml.set("commands.matchhistory", null);
            yaml.set("commands.trims", null);
            yaml.set("commands.kiteditor", null);
            yaml.set("party.permission-slots", null);
            // Written on every Lite enable, so any other value in the file is replaced with 4.
            yaml.set("party.default-slots", 4); // Free-only party default
            yaml.save(configFile);
        } catch (IOException ex) {
            getLogger().log(Level.WARNING, "Failed to strip free-only keys from config.yml", ex);
        }
    }

    private void completeEnable() {
        try {
            // plugin.init and plugin.load can disable this plugin; each isEnabled check stops the
            // steps after them in that case.
            Validate.notNull(plugin);
            plugin.init();
            if (!isEnabled()) return;

            plugin.load();
            if (!isEnabled()) return;

            // Empty directories in the data folder are pruned only after load.
            Files.pruneEmptyDirectories(this.getDataFolder());

            sendConsoleMessage("");
            sendConsoleMessage("§aPlugin loaded successfully!");
            sendConsoleMessage("§7[Any questions or problems that may arise, contact us through");
            sendConsoleMessage("§7the website or our discord: https://vendor.example/discord]");
            sendConsoleMessage("");

            // The update notifier starts before the dashboard; the server link follows, and only
            // for Lite.
            startUpdateNotifier();
            DuelsDashboard.start(this, plugin, edition.name(), configuration);
            if (edition == Edition.LITE) startServerLink();
        } catch (Exception ex) {
            ex.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        // onDisable may follow a partial enable, so every service is null-checked and the link
        // objects are cleared after stopping.
        if (updateNotifier != null) updateNotifier.stop();
        if (serverLinkMetrics != null) {
            serverLinkMetrics.stop();
            serverLinkMetrics = null;
        }
        if (serverLinkManager != null) {
            serverLinkManager.stop();
            serverLinkManager = null;
        }

        if (plugin != null) plugin.shutdownGames(); // games end before unload()
        // The license session is ended after games stop and before the core unloads.
        if (authenticator != null) authenticator.logout();
        if (plugin != null) {
            try { plugin.unload(); } catch (Exception e) { e.printStackTrace(); }
        }
        if (configurationWorker != null) configurationWorker.close();
        DuelsDashboard.stop();
        if (errorReporter != null) { errorReporter.stop(); errorReporter = null; }
        Utilities.disable();
    }

    // Adds players who are already online (e.g. after a reload) to Utilities' online set
    private void registerOnlinePlayers() {
        try {
            // Reads Utilities' private static set by reflection and adds to it in place, so the
            // set must accept additions.
            Field f = Utilities.class.getDeclaredField("ONLINE_PLAYERS");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            Set<UUID> online = (Set<UUID>) f.get(null);
            for (Player p : Bukkit.getOnlinePlayers()) {
                online.add(p.getUniqueId());
            }
        } catch (ReflectiveOperationException | ClassCastException e) {
            // A missing or changed field only logs a warning.
            getLogger().log(Level.WARNING, "Could not register the players already online.", e);
        }
    }

    public boolean needUpdate() {
        // False whenever no notifier was created.
        return updateNotifier != null && updateNotifier.needUpdate();
    }

    public ProductVersion getAvailableVersion() {
        if (updateNotifier != null && updateNotifier.needUpdate()) {
            // Builds a new ProductVersion from the latest version string on each call; without a
            // newer version the current one is returned.
            return new ProductVersion(updateNotifier.getLatest());
        }
        return currentVersion;
    }

    private void startServerLink() {
        // A second call keeps the running manager instead of starting another.
        if (serverLinkManager != null) return;
        serverLinkManager = new ServerLinkManager(productId + "-lite", getDataFolder(), getLogger())
                .onChange(ServerLinks::announce);
        serverLinkManager.start();
        // Metrics start unless the setting is explicitly false, so an unset (null) value counts as
        // enabled.
        if (!Boolean.FALSE.equals(configuration.getSendServerStatistics())) {
            serverLinkMetrics = new ServerLinkMetrics(this, serverLinkManager);
            serverLinkMetrics.start();
        }
    }

    private void startUpdateNotifier() {
        if (updateNotifier == null) return;

        if (!configuration.isNotifyIfNewVersion()) {
            // Update notifications are disabled.
            return;
        }

        // The found-update callback is attached before start().
        updateNotifier.onUpdateFound(UpdateNotices::console);
        updateNotifier.start();
        // Announce a version that was just installed
        if (updateNotifier.isJustUpdated()) UpdateNotices.consoleUpdated(updateNotifier);
    }

    /** Add-on gate: a paid official add-on is only accepted if the license owns it. */
    private void checkAddon(String addonName, Class<?> mainClass) {
        // Walks up the hierarchy: the loaded class may be a subclass of the
        // registered official class.
        for (Class<?> type = mainClass; type != null; type = type.getSuperclass()) {
            // Matches on the fully qualified class name; the first official class found going up
            // decides, and a free official add-on returns without any check.
            OfficialAddon addon = OfficialAddon.byMainClass(type.getName());
            if (addon == null) continue;

            if (addon.isPaid()) requireOwnedAddon(addonName, addon.getProductId());
            return;
        }
        // Unofficial add-ons are not checked.
    }

    private void requireOwnedAddon(String addonName, String productId) {
        // Without an authenticator there is no license to check ownership against.
        if (authenticator == null) {
            // refuseAddon always throws, so the ownership check below never runs without an
            // authenticator.
            refuseAddon(addonName, "it is a paid add-on, so it needs §c§lPhoenixDuels Premium§c with a valid license");
        }

        boolean owned;
        try {
            // A throw from the ownership lookup refuses the add-on with that exception's message,
            // instead of failing the whole load.
            owned = authenticator.ownsAddon(productId);
        } catch (Exception ex) {
            // Ownership could not be checked; it is checked again on the next start or reload.
            refuseAddon(addonName, "we §c§lcouldn't confirm that you own it§c (§f" + ex.getMessage() + "§c). It is checked again on the next restart or reload");
            return;
        }

        if (!owned) {
            refuseAddon(addonName, "it seems that §c§lyou don't own it");
        }
    }

    // Prints the reason, then refuses the add-on by throwing.
    private void refuseAddon(String addonName, String reason) {
        sendConsoleMessage("");
        sendConsoleMessage("§4§l[!] §cThe §f§l" + addonName + "§c add-on didn't load because " + reason + "§c.");
        sendConsoleMessage("§cContact our support if you think there is a mistake: §fhttps://vendor.example/media/discord");
        sendConsoleMessage("");
        // The exception leaves through checkAddon to the code that calls the gate, which is how
        // the refusal reaches it.
        throw new AddonRefusedException();
    }

    protected void sendConsoleMessage(String message) {
        // Strings keep their section-sign color codes and go to the console sender unchanged.
        Bukkit.getConsoleSender().sendMessage(message);
    }
}
