/*
 * Holds the plugin's settings as fields tagged with @ConfigField, each bound to a dotted config
 * path, with every default assigned in the no-argument constructor. Several defaults and getters
 * depend on Duels.getEdition(): the premium edition gets a database block, party slot permissions
 * and matchmaking ping ranges, while other editions get null or fixed values. Hand-written getters
 * then mask those nulls, clamp counts to at least one, or gate features by edition.
 * isWorldDisabled combines the world mode with the enabled or disabled name lists to decide
 * whether a world is excluded.
 */
package com.norsavo.phoenixduels.configurations;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.configurations.settings.CommandsConfiguration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PluginConfiguration;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.registry.sound.CustomSound;
import com.norsavo.phoenixduels.sdk.api.config.DatabaseConfiguration;
import com.norsavo.phoenixduels.sdk.api.locales.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.World;

/**
 * Lombok generates a getter and setter for every field, but it skips any getter already written by
 * hand below, so those hand-written getters decide what callers actually see.
 */
@Getter
@Setter
public class SettingsConfiguration extends PluginConfiguration implements com.norsavo.phoenixduels.sdk.api.config.PluginConfiguration {

    @ConfigField
    private boolean notifyIfNewVersion;

    /**
     * Boxed so it can be null, which is its default outside the LITE edition; the generated getter
     * returns that null unchanged.
     */
    @ConfigField(path = "send-server-statistics")
    private Boolean sendServerStatistics;

    /**
     * Boxed and may be null; isErrorReports folds null into false so callers always get a plain
     * boolean.
     */
    @ConfigField(path = "error-reports")
    private Boolean errorReports;

    @ConfigField(path = "web-dashboard.enabled")
    private boolean webDashboardEnabled;

    @ConfigField(path = "web-dashboard.api-url")
    private String webDashboardUrl;

    @ConfigField(path = "join-reminder")
    private boolean joinReminder;

    @ConfigField
    private Language language;

    @ConfigField
    private boolean debug;

    /**
     * Null outside the premium edition; getDatabase substitutes an SQLite configuration in that
     * case.
     */
    @ConfigField
    private DatabaseConfigurationSettings database;

    @Getter
    @ConfigField(path = "performance.internal-pool-size")
    private int internalPoolSize;

    /**
     * Selects which of the two name lists below isWorldDisabled consults; the other list is
     * ignored while this mode is active.
     */
    @ConfigField(path = "worlds.should-use")
    private WorldsMode worldsMode;

    @ConfigField(path = "worlds.enabled")
    private List<String> enabledWorlds;

    @ConfigField(path = "worlds.disabled")
    private List<String> disabledWorlds;

    @ConfigField(path = "worlds.allow-challenges-from-disabled-worlds")
    private boolean allowChallengesFromDisabledWorlds;

    @ConfigField(path = "party.require-permission-to-create")
    private boolean partyRequirePermissionToCreate;

    /**
     * The legacyPaths entry names an older key for the same setting. Outside premium the getter
     * ignores this value.
     */
    @ConfigField(path = "party.default-slots", legacyPaths = "party.max-allowed-slots")
    private int partyDefaultSlots;

    /**
     * Null by default outside premium, but getPartyPermissionSlots returns an empty list there, so
     * callers never receive that null.
     */
    @ConfigField(path = "party.permission-slots")
    private List<PartySlotsPermission> partyPermissionSlots;

    @ConfigField(path = "party.chat-format")
    private String partyChatFormat;

    @ConfigField(path = "party.remove-on-disconnect")
    private boolean partyRemoveOnDisconnect;

    @ConfigField(path = "party.disband-on-leader-disconnect")
    private boolean partyDisbandOnLeaderDisconnect;

    @ConfigField(path = "party.disconnect-grace-period")
    private int partyDisconnectGracePeriod;

    @ConfigField(path = "allowed-types")
    private List<ProfileType> allowedTypes;

    @ConfigField(path = "match.default-finishing-seconds")
    private int matchDefaultFinishingSeconds;

