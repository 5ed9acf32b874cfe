/*
 * Gives static access to the running plugin's configurations, managers, handlers, storage, hooks
 * and addon checks. Most of these methods look up the PhoenixDuels singleton on each call instead
 * of caching it, so they work only once that instance exists. The edition comes from the
 * BukkitPlatform instance instead. The class keeps two pieces of static state: a concurrent map of
 * respawn-claim predicates that callers register by owner and query through isRespawnClaimed, and
 * a debug monitor created on the first debug message sent while debug is on. It also picks Folia
 * or non-Folia scheduling and labels money operations through the PhoenixCurrencies hook, with
 * translated opponent text for those labels.
 */
package com.norsavo.phoenixduels;

import com.norsavo.phoenixduels.configurations.EloRankingConfiguration;
import com.norsavo.phoenixduels.configurations.FeatureTogglesConfiguration;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.configurations.TemplatesConfiguration;
import com.norsavo.phoenixduels.configurations.cache.DuelsStorage;
import com.norsavo.phoenixduels.handler.MatchTablistHandler;
import com.norsavo.phoenixduels.handler.NametagHandler;
import com.norsavo.phoenixduels.handler.VanisherHandler;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixduels.lib.common.utils.scoreboard.ScoreboardTeams;
import com.norsavo.phoenixduels.limbo.ConfigurationFile;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.debug.DebugExecutorMonitor;
import com.norsavo.phoenixduels.managers.BlobManager;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.PartyManager;
import com.norsavo.phoenixduels.managers.PlayersManager;
import com.norsavo.phoenixduels.managers.RegenStateManager;
import com.norsavo.phoenixduels.managers.StatsManager;
import com.norsavo.phoenixduels.managers.maps.AutoArenaGenerator;
import com.norsavo.phoenixduels.managers.maps.GridArenaGenerator;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;
import com.norsavo.phoenixduels.sdk.hooks.phoenixcurrencies.PhoenixCurrenciesHook;
import com.norsavo.phoenixduels.sdk.hooks.phoenixcurrencies.PhoenixCurrenciesHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.vanish.VanishHook;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHook;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.commands.ServerCommandManager;
import com.norsavo.phoenixduels.sdk.platforms.server.components.ServerLogger;
import com.norsavo.phoenixduels.sdk.platforms.server.components.ServerScheduler;
import com.norsavo.phoenixduels.sdk.platforms.server.eventbus.ServerEventBus;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.bukkit.entity.Player;

/**
 * Anything from PhoenixDuels is accessible via this class.
 */
public class Duels {

    /**
     * Stays null until debug() receives its first message while debug is enabled. That call
     * creates the monitor and starts its periodic logging, and the monitor then lives for the rest
     * of the class's lifetime.
     */
    private static DebugExecutorMonitor debugHandler;

    /** Predicates, keyed by owner, that claim a player's respawn. */
    private static final Map<Object, Predicate<Player>> RESPAWN_CLAIMS = new ConcurrentHashMap<>();

    public static Edition getEdition() {
        // The edition is read from BukkitPlatform, not from the PhoenixDuels instance that backs
        // the other accessors.
        return BukkitPlatform.getInstance().getEdition();
    }

    public static boolean isPremium() {
        // Any edition value other than PREMIUM counts as non-premium.
        return Duels.getEdition() == Edition.PREMIUM;
    }

    public static ServerEventBus getEventBus() {
        return PhoenixDuels.getInstance().getEventBus();
    }

    public static ServerScheduler getScheduler() {
        return PhoenixDuels.getInstance().getScheduler();
    }

    @Deprecated
    public static void runOnFoliaRespawn(ServerScheduler scheduler, Player player, Runnable action) {
        // Only forwards to the scheduler's own method, so callers can call
        // scheduler.runOnFoliaRespawn directly.
        scheduler.runOnFoliaRespawn(player, action);
    }

    public static void runSyncFor(ServerScheduler scheduler, Player player, Runnable action, long delayTicks) {
        // On Folia the task is bound to the player, because Folia runs entity work on that
        // entity's region. Elsewhere the player-less overload is used with the same delay in
        // ticks.
        if (scheduler.isFolia()) scheduler.runSync(player, action, delayTicks);
        else scheduler.runSync(action, delayTicks);
    }

