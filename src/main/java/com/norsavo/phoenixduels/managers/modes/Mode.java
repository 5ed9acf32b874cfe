/*
 * Defines one arena mode as a configuration object: display data, allowed player modes, loadout,
 * rules, timing, commands and FFA-queue limits, each field mapped to a config path. Several
 * getters do not return the raw field but clamp it or derive a value, while clone and the fields
 * themselves keep the stored numbers. The inventory helpers combine the loadout type with the
 * KEEP_INVENTORY rule, and both FFA checks require every rule to allow FFA.
 */
package com.norsavo.phoenixduels.managers.modes;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.registry.loadout.Loadout;
import com.norsavo.phoenixduels.registry.loadout.buitin.PlayerInventoryLoadout;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

@Getter
@Setter
public class Mode extends Configuration implements com.norsavo.phoenixduels.api.match.Mode {

    /**
     * Hard upper bound applied to both the minimum and maximum FFA queue sizes.
     */
    public static final int FFA_QUEUE_PLAYER_LIMIT = 18;

    private final ModesManager manager;

    private boolean registered;

    @ConfigField
    private int sortOrder = 1000;

    @ConfigField
    private boolean enabled = true;

    /**
     * The default embeds the current time in milliseconds, so unconfigured modes get distinct ids;
     * it does not pass through formatIdentifier.
     */
    @ConfigField
    private String identifier = String.format("identifier_%s", System.currentTimeMillis());

    @ConfigField
    private String displayName = "&aCustom Arena Mode";

    @ConfigField
    private List<String> displayDescription = Lists.newArrayList("&7This is a custom description");

    @ConfigField(path = "display", legacyPaths = "display-icon")
    private ItemStack displayIcon = ItemBuilder.of(Material.DIAMOND_SWORD)
            .addItemFlags(Constants.ITEM_FLAGS).build();

    @ConfigField
    private EnumSet<PlayerMode> allowedPlayerType = PlayerMode.all();

    @ConfigField(legacyPaths = {"inventory-type", "kit-type"})
    private Loadout loadout = new PremadeKitLoadout();

    @ConfigField
    private ArenaScoreboard scoreboard = new ArenaScoreboard();

    @ConfigField
    private List<Rule> rules = new ArrayList<>();

    @ConfigField(path = "permission.required")
    private boolean permissionRequired = false;

    @ConfigField(path = "permission.permission")
    private String permission = "phoenixduels.mode.example";

    @ConfigField(legacyPaths = "rounds")
    private int roundsToWin = 1;

    @ConfigField
    private int preFightDelaySeconds = 10;

    @ConfigField
    private int durationSeconds = 300;

    @ConfigField
    private int cooldownSeconds = 0;

    @ConfigField
    private boolean publicBroadcast = true;

    @ConfigField(path = "commands.when-starting")
    private List<String> startCommands = new ArrayList<>();

    @ConfigField(path = "commands.when-ending")
    private List<String> endCommands = new ArrayList<>();

    @ConfigField(path = "commands.when-winning")
    private List<String> winCommands = new ArrayList<>();

    @ConfigField(path = "commands.when-losing")
    private List<String> loseCommands = new ArrayList<>();

    @ConfigField(path = "ffa-queue.min-players")
    private int ffaQueueMinPlayers = 3;

    @ConfigField(path = "ffa-queue.max-players")
    private int ffaQueueMaxPlayers = 8;

    @ConfigField(path = "ffa-queue.countdown-seconds")
    private int ffaQueueCountdownSeconds = 15;

    public Mode(ModesManager manager) {
        // Removing these here means a mode built with defaults allows neither, so
        // isFfaQueueAllowed stays false until FFA_QUEUE is added back.
        this.allowedPlayerType.remove(PlayerMode.PARTY_MULTI_TEAM_FIGHT);
        this.allowedPlayerType.remove(PlayerMode.FFA_QUEUE);
        this.manager = manager;
    }

    public Mode(ModesManager manager, boolean registered, boolean enabled, String identifier, String displayName,
                List<String> displayDescription, Material displayIcon, EnumSet<PlayerMode> allowedPlayerType,
                Loadout loadout, ArenaScoreboard scoreboard, List<Rule> rules, int roundsToWin, int preFightDelaySeconds,
                int durationSeconds, int cooldownSeconds, boolean publicBroadcast,
                List<String> startCommands, List<String> endCommands, List<String> winCommands, List<String> loseCommands) {
        // These removals act on the default set, which the allowedPlayerType argument then
        // replaces as given.
        this.allowedPlayerType.remove(PlayerMode.PARTY_MULTI_TEAM_FIGHT);
        this.allowedPlayerType.remove(PlayerMode.FFA_QUEUE);
        this.manager = manager;
        this.registered = registered;
        this.enabled = enabled;
        // Only the identifier is normalised here; the other arguments are stored as given, apart
        // from the icon material, which is built into an item with the standard flags.
        this.identifier = this.formatIdentifier(identifier);
        this.displayName = displayName;
        this.displayDescription = displayDescription;
        this.displayIcon = ItemBuilder.of(displayIcon).addItemFlags(Constants.ITEM_FLAGS).build();
        this.allowedPlayerType = allowedPlayerType;
        this.scoreboard = scoreboard;
        this.loadout = loadout;
        this.rules = rules;
        this.roundsToWin = roundsToWin;
        this.preFightDelaySeconds = preFightDelaySeconds;
        this.durationSeconds = durationSeconds;
        this.cooldownSeconds = cooldownSeconds;
        this.publicBroadcast = publicBroadcast;
        this.startCommands = startCommands;
        this.endCommands = endCommands;
        this.winCommands = winCommands;
        this.loseCommands = loseCommands;
    }