    @ConfigField(path = "match.extended-finishing-seconds")
    private int matchExtendedFinishingSeconds;

    @ConfigField(path = "match.maximum-allowed-rounds")
    private int matchMaximumAllowedRounds;

    @ConfigField(path = "match.commands.mode")
    private CommandsMode matchCommandsMode;

    @ConfigField(path = "match.commands.whitelist-commands")
    private List<String> matchWhitelistCommands;

    @ConfigField(path = "match.commands.blacklist-commands")
    private List<String> matchBlacklistCommands;

    @ConfigField(path = "match.restore-last-inventory")
    private boolean matchRestoreLastInventory;

    @ConfigField(path = "match.require-empty-inventory")
    private boolean matchRequireEmptyInventory;

    @ConfigField(path = "match.launch-fireworks-for-winner")
    private boolean matchLaunchFireworksForWinner;

    @ConfigField(path = "match.spectator-engine")
    private SpectatorEngineType matchSpectatorEngine;

    @ConfigField(path = "betting.money-enabled")
    private boolean moneyBettingEnabled;

    @ConfigField(path = "betting.items-enabled")
    private boolean itemsBettingEnabled;

    @ConfigField(path = "items-betting.max-items-per-player")
    private int itemsBettingMaxItemsPerPlayer;

    @ConfigField(path = "match.custom-nametags.enabled", legacyPaths = "match.show-custom-nametags")
    private boolean matchCustomNametagsEnabled;

    @ConfigField(path = "match.custom-nametags.prefix")
    private String matchCustomNametagsPrefix;

    @ConfigField(path = "match.spectator-tablist-prefix")
    private String matchSpectatorTablistPrefix;

    @ConfigField(path = "match.chat.enabled")
    private boolean matchChatEnabled;

    @ConfigField(path = "match.chat.format")
    private String matchChatFormat;

    @ConfigField(path = "match.chat.scope")
    private MatchChatScope matchChatScope;

    @ConfigField(path = "match.rounds-format")
    private MatchRoundsFormat matchRoundsFormat;

    @ConfigField(path = "cache.use-memory-for-performance")
    private boolean useMemoryForPerformance;

    @ConfigField(path = "stats-update-interval")
    private int statsUpdateInternal;

    @ConfigField
    private CommandsConfiguration commands;

    @ConfigField
    private int invitationExpirationTime;

    @ConfigField(path = "ranked.unranked-requirement.enabled")
    private boolean rankedUnrankedGamesRequirementEnabled;

    @ConfigField(path = "ranked.unranked-requirement.amount")
    private int rankedUnrankedGamesRequirementAmount;

    @ConfigField(path = "ranked.unranked-requirement.bypass-permission")
    private String rankedUnrankedGamesRequirementBypassPermission;

    @ConfigField
    private int leaderboardFetchInterval;

    @ConfigField(path = "regeneration.internal.blocks-per-cycle")
    private int regenInternalBlocksPerCycle;

    @ConfigField(path = "regeneration.internal.max-chunks-per-cycle")
    private int regenInternalMaxChunksPerCycle;

    @ConfigField(path = "match.tablist-scoping-enabled")
    private boolean matchTablistScopingEnabled;

    @ConfigField(path = "match.prevent-same-ip-ranked")
    private boolean matchPreventSameIpRanked;

    @ConfigField(path = "match.sneak-to-ready")
    private boolean matchSneakToReadyEnabled;

    @ConfigField(path = "match.save-countdown-kit-layout")
    private boolean matchSaveCountdownKitLayout;

    @ConfigField(path = "match.queue-match-found.enabled")
    private boolean matchQueueMatchFoundEnabled;

    @ConfigField(path = "match.queue-match-found.delay-seconds")
    private int matchQueueMatchFoundDelaySeconds;

    @ConfigField(path = "match.queue-match-found.sound")
    private CustomSound matchQueueMatchFoundSound;

