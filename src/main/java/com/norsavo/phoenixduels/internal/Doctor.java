/*
 * Builds a diagnostic report of the running plugin as a list of labelled findings, each with a
 * Status, a translated text and an optional hint. run creates an instance and performs the
 * in-memory checks on the calling thread. It then hands the database probe and the config file
 * scan to the async service, and its future completes with that same instance. Every check appends
 * through add, which locks the shared lines list just as ordered does, because the async checks
 * write to it from another thread. render regroups the findings by the ORDER labels and translates
 * them into chat strings, and writeFile saves that output without colours; called before the
 * future completes, both would lack the database and config sections.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.BukkitPlatform;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.team.ArenaTeam;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.sdk.api.plugin.addons.Addon;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;
import com.norsavo.phoenixduels.sdk.platforms.server.registries.ServerAddonRegistry;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Collects a health and setup report: a short snapshot of the plugin, its arenas, modes, kits,
 * addons, hooks and storage.
 *
 * <p>Every check is a method that appends its own line(s), and the lines are shown in a fixed order,
 * so the slow checks (database and file scan) can run off the main thread without reordering anything.</p>
 */
public final class Doctor {

    /** Past this round trip the database is healthy but noticeably slow. */
    private static final long SLOW_DATABASE_MILLIS = 250L;

    /** Config files bigger than this are not loaded while checking. */
    private static final long MAX_CONFIG_FILE_BYTES = 2 * 1024 * 1024;

    /** Lists in the report are capped so they stay readable. */
    private static final int MAX_LISTED = 5;

    /** The order the sections are shown in, whatever order their checks happened to finish in. */
    private static final String[] ORDER = {"license", "version", "server", "bedrock", "database",
            "config", "arenas", "modes", "kits", "queues", "addons", "hooks"};

    public static final String FILE = "file";

    private final PhoenixDuels plugin;
    /**
     * Shared between the thread that calls run and the async service thread, so every read and
     * write goes through a synchronized block on this list. Lines with the same label keep the
     * order they were added in.
     */
    private final List<Line> lines = new ArrayList<>();
    /**
     * Captured once at construction, so the header shows when the checks started rather than when
     * render is called.
     */
    private final String time;