    public void setIdentifier(String newIdentifier) {
        this.identifier = this.formatIdentifier(newIdentifier);
    }

    private String formatIdentifier(String identifier) {
        // Spaces become underscores, the text is lowercased and section-sign colour codes are
        // stripped, so "Build UHC" becomes "build_uhc"; a null identifier throws
        // NullPointerException.
        return ChatColor.stripColor(identifier.replace(" ", "_").toLowerCase());
    }

    public List<String> getDisplayDescription() {
        // Translates & colour codes into a new list on each call; the stored lines stay in & form,
        // which is what clone copies.
        return displayDescription.stream()
                .map(l -> ChatColor.translateAlternateColorCodes('&', l))
                .collect(Collectors.toList());
    }

    public int getFinishingSeconds() {
        // A player-inventory loadout without KEEP_INVENTORY takes the extended finishing time from
        // the global configuration; every other combination takes the default.
        return (this.isPlayerInventoryLoadout() && !this.containsRule(Rules.KEEP_INVENTORY))
                ? Duels.getConfiguration().getMatchExtendedFinishingSeconds()
                : Duels.getConfiguration().getMatchDefaultFinishingSeconds();
    }

    public int getRoundsToWin() {
        // Zero or negative configured values read as 1.
        return Math.max(1, roundsToWin);
    }

    public int getDurationSeconds() {
        // Same clamp: a configured 0 or -30 reads as 1 second.
        return Math.max(1, durationSeconds);
    }

    public void markRegistered() {
        registered = true;
    }

    public Rule getRuleByType(Key key) {
        // Returns the first rule with the given key, or null when none matches.
        return this.rules.stream().filter(r -> r.getKey().equals(key)).findFirst().orElse(null);
    }

    public boolean containsRule(Key type) {
        return getRuleByType(type) != null;
    }

    public boolean isFFAAllowed() {
        // Every rule must allow FFA, so one disallowing rule blocks it; an empty rule list passes,
        // leaving only the PARTY_FFA check.
        if (this.rules.stream().filter(Rule::isFFAAllowed).count() != this.rules.size())
            return false;
        return this.allowedPlayerType.contains(PlayerMode.PARTY_FFA);
    }

    public boolean isFfaQueueAllowed() {
        // Requires the premium edition and FFA_QUEUE among the allowed types before checking that
        // all rules allow FFA; allMatch is true when there are no rules.
        if (Duels.getEdition() != Edition.PREMIUM || !this.allowedPlayerType.contains(PlayerMode.FFA_QUEUE)) {
            return false;
        }
        return this.rules.stream().allMatch(Rule::isFFAAllowed);
    }

    public int getFfaQueueMinPlayers() {
        // Clamped to 2..18: a configured 1 gives 2, and 30 gives 18.
        return Math.max(2, Math.min(FFA_QUEUE_PLAYER_LIMIT, ffaQueueMinPlayers));
    }

    public int getFfaQueueMaxPlayers() {
        // Capped at 18 and never below the effective minimum: with min 5 and max 3 the result is
        // 5, and with max 25 it is 18.
        return Math.max(getFfaQueueMinPlayers(), Math.min(FFA_QUEUE_PLAYER_LIMIT, ffaQueueMaxPlayers));
    }

    public int getFfaQueueCountdownSeconds() {
        // Negative values read as 0.
        return Math.max(0, ffaQueueCountdownSeconds);
    }

    public boolean isPremadeKitLoadout() {
        return loadout instanceof PremadeKitLoadout;
    }

    public boolean isPlayerInventoryLoadout() {
        return loadout instanceof PlayerInventoryLoadout;
    }

    public boolean isInventorySavingRequired() {
        // True for a player-inventory loadout that keeps inventory, or for any loadout whose
        // shouldRestoreInventory reports true.
        return (this.isPlayerInventoryLoadout() && this.containsRule(Rules.KEEP_INVENTORY))
                || loadout.shouldRestoreInventory();
    }

    public boolean isInventoryDropOnDeath() {
        // This and isKeepInventoryEnabled are exact opposites for player-inventory loadouts and
        // both false for any other loadout.
        return this.isPlayerInventoryLoadout() && !this.containsRule(Rules.KEEP_INVENTORY);
    }

    public boolean isKeepInventoryEnabled() {
        return this.isPlayerInventoryLoadout() && this.containsRule(Rules.KEEP_INVENTORY);
    }

    @Override
    public Mode clone() {
        // Lists, the player-type set and the scoreboard are copied, so editing the clone leaves
        // this mode untouched, while the loadout and the rule objects themselves are shared; raw
        // field values are passed, so the getter clamps are not applied.
        Mode clone = new Mode(this.manager, this.registered, this.enabled, this.identifier, this.displayName, new ArrayList<>(this.displayDescription),
                Material.DIAMOND_SWORD, this.allowedPlayerType.clone(), this.loadout,
                new ArenaScoreboard(this.scoreboard.isEnabled(), new ArrayList<>(this.scoreboard.getHeaderFrames()), new ArrayList<>(this.scoreboard.getLines())),
                new ArrayList<>(this.rules), this.roundsToWin, this.preFightDelaySeconds, this.durationSeconds, this.cooldownSeconds,
                this.publicBroadcast, new ArrayList<>(this.startCommands), new ArrayList<>(this.endCommands), new ArrayList<>(this.winCommands), new ArrayList<>(this.loseCommands));
        // The constructor has no FFA-queue parameters, so these raw values are copied afterwards.
        clone.setFfaQueueMinPlayers(this.ffaQueueMinPlayers);
        clone.setFfaQueueMaxPlayers(this.ffaQueueMaxPlayers);
        clone.setFfaQueueCountdownSeconds(this.ffaQueueCountdownSeconds);
        return clone;
    }

}