    @ConfigField(path = "match.prevent-party-queueing")
    private boolean matchPreventPartyQueueing;

    @ConfigField(path = "match.floor-kill")
    private boolean matchFloorKillEnabled;

    @ConfigField(path = "match.reconnect.enabled")
    private boolean matchReconnectEnabled;

    @ConfigField(path = "match.reconnect.window-seconds")
    private int matchReconnectWindowSeconds;

    @ConfigField(path = "match.reconnect.combat-log-seconds")
    private int matchReconnectCombatLogSeconds;

    @ConfigField(path = "match.reconnect.max-per-match")
    private int matchReconnectMaxPerMatch;

    /**
     * Null outside the premium edition, and no hand-written getter masks it, so the generated
     * getter can return null.
     */
    @ConfigField(path = "matchmaking.ping-ranges")
    private List<Integer> matchmakingPingRanges;

    @ConfigField(path = "bedrock.forms")
    private boolean bedrockForms;

    @ConfigField(path = "bedrock.input-modes")
    private List<String> bedrockInputModes;

    @ConfigField(path = "bedrock.allow-opt-out")
    private boolean bedrockOptOut;

    @ConfigField(path = "bedrock.resize-chest-menus")
    private boolean bedrockResizeMenus;

    @ConfigField(path = "bedrock.icons.enabled")
    private boolean bedrockIcons;

    @ConfigField(path = "bedrock.icons.fallback-url")
    private String bedrockIconFallbackUrl;

    @ConfigField(path = "bedrock.icons.head-url")
    private String bedrockHeadUrl;

    @Override
    public DatabaseConfiguration getDatabase() {
        // Falls back to a fresh SQLite configuration whenever no database block is set, as in
        // non-premium editions.
        return database != null ? database : DatabaseConfiguration.sqlite();
    }

    public int getPartyDefaultSlots() {
        // Non-premium editions always get 4 slots, whatever is configured; a LITE config with 8
        // still yields 4.
        return Duels.getEdition() == Edition.PREMIUM ? partyDefaultSlots : 4;
    }

    public List<PartySlotsPermission> getPartyPermissionSlots() {
        // Outside premium the configured list is ignored and an empty list is returned, so callers
        // can iterate without a null check.
        return Duels.getEdition() == Edition.PREMIUM ? partyPermissionSlots : Collections.emptyList();
    }