    public static void registerRespawnClaim(Object owner, Predicate<Player> claims) {
        // Registering again with an equal owner replaces the earlier predicate, and unregister
        // must pass an equal owner to remove it. ConcurrentHashMap rejects null keys and values,
        // so a null owner or predicate throws NullPointerException.
        RESPAWN_CLAIMS.put(owner, claims);
    }

    public static void unregisterRespawnClaim(Object owner) {
        RESPAWN_CLAIMS.remove(owner);
    }

    public static boolean isRespawnClaimed(Player player) {
        // Stops at the first predicate that accepts the player, so later predicates are not
        // tested. With no claims registered the result is false. Iteration is weakly consistent,
        // so claims added or removed at the same time may or may not be seen.
        for (Predicate<Player> claims : RESPAWN_CLAIMS.values()) {
            if (claims.test(player)) return true;
        }
        return false;
    }

    public static SettingsConfiguration getConfiguration() {
        return PhoenixDuels.getInstance().getConfiguration();
    }

    public static TemplatesConfiguration getTemplate() {
        return PhoenixDuels.getInstance().getTemplatesConfiguration();
    }

    public static EloRankingConfiguration getEloRanking() {
        return PhoenixDuels.getInstance().getEloConfiguration();
    }

    public static FeatureTogglesConfiguration getFeatureToggles() {
        return PhoenixDuels.getInstance().getFeatureTogglesConfiguration();
    }

    public static ConfigurationFile getReplayConfiguration() {
        return PhoenixDuels.getInstance().getReplayConfiguration();
    }

    public static ConfigurationFile getDiscordConfiguration() {
        return PhoenixDuels.getInstance().getDiscordConfiguration();
    }

    public static MatchsManager getMatchsManager() {
        return PhoenixDuels.getInstance().getMatchsManager();
    }

    public static PlayersManager getPlayersManager() {
        return PhoenixDuels.getInstance().getPlayersManager();
    }

    public static ModesManager getModesManager() {
        return PhoenixDuels.getInstance().getModesManager();
    }

    public static KitsManager getKitsManager() {
        return PhoenixDuels.getInstance().getKitsManager();
    }

    public static ServerLogger getLogger() {
        return PhoenixDuels.getInstance().getLogger();
    }

    public static MapsManager getMapsManager() {
        return PhoenixDuels.getInstance().getMapsManager();
    }

    public static StatsManager getStatsManager() {
        return PhoenixDuels.getInstance().getStatsManager();
    }

    public static File getDataFolder() {
        return PhoenixDuels.getInstance().getDataFolder();
    }

    public static ServerCommandManager getCommandManager() {
        return PhoenixDuels.getInstance().getCommandManager();
    }

    public static BlobManager getBlobManager() {
        return PhoenixDuels.getInstance().getBlobManager();
    }

    public static RegenStateManager getRegenStateManager() {
        return PhoenixDuels.getInstance().getRegenStateManager();
    }

    public static AutoArenaGenerator getAutoArenaGenerator() {
        // Both arena generators are reached through MapsManager, so they depend on that manager
        // being available.
        return getMapsManager().getAutoArenaGenerator();
    }

    public static GridArenaGenerator getGridArenaGenerator() {
        return getMapsManager().getGridArenaGenerator();
    }

    public static PartyManager getPartyManager() {
        return PhoenixDuels.getInstance().getPartyManager();
    }

    public static ScoreboardTeams getScoreboardTeams() {
        return PhoenixDuels.getInstance().getScoreboardTeams();
    }

    public static NametagHandler getNametagHandler() {
        return PhoenixDuels.getInstance().getNametagHandler();
    }

    public static VanisherHandler getGhostHandler() {
        return PhoenixDuels.getInstance().getVanisherHandler();
    }

    public static MatchTablistHandler getMatchTablistHandler() {
        return PhoenixDuels.getInstance().getMatchTablistHandler();
    }