    private Doctor(PhoenixDuels plugin) {
        this.plugin = plugin;
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /**
     * Runs the quick checks on the calling thread, then the database and config checks on the async
     * service. The returned future completes once each check has written its line.
     */
    public static CompletableFuture<Doctor> run(PhoenixDuels plugin) {
        Doctor doctor = new Doctor(plugin);
        // These checks only read plugin state and Bukkit APIs, so they run on the caller's thread
        // before anything is scheduled.
        doctor.collectLicense();
        doctor.collectVersion();
        doctor.collectServer();
        doctor.collectBedrock();
        doctor.collectArenas();
        doctor.collectModes();
        doctor.collectKits();
        doctor.collectQueues();
        doctor.collectAddons();
        doctor.collectHooks();

        // The database and the file scan are the slow part; fetch what they need here and run them async.
        DatabaseProvider database = plugin.getDatabaseProvider();
        // Both values are read here on the caller's thread, so the async task works only with the
        // provider and the folder and does not call the plugin's getters.
        File dataFolder = plugin.getDataFolder();
        // The future resolves to this same Doctor once both slow checks have added their lines.
        return CompletableFuture.supplyAsync(() -> {
            doctor.collectDatabase(database);
            doctor.collectConfig(dataFolder);
            return doctor;
        }, Utilities.getAsyncService());
    }

    /** The report as chat lines, each already in its final colours. */
    public List<String> render() {
        List<String> rendered = new ArrayList<>();
        // Translations.t returns an array, and only its first element is used, here and in every
        // other lookup in this class.
        rendered.add(Translations.t("doctor.header", "%time%", time)[0]);
        for (Line line : ordered()) {
            // The status part comes from Status.key, so WARN looks up doctor.status.warn. The
            // label looks up doctor.labels plus the label, for example doctor.labels.arenas.
            rendered.add(Translations.t("doctor.line",
                    "%status%", Translations.t("doctor.status." + line.status.key())[0],
                    "%label%", Translations.t("doctor.labels." + line.label)[0],
                    "%text%", line.text)[0]);
            // Only findings that carry a hint get a second line, placed right after their own.
            if (line.hint != null) {
                rendered.add(Translations.t("doctor.hint", "%hint%", line.hint)[0]);
            }
        }
        return rendered;
    }

    /** Writes the report, without colours, into the plugin's data folder and returns the file. */
    public File writeFile() throws IOException {
        StringBuilder text = new StringBuilder();
        // Reuses render, so the file holds exactly the chat report with the colour codes stripped
        // and one platform line separator per line.
        for (String line : render()) {
            text.append(ChatColor.stripColor(line)).append(System.lineSeparator());
        }
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT).format(new Date());
        // The name carries a stamp with second resolution, so runs in different seconds produce
        // separate files. Files.write with no options truncates and overwrites a file of the same
        // name.
        File file = new File(plugin.getDataFolder(), "doctor-" + stamp + ".txt");
        java.nio.file.Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The collected lines, grouped back into the order they are displayed in. */
    private List<Line> ordered() {
        List<Line> ordered = new ArrayList<>();
        synchronized (lines) {
            // The outer loop runs over ORDER and the inner one over lines. Sections therefore
            // follow ORDER, while the lines within one label keep their insertion order. A label
            // missing from ORDER would be dropped, but every label used in this class is listed
            // there.
            for (String label : ORDER) {
                for (Line line : lines) {
                    if (line.label.equals(label)) {
                        ordered.add(line);
                    }
                }
            }
        }
        return ordered;
    }

    /**
     * The only writer of lines; it takes the same lock as ordered, so a line added from the async
     * service cannot interleave with a read.
     */
    private void add(Status status, String label, String text, String hint) {
        synchronized (lines) {
            lines.add(new Line(status, label, text, hint));
        }
    }

    // --- checks ---------------------------------------------------------------------------------

    private void collectLicense() {
        BukkitPlatform platform = plugin.getPlatform();
        // Each license state maps to exactly one line. Any state not listed here falls to default
        // and is shown as a WARN that the check is still running.
        switch (platform.getLicenseState()) {
            case NOT_NEEDED:
                add(Status.OK, "license", Translations.t("doctor.text.license-free")[0], null);
                break;
            case VALID:
                add(Status.OK, "license", Translations.t("doctor.text.license-valid")[0], null);
                break;
            case GRACE:
                // Grace time is cut from milliseconds to whole seconds before formatting, for
                // example 90_500 ms becomes 90.
                add(Status.WARN, "license",
                        Translations.t("doctor.text.license-grace",
                                "%time%", TimeUtil.formatSecondsShort((int) (platform.getGraceTimeLeftMillis() / 1000L)))[0],
                        Translations.t("doctor.hints.license-grace")[0]);
                break;
            case SAFE_MODE:
                add(Status.FAIL, "license",
                        Translations.t("doctor.text.license-safe-mode",
                                "%reason%", platform.describeLicenseProblem())[0],
                        Translations.t("doctor.hints.license-safe-mode")[0]);
                break;
            default:
                add(Status.WARN, "license", Translations.t("doctor.text.license-checking")[0], null);
                break;
        }
    }

    private void collectVersion() {
        String version = plugin.getPlatform().getDescription().getVersion();
        // The edition key is built from the edition constant's name in lower case.
        String edition = Translations.t("doctor.editions." + plugin.getEdition().name().toLowerCase(Locale.ROOT))[0];
        // When an update is available, only the outdated line is added, carrying both the running
        // and the latest version. The return then skips the plain version line.
        if (plugin.needUpdate()) {
            add(Status.WARN, "version",
                    Translations.t("doctor.text.version-outdated", "%edition%", edition,
                            "%version%", version, "%latest%", String.valueOf(plugin.getAvailableVersion()))[0],
                    Translations.t("doctor.hints.version-outdated")[0]);
            return;
        }
        add(Status.OK, "version",
                Translations.t("doctor.text.version", "%edition%", edition, "%version%", version)[0], null);
    }

    private void collectServer() {
        // Always OK: it records the environment, namely the server software and version, whether
        // the scheduler is Folia, the Java version and the online player count.
        add(Status.OK, "server",
                Translations.t("doctor.text.server",
                        "%software%", Bukkit.getName(),
                        "%version%", Bukkit.getBukkitVersion(),
                        "%folia%", Translations.t(plugin.getScheduler().isFolia() ? "doctor.text.yes" : "doctor.text.no")[0],
                        "%java%", System.getProperty("java.version"),
                        "%players%", Bukkit.getOnlinePlayers().size())[0],
                null);
    }

    private void collectBedrock() {
        // Checked by plugin name and enabled state, so a plugin that is installed but not enabled
        // counts as absent.
        boolean floodgate = isPluginEnabled("floodgate");
        boolean geyser = isPluginEnabled("Geyser-Spigot");

        // Floodgate decides the outcome. With it the line is OK whether or not Geyser is present;
        // Geyser alone gives a warning with a hint.
        if (floodgate) {
            add(Status.OK, "bedrock",
                    Translations.t("doctor.text.bedrock-floodgate",
                            "%geyser%", Translations.t(geyser ? "doctor.text.yes" : "doctor.text.no")[0])[0],
                    null);
        } else if (geyser) {
            add(Status.WARN, "bedrock", Translations.t("doctor.text.bedrock-geyser-only")[0],
                    Translations.t("doctor.hints.bedrock-geyser-only")[0]);
        } else {
            add(Status.OK, "bedrock", Translations.t("doctor.text.bedrock-none")[0], null);
        }
    }

    private static boolean isPluginEnabled(String name) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    private void collectArenas() {
        // broken keeps each arena problem in the order it was met. emptyMaps is sorted and
        // de-duplicated by map identifier, ignoring case.
        List<String> broken = new ArrayList<>();
        Set<String> emptyMaps = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        int arenas = 0;

        for (Map map : plugin.getMapsManager().getMaps()) {
            // A map without arenas is reported as empty, and its pool is not asked for instances.
            if (map.getArenas().isEmpty()) {
                emptyMaps.add(map.getIdentifier());
                continue;
            }
            // The arenas counted are the pool's instances rather than the map's arena list.
            for (PhysicalArena arena : plugin.getMapsManager().getMapPool(map).getInstances()) {
                arenas++;
                String problem = arenaProblem(arena);
                if (problem != null) {
                    // Each entry reads as the map id followed by the problem in brackets, so one
                    // map with two broken instances appears twice.
                    broken.add(map.getIdentifier() + " (" + problem + ")");
                }
            }
        }

        // The broken check and the empty-map check are independent, so the arenas section can hold
        // a FAIL line and a WARN line at once.
        if (!broken.isEmpty()) {
            add(Status.FAIL, "arenas",
                    Translations.t("doctor.text.arenas-broken",
                            "%amount%", broken.size(), "%arenas%", list(broken))[0],
                    Translations.t("doctor.hints.arenas-broken")[0]);
        }
        if (!emptyMaps.isEmpty()) {
            add(Status.WARN, "arenas",
                    Translations.t("doctor.text.arenas-empty-maps", "%maps%", list(emptyMaps))[0],
                    Translations.t("doctor.hints.arenas-empty-maps")[0]);
        }
        // The summary line is added only when nothing was flagged. In that case arenas is zero
        // only when there are no maps or the pools hold no instances, and that is reported as a
        // warning.
        if (broken.isEmpty() && emptyMaps.isEmpty()) {
            if (arenas == 0) {
                add(Status.WARN, "arenas",
                        Translations.t("doctor.text.arenas-none",
                                "%amount%", arenas, "%maps%", plugin.getMapsManager().countMaps())[0],
                        Translations.t("doctor.hints.arenas-none")[0]);
            } else {
                add(Status.OK, "arenas",
                        Translations.t("doctor.text.arenas-ok",
                                "%amount%", arenas, "%maps%", plugin.getMapsManager().countMaps())[0],
                        null);
            }
        }
    }

    /**
     * Why an arena cannot host a match, or null when it can.
     */
    private static String arenaProblem(PhysicalArena arena) {
        // validate signals a problem by throwing IllegalArgumentException, and that exception's
        // message becomes the reported reason.
        try {
            arena.validate();
        } catch (IllegalArgumentException ex) {
            return ex.getMessage();
        }
        // Having either region is enough; only an arena with neither is flagged.
        if (arena.getUniversalRegion() == null && arena.getBattleRegion() == null) {
            return Translations.t("doctor.text.arena-no-region")[0];
        }
        // Spawns count as present if there is any free-for-all location or any team with at least
        // one spawn. The loop stops at the first such team.
        boolean spawns = !arena.getFreeForAllLocations().isEmpty();
        for (ArenaTeam team : arena.getTeams()) {
            if (!team.getSpawnLocations().isEmpty()) {
                spawns = true;
                break;
            }
        }
        return spawns ? null : Translations.t("doctor.text.arena-no-spawns")[0];
    }

    private void collectModes() {
        Set<String> withoutArenas = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        int enabled = 0;

        // Disabled modes are neither counted nor checked, so the OK amount is the number of
        // enabled modes.
        for (Mode mode : plugin.getModesManager().getModes()) {
            if (!mode.isEnabled()) {
                continue;
            }
            enabled++;
            // A count of zero means this enabled mode has no arena to be played in.
            if (MatchFacade.countArenasForMode(mode) == 0) {
                withoutArenas.add(mode.getIdentifier());
            }
        }

        // Exactly one line is added: either the OK count or a warning naming at most MAX_LISTED
        // modes.
        if (withoutArenas.isEmpty()) {
            add(Status.OK, "modes", Translations.t("doctor.text.modes-ok", "%amount%", enabled)[0], null);
        } else {
            add(Status.WARN, "modes",
                    Translations.t("doctor.text.modes-no-arenas", "%modes%", list(withoutArenas))[0],
                    Translations.t("doctor.hints.modes-no-arenas")[0]);
        }
    }

    private void collectKits() {
        Set<String> missing = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        Set<String> empty = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

        for (Mode mode : plugin.getModesManager().getModes()) {
            // Only a PremadeKitLoadout refers to a kit by id, so other loadouts are skipped, and
            // so is a null or empty kit id.
            if (!(mode.getLoadout() instanceof PremadeKitLoadout)) {
                continue;
            }
            String kitId = ((PremadeKitLoadout) mode.getLoadout()).getKitId();
            if (kitId == null || kitId.isEmpty()) {
                continue;
            }
            if (plugin.getKitsManager().getKitOrNull(kitId) == null) {
                // The mode points at a kit that does not exist.
                missing.add(mode.getIdentifier() + " -> " + kitId);
            }
        }
        // Every kit is checked for items, including kits that no mode uses. A null item list
        // counts as empty.
        for (Kit kit : plugin.getKitsManager().getKits()) {
            if (kit.getItems() == null || kit.getItems().isEmpty()) {
                empty.add(kit.getIdentifier());
            }
        }

        // Missing kits are a FAIL and empty kits are a WARN, and both can appear. The OK line with
        // the total kit count is added only when neither applies.
        if (!missing.isEmpty()) {
            add(Status.FAIL, "kits", Translations.t("doctor.text.kits-missing", "%modes%", list(missing))[0],
                    Translations.t("doctor.hints.kits-missing")[0]);
        }
        if (!empty.isEmpty()) {
            add(Status.WARN, "kits", Translations.t("doctor.text.kits-empty", "%kits%", list(empty))[0],
                    Translations.t("doctor.hints.kits-empty")[0]);
        }
        if (missing.isEmpty() && empty.isEmpty()) {
            add(Status.OK, "kits", Translations.t("doctor.text.kits-ok",
                    "%amount%", plugin.getKitsManager().countKits())[0], null);
        }
    }

    private void collectQueues() {
        // In safe mode the queue and match counts are not read at all; only the warning is added.
        if (plugin.isSafeMode()) {
            add(Status.WARN, "queues", Translations.t("doctor.text.queues-safe-mode")[0], null);
            return;
        }
        add(Status.OK, "queues",
                Translations.t("doctor.text.queues",
                        "%queued%", plugin.getMatchsManager().getInQueue().size(),
                        "%matches%", plugin.getMatchsManager().getMatchs().size())[0],
                null);
    }

    private void collectAddons() {
        // Safe mode likewise skips the addon registry entirely.
        if (plugin.isSafeMode()) {
            add(Status.WARN, "addons", Translations.t("doctor.text.addons-safe-mode")[0], null);
            return;
        }
        ServerAddonRegistry registry = plugin.getAddonRegistry();
        List<String> loaded = new ArrayList<>();

        // Each loaded addon is listed by name and version. A disabled addon also adds its own WARN
        // line, which is added before the summary and so is shown ahead of it.
        for (ServerAddonRegistry.AddonRegistration registration : registry.getLoadedAddons().values()) {
            Addon addon = registration.getAddon();
            String name = addon.getDescription().getName();
            loaded.add(name + " " + addon.getDescription().getVersion());
            if (!addon.isEnabled()) {
                add(Status.WARN, "addons",
                        Translations.t("doctor.text.addon-disabled", "%name%", name)[0],
                        Translations.t("doctor.hints.addon-disabled")[0]);
            }
        }

        // The summary is OK in both cases; disabled addons are flagged only by the warnings above.
        if (loaded.isEmpty()) {
            add(Status.OK, "addons", Translations.t("doctor.text.addons-none")[0], null);
        } else {
            add(Status.OK, "addons",
                    Translations.t("doctor.text.addons",
                            "%amount%", loaded.size(), "%addons%", String.join(", ", loaded))[0],
                    null);
        }
    }

    private void collectHooks() {
        Set<String> found = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        Set<String> failed = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

        // A provider with a registered, enabled hook counts as found. One that is available but
        // has no enabled hook counts as failed. One that is neither is not mentioned at all.
        for (AbstractHookProvider provider : plugin.getHookRegistry().getProviders()) {
            if (isLoaded(provider)) {
                found.add(provider.getName());
            } else if (provider.isAvailable()) {
                // The provider is available but its hook did not load. That is the case worth reporting.
                failed.add(provider.getName());
            }
        }
        // A name that also failed for another provider is only listed as failed.
        found.removeAll(failed);

        // The found line is always added as OK, and it falls back to the translated none text when
        // no hook loaded.
        add(Status.OK, "hooks",
                Translations.t("doctor.text.hooks-found",
                        "%hooks%", found.isEmpty() ? Translations.t("doctor.text.none")[0] : String.join(", ", found))[0],
                null);
        if (!failed.isEmpty()) {
            add(Status.WARN, "hooks",
                    Translations.t("doctor.text.hooks-failed", "%hooks%", String.join(", ", failed))[0],
                    Translations.t("doctor.hints.hooks-failed")[0]);
        }
        // WorldEdit is checked apart from the hook registry, and it is reported only when it is
        // not installed.
        if (!plugin.isWorldEditInstalled()) {
            add(Status.WARN, "hooks", Translations.t("doctor.text.worldedit-missing")[0],
                    Translations.t("doctor.hints.worldedit-missing")[0]);
        }
    }

    private boolean isLoaded(AbstractHookProvider provider) {
        for (ServerHook hook : plugin.getHookRegistry().getRegisteredHooks()) {
            // Providers are compared by identity, so a hook belongs to this provider only if it
            // holds this very instance.
            if (hook.getProvider() == provider && hook.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    private void collectDatabase(DatabaseProvider database) {
        // Both a missing provider and a provider without a data source end here, before any
        // connection is attempted.
        if (database == null || database.getDataSource() == null) {
            add(Status.FAIL, "database", Translations.t("doctor.text.database-missing")[0],
                    Translations.t("doctor.hints.database")[0]);
            return;
        }
        // Falls back to ? so the text still has a type when the provider reports none.
        String type = database.getType() == null ? "?" : database.getType().name();
        // Timing starts before the connection is obtained, so the measured milliseconds cover
        // getting the connection as well as the query.
        long started = System.nanoTime();
        try (Connection connection = database.getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT 1")) {
            // The query timeout is five seconds. A timeout or any other exception is caught below
            // and reported as FAIL with the database hint.
            statement.setQueryTimeout(5);
            statement.executeQuery().close();
            long millis = (System.nanoTime() - started) / 1_000_000L;
            // Whole milliseconds are compared: 300 ms is above the 250 ms threshold and gives
            // WARN, while exactly 250 ms is still OK.
            if (millis > SLOW_DATABASE_MILLIS) {
                add(Status.WARN, "database",
                        Translations.t("doctor.text.database-slow", "%type%", type, "%ms%", millis)[0],
                        Translations.t("doctor.hints.database-slow")[0]);
            } else {
                add(Status.OK, "database",
                        Translations.t("doctor.text.database-ok", "%type%", type, "%ms%", millis)[0],
                        null);
            }
        } catch (Exception ex) {
            // String.valueOf turns a null exception message into the text null.
            add(Status.FAIL, "database",
                    Translations.t("doctor.text.database-failed",
                            "%type%", type, "%error%", String.valueOf(ex.getMessage()))[0],
                    Translations.t("doctor.hints.database")[0]);
        }
    }

    private void collectConfig(File dataFolder) {
        List<String> broken = new ArrayList<>();
        List<Path> files;
        // Walks the whole data folder, subfolders included, and keeps regular files whose name
        // ends in .yml in any letter case. The walk stream holds open directories, which is why it
        // is closed by try-with-resources.
        try (Stream<Path> walk = Files.walk(dataFolder.toPath())) {
            files = walk.filter(path -> path.toString().toLowerCase(Locale.ROOT).endsWith(".yml"))
                    .filter(java.nio.file.Files::isRegularFile)
                    .collect(Collectors.toList());
        } catch (IOException ex) {
            // If the folder cannot be walked, the section becomes a single WARN with the error,
            // and no file is parsed.
            add(Status.WARN, "config", Translations.t("doctor.text.config-unreadable", "%error%", String.valueOf(ex.getMessage()))[0], null);
            return;
        }
        for (Path path : files) {
            try {
                // An oversized file is never parsed, so it can never be reported as broken, yet it
                // still counts towards files.size().
                if (java.nio.file.Files.size(path) > MAX_CONFIG_FILE_BYTES) {
                    // Oversized files are skipped.
                    continue;
                }
                // A fresh YamlConfiguration is used for each file, and any exception while
                // loading, a parse error included, marks the file broken.
                new YamlConfiguration().load(path.toFile());
            } catch (Exception ex) {
                broken.add(dataFolder.toPath().relativize(path).toString().replace('\\', '/'));
            }
        }

        // The OK amount is every .yml file found, oversized ones included. Any broken file turns
        // the section into a FAIL that lists at most MAX_LISTED of them.
        if (broken.isEmpty()) {
            add(Status.OK, "config",
                    Translations.t("doctor.text.config-ok", "%amount%", files.size())[0], null);
        } else {
            add(Status.FAIL, "config",
                    Translations.t("doctor.text.config-broken",
                            "%amount%", broken.size(), "%files%", list(broken))[0],
                    Translations.t("doctor.hints.config-broken")[0]);
        }
    }

    private static String list(Collection<String> values) {
        // Takes the first MAX_LISTED values in the collection's own iteration order, which for the
        // TreeSets above is alphabetical ignoring case. With 7 values, 5 are joined with commas
        // and the and-more text carries the remaining 2; with 5 or fewer, the plain joined list is
        // returned.
        List<String> shown = values.stream().limit(MAX_LISTED).collect(Collectors.toList());
        String joined = String.join(", ", shown);
        return values.size() > MAX_LISTED
                ? Translations.t("doctor.text.and-more", "%list%", joined, "%amount%", values.size() - MAX_LISTED)[0]
                : joined;
    }

    /** How serious a finding is. */
    public enum Status {
        OK,
        WARN,
        FAIL;

        /**
         * Gives the lower-case suffix used in the status translation keys, for example FAIL
         * becomes fail.
         */
        private String key() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * One immutable finding. hint is null when there is nothing to suggest, and render then adds
     * no hint line for it.
     */
    @Getter
    private static final class Line {
        private final Status status;
        private final String label;
        private final String text;
        private final String hint;

        private Line(Status status, String label, String text, String hint) {
            this.status = status;
            this.label = label;
            this.text = text;
            this.hint = hint;
        }
    }
}