    public SettingsConfiguration() {
        // productLicense comes from the PluginConfiguration superclass; it is set only for the
        // premium edition and left null otherwise.
        this.productLicense = Duels.getEdition() == Edition.PREMIUM ? "" : null;
        this.notifyIfNewVersion = true;
        // TRUE for LITE and null for every other edition, so the value is only a plain true where
        // the LITE edition applies.
        this.sendServerStatistics = Duels.getEdition() == Edition.LITE ? true : null;

        // Defaults on for every edition except LITE.
        this.errorReports = Duels.getEdition() != Edition.LITE;
        this.webDashboardEnabled = true;
        this.webDashboardUrl = "https://api.vendor.example/v4/dashboard";
        this.joinReminder = true;
        this.language = Language.EN_US;
        this.debug = false;

        // Only premium starts with a database block; the null elsewhere is covered by getDatabase.
        this.database = Duels.getEdition() == Edition.PREMIUM ? new DatabaseConfigurationSettings() : null;
        this.internalPoolSize = 5;

        this.worldsMode = WorldsMode.DISABLED_WORLDS;
        this.enabledWorlds = Lists.newArrayList();
        // With the default DISABLED_WORLDS mode this makes isWorldDisabled return true for a world
        // named "world_nether", and also for "World_Nether", since names are matched ignoring
        // case.
        this.disabledWorlds = Lists.newArrayList("world_nether");
        this.allowChallengesFromDisabledWorlds = false;

        this.partyRequirePermissionToCreate = false;
        // Matches the getter's non-premium fallback of 4, so both paths agree.
        this.partyDefaultSlots = Duels.getEdition() == Edition.PREMIUM ? 5 : 4;
        // Two default tiers pairing a slot count with a permission node; other editions start with
        // null here.
        this.partyPermissionSlots = Duels.getEdition() == Edition.PREMIUM ? Lists.newArrayList(
                new PartySlotsPermission(10, "phoenixduels.partymembers.10"),
                new PartySlotsPermission(15, "phoenixduels.partymembers.15")
        ) : null;
        this.partyChatFormat = "&7[Party] &f%player%&7: &f%message%";
        this.partyRemoveOnDisconnect = false;
        this.partyDisbandOnLeaderDisconnect = false;
        this.partyDisconnectGracePeriod = 30;

        this.allowedTypes = Lists.newArrayList(ProfileType.CHALLENGE, ProfileType.UNRANKED, ProfileType.RANKED);
        this.matchDefaultFinishingSeconds = 5;
        this.matchExtendedFinishingSeconds = 60;
        this.matchMaximumAllowedRounds = 10;
        this.matchCommandsMode = CommandsMode.WHITELIST;
        this.matchWhitelistCommands = new ArrayList<>();
        this.matchBlacklistCommands = new ArrayList<>();
        this.matchRestoreLastInventory = true;
        this.matchRequireEmptyInventory = false;
        this.matchLaunchFireworksForWinner = true;
        // Premium defaults to the DEFAULT engine; all other editions fall back to LEGACY.
        this.matchSpectatorEngine = Duels.getEdition() == Edition.PREMIUM ? SpectatorEngineType.DEFAULT : SpectatorEngineType.LEGACY;
        this.matchCustomNametagsEnabled = true;
        this.matchCustomNametagsPrefix = "%color%[%team%] ";
        this.matchSpectatorTablistPrefix = "&e[S] ";
        this.matchChatEnabled = true;
        this.matchChatFormat = "&8[&a&lArena&8] &e%player%&8: &f%message%";
        this.matchChatScope = MatchChatScope.TEAM;
        this.matchRoundsFormat = MatchRoundsFormat.FIRST_TO;

        this.moneyBettingEnabled = true;
        this.itemsBettingEnabled = true;
        this.itemsBettingMaxItemsPerPlayer = 10;

        this.useMemoryForPerformance = true;
        this.statsUpdateInternal = 60;

        this.commands = new CommandsConfiguration();
        this.invitationExpirationTime = 60;
        this.rankedUnrankedGamesRequirementEnabled = false;
        this.rankedUnrankedGamesRequirementAmount = 10;
        this.rankedUnrankedGamesRequirementBypassPermission = "phoenixduels.ranked.bypass";
        this.leaderboardFetchInterval = 60;

        this.regenInternalBlocksPerCycle = 4096;
        this.regenInternalMaxChunksPerCycle = 16;
        this.matchTablistScopingEnabled = true;
        this.matchPreventSameIpRanked = false;
        this.matchSneakToReadyEnabled = false;
        this.matchSaveCountdownKitLayout = true;
        this.matchQueueMatchFoundEnabled = false;
        this.matchQueueMatchFoundDelaySeconds = 2;
        this.matchQueueMatchFoundSound = new CustomSound("ENTITY_PLAYER_LEVELUP", 1f, 1f);
        this.matchPreventPartyQueueing = false;
        this.matchFloorKillEnabled = true;
        this.matchReconnectEnabled = true;
        this.matchReconnectWindowSeconds = 60;
        this.matchReconnectCombatLogSeconds = 5;
        this.matchReconnectMaxPerMatch = 1;
        // Four ascending ping thresholds for premium; other editions keep null.
        this.matchmakingPingRanges = Duels.getEdition() == Edition.PREMIUM
                ? Lists.newArrayList(50, 100, 150, 200)
                : null;

        this.bedrockForms = true;
        this.bedrockInputModes = new ArrayList<>();
        this.bedrockOptOut = true;
        this.bedrockResizeMenus = true;
        this.bedrockIcons = true;
        this.bedrockIconFallbackUrl = "";
        // The %texture% placeholder is left in the string for substitution elsewhere.
        this.bedrockHeadUrl = "https://mc-heads.net/head/%texture%";
    }