    public static boolean isDebugEnabled() {
        // Read from the configuration on every call, not cached here, so debug() follows whatever
        // the current configuration object reports.
        return PhoenixDuels.getInstance().getConfiguration().isDebug();
    }

    public static DuelsStorage getStorage() {
        return PhoenixDuels.getInstance().getStorage();
    }

    public static DatabaseProvider getDatabaseProvider() {
        return PhoenixDuels.getInstance().getDatabaseProvider();
    }

    public static void debug(String message) {
        // Messages are dropped while debug is off. This check runs before the monitor is created,
        // so the monitor is never started if debug is never enabled.
        if (!isDebugEnabled()) return;

        if (debugHandler == null) {
            debugHandler = new DebugExecutorMonitor(PhoenixDuels.getInstance());
            debugHandler.startPeriodicLogging();
        }
        debugHandler.debug(message);
    }

    public static boolean isHookEnabled(Class<? extends AbstractHookProvider> providerClazz) {
        return PhoenixDuels.getInstance().getHookRegistry().isHookEnabled(providerClazz);
    }

    public static <T extends ServerHook> T getHook(Class<T> hookClazz) {
        return PhoenixDuels.getInstance().getHookRegistry().getHook(hookClazz);
    }

    public static boolean isVaultInstalled() {
        return isHookEnabled(VaultHookProvider.class);
    }

    public static VaultHook getVault() {
        // Fails through Validate.isTrue with this message before any hook lookup when the Vault
        // provider is not enabled.
        Validate.isTrue(isVaultInstalled(), "Vault is not installed");
        return getHook(VaultHook.class);
    }

    /** Runs {@code work} under the given label when PhoenixCurrencies is hooked, otherwise runs it directly. */
    public static void labelMoney(String reason, Supplier<String> detail, Runnable work) {
        // The detail supplier is evaluated only when the hook is enabled, so the opponent text is
        // never built otherwise. In both branches the work runs exactly once, either inside the
        // hook's labelled call or directly.
        if (isHookEnabled(PhoenixCurrenciesHookProvider.class))
            getHook(PhoenixCurrenciesHook.class).labelled(reason, detail.get(), work);
        else
            work.run();
    }

    /** Translated detail naming up to three opponents; null when there are none. */
    public static String opponentsDetail(Collection<String> names) {
        // An empty collection yields null instead of a translated string, so callers must accept a
        // null detail. A null collection throws.
        if (names.isEmpty()) return null;
        // One opponent uses its own translation key, and only the first line of the returned array
        // is kept.
        if (names.size() == 1)
            return Translations.t("currencies-detail.opponent", "%player%", names.iterator().next())[0];

        StringBuilder shown = new StringBuilder();
        int i = 0;
        for (String name : names) {
            // Joins at most the first three names in iteration order, separated by ", ". After the
            // loop, i holds how many names were shown.
            if (i == 3) break;
            if (i > 0) shown.append(", ");
            shown.append(name);
            i++;
        }
        // Example: five names A to E give shown "A, B, C" with i = 3. Since 5 > 3, the
        // "opponents-more" text is used with a count of 2. With two or three names, the joined
        // list is used as is.
        String listed = names.size() > i
                ? Translations.t("currencies-detail.opponents-more", "%players%", shown.toString(), "%count%", names.size() - i)[0]
                : shown.toString();
        // The list, or the list with its overflow count, is always wrapped in the "opponents"
        // template.
        return Translations.t("currencies-detail.opponents", "%players%", listed)[0];
    }

    public static boolean isVanishHookAvailable() {
        try {
            // Availability is detected only by getHook throwing IllegalStateException. Any other
            // exception propagates to the caller.
            getHook(VanishHook.class);
            return true;
        } catch (IllegalStateException ex) {
            return false;
        }
    }

    public static VanishHook getVanishHook() {
        // The hook is looked up twice: once by the availability check and again for the return
        // value.
        Validate.isTrue(isVanishHookAvailable(), "No vanish plugin hook is installed");
        return getHook(VanishHook.class);
    }

    public static boolean isAddonEnabled(String addonName) {
        return PhoenixDuels.getInstance().getAddonRegistry().isAddonEnabled(addonName);
    }
}