    public boolean isErrorReports() {
        // Boolean.TRUE.equals yields false for both null and FALSE, so the boxed field never
        // unboxes to a NullPointerException.
        return Boolean.TRUE.equals(this.errorReports);
    }

    public boolean isAllowChallengesFromDisabledWorlds() {
        // The stored flag only takes effect in the premium edition; elsewhere this returns false
        // even when the config says true.
        return Duels.isPremium() && this.allowChallengesFromDisabledWorlds;
    }

    public int getMatchMaximumAllowedRounds() {
        // Clamps to at least one round; a configured 0 or -3 becomes 1.
        return Math.max(1, this.matchMaximumAllowedRounds);
    }

    public int getInvitationExpirationTime() {
        // Clamps to at least 1, so a zero or negative config value still gives invitations a
        // positive lifetime.
        return Math.max(1, this.invitationExpirationTime);
    }

    @Override
    public Configuration clone() {
        // Returns a new instance holding constructor defaults, not a copy of this object's current
        // values.
        return new SettingsConfiguration();
    }

    public boolean isWorldDisabled(World world) {
        // A null world is never treated as disabled.
        if (world == null) return false;

        // Reads the mode through its getter; a null mode makes the enum switch throw
        // NullPointerException.
        switch (getWorldsMode()) {
            case ENABLED_WORLDS: {
                // Allow-list mode: a case-insensitive name match means the world is enabled, so it
                // is not disabled.
                for (String worldName : getEnabledWorlds()) {
                    if (worldName.equalsIgnoreCase(world.getName())) return false;
                }

                // Under ENABLED_WORLDS, any world missing from the list is disabled, including
                // every world when the list is empty.
                return true;
            }
            case DISABLED_WORLDS: {
                // Deny-list mode: a case-insensitive name match marks the world as disabled.
                for (String worldName : getDisabledWorlds()) {
                    if (worldName.equalsIgnoreCase(world.getName())) return true;
                }

                // Under DISABLED_WORLDS, any world not listed stays enabled.
                return false;
            }
            default: {
                // Reached only if a WorldsMode constant exists that has no case above.
                throw new IllegalStateException();
            }
        }
    }

    /**
     * The two ways isWorldDisabled can read the world lists: as an allow list or as a deny list.
     */
    public enum WorldsMode {

        ENABLED_WORLDS,
        DISABLED_WORLDS

    }

    /**
     * One entry of the party permission-slots list: a member count paired with the permission node
     * that grants it. Both fields are config fields, and the all-args constructor builds the
     * defaults above.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class PartySlotsPermission {

        @ConfigField
        private int amount;

        @ConfigField
        private String permission;

    }

    /**
     * Chooses between the match whitelist and blacklist command lists.
     */
    public enum CommandsMode {

        WHITELIST,
        BLACKLIST

    }

    public enum SpectatorEngineType {

        LEGACY,
        DEFAULT,

    }

    public enum MatchChatScope {

        TEAM,
        ARENA
    }

    /**
     * Each constant renders its own rule text; for example, FIRST_TO.describe(3) gives "&7First to
     * &e3 &7round win(s) wins the match.", with the & codes left unconverted.
     */
    public enum MatchRoundsFormat {

        /** First to N round wins. */
        FIRST_TO {
            @Override
            public String describe(int rounds) {
                return "&7First to &e" + rounds + " &7round win(s) wins the match.";
            }
        },
        /** Best of N rounds; the majority wins. */
        BEST_OF {
            @Override
            public String describe(int rounds) {
                return "&7Best of &e" + rounds + "&7: majority of rounds wins.";
            }
        };

        /**
         * Abstract, so every constant must supply its own text; the rounds argument is only
         * concatenated in and is not checked.
         */
        public abstract String describe(int rounds);
    }

}
