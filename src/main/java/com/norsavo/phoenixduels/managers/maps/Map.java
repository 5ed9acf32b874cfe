/*
 * Holds one duel map's settings. Fields marked @ConfigField are bound to config paths, while
 * uniqueId, plugin and registered are plain state. Several getters repair data as they read it and
 * write the change back: getArenas drops arenas with no reference location, getTeamColors pads the
 * colour list to four, and getAssistanceStage advances free-mode maps from stage 3 to 4. equals
 * and hashCode rest only on uniqueId, so a clone equals its source.
 */
package com.norsavo.phoenixduels.managers.maps;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.managers.modes.Mode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

@Getter
public class Map extends Configuration {

    @Setter
    private UUID uniqueId = UUID.randomUUID();
    private final PhoenixDuels plugin;
    @Setter
    private boolean registered;
    @ConfigField
    @Setter
    private int sortOrder = 1000;
    @ConfigField
    @Setter
    private boolean enabled = true;
    @ConfigField
    @Setter
    private MapType type = MapType.FREE_MODE;
    /**
     * Field initialisers bypass setIdentifier, so this default is not passed through
     * formatIdentifier.
     */
    @ConfigField
    @Setter
    private String identifier = "random_identifier_" + System.currentTimeMillis();
    @ConfigField
    @Setter
    private String displayName = "Map";
    @ConfigField(path = "display", legacyPaths = "display-icon")
    @Setter
    private ItemStack displayIcon = ItemBuilder.of(Material.MINECART).addItemFlags(Constants.ITEM_FLAGS).build();
    @ConfigField
    @Setter
    private MapTemplate template = new MapTemplate();
    @ConfigField(path = "regeneration")
    @Setter
    private boolean regenerationEnabled = false;
    @ConfigField(path = "post-round-regeneration")
    @Setter
    private boolean postRoundRegeneration = true;
    @ConfigField(path = "pre-match-regeneration")
    @Setter
    private boolean preMatchRegeneration = false;
    @ConfigField(path = "regen-engine")
    @Setter
    private RegenEngine regenEngine = RegenEngine.INTERNAL;
    @ConfigField
    @Setter
    private boolean teleportToLobby = false;
    @ConfigField(path = "allowed-modes")
    @Setter
    private List<String> allowedModeIds = new ArrayList<>();
    @ConfigField(path = "team-colors", legacyPaths = "teams-color")
    @Setter
    private List<TeamColor> teamColors = new ArrayList<>(Arrays.asList(TeamColor.RED, TeamColor.BLUE, TeamColor.GREEN, TeamColor.YELLOW));
    /**
     * Read through getArenas, which prunes entries without a reference and returns the live list
     * that callers add to and remove from.
     */
    @ConfigField(path = "arenas", legacyPaths = "instances")
    @Setter
    private List<VirtualArena> arenas = new ArrayList<>();
    // Don't Edit section
    @ConfigField(path = "dont-edit.assistance-stage")
    @Setter
    private int assistanceStage = 1;
    /**
     * 32 hexadecimal characters: a random UUID with its dashes removed.
     */
    @ConfigField(path = "dont-edit.blob-key")
    @Setter
    private String blobKey = UUID.randomUUID().toString().replace("-", "");
    // Auto-generation settings.
    @ConfigField(path = "auto-generation.enabled")
    @Setter
    private boolean autoGenerationEnabled = false;
    @ConfigField(path = "auto-generation.world")
    @Setter
    private String autoGenerationWorldName = "";
    @ConfigField(path = "auto-generation.min-spacing")
    @Setter
    private int autoGenerationMinSpacing = 250;

    /**
     * With a null identifier, this draws map_ plus MathUtil.random(1000, 9999) until the result is
     * not among the existing identifiers. A given identifier skips that check. Either way it
     * passes through setIdentifier.
     */
    public static Map buildDefault(PhoenixDuels plugin, String identifier) throws Exception {
        if (identifier == null) {
            Set<String> identifiers = plugin.getMapsManager().getMapsIdentifier();
            while (identifier == null || identifiers.contains(identifier)) {
                identifier = String.format("map_%s", MathUtil.random(1000, 9999));
            }
        }
        Map map = new Map(plugin);
        map.setIdentifier(identifier);
        return map;
    }

    /**
     * Fixed-size source for padding, where index n supplies the colour for slot n.
     */
    private static final List<TeamColor> DEFAULT_TEAM_COLORS = Arrays.asList(TeamColor.RED, TeamColor.BLUE, TeamColor.GREEN, TeamColor.YELLOW);

    public RegenEngine getRegenEngine() {
        // The LITE edition always uses the WorldEdit engine,
        // regardless of what the stored map field says.
        if (Duels.getEdition() == Edition.LITE) {
            return RegenEngine.WORLDEDIT;
        }
        return regenEngine;
    }

    public List<VirtualArena> getArenas() {
        // Clean up instances that somehow don't have a reference location.
        arenas.removeIf(instance -> instance.getReference() == null);
        return arenas;
    }

    public List<TeamColor> getTeamColors() {
        // Ensure a team color exists for every default team slot.
        while (teamColors.size() < DEFAULT_TEAM_COLORS.size()) {
            teamColors.add(DEFAULT_TEAM_COLORS.get(teamColors.size()));
        }
        return teamColors;
    }

    public int getAssistanceStage() {
        // Free mode maps move on from stage 3 to stage 4.
        if (assistanceStage == 3 && this.type == MapType.FREE_MODE) {
            this.assistanceStage = 4;
        }
        return assistanceStage;
    }

    public Map(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    /**
     * type, sortOrder, preMatchRegeneration, assistanceStage and the auto-generation settings are
     * not parameters, so they keep their initial values here and clone assigns them afterwards.
     */
    public Map(PhoenixDuels plugin, UUID uniqueId, boolean registered, boolean enabled, String identifier, String displayName, Material displayIconType, MapTemplate template,
               boolean regenerationEnabled, boolean postRoundRegeneration, RegenEngine regenEngine, boolean teleportToLobby, List<String> allowedModeIds, List<TeamColor> teamColors, List<VirtualArena> arenas, String blobKey) {
        this.plugin = plugin;
        this.uniqueId = uniqueId;
        this.registered = registered;
        this.enabled = enabled;
        this.identifier = identifier;
        this.displayName = displayName;
        this.displayIcon = ItemBuilder.of(displayIconType).addItemFlags(Constants.ITEM_FLAGS).build();
        this.template = template;
        this.regenerationEnabled = regenerationEnabled;
        this.postRoundRegeneration = postRoundRegeneration;
        this.regenEngine = regenEngine;
        this.teleportToLobby = teleportToLobby;
        this.allowedModeIds = allowedModeIds;
        this.teamColors = teamColors;
        this.arenas = arenas;
        this.blobKey = blobKey;
    }

    public void setIdentifier(String newIdentifier) {
        // A null argument throws NullPointerException from replace. "My Arena" is stored as
        // "my_arena": spaces are replaced, the text is lower-cased and colour codes are stripped.
        this.identifier = formatIdentifier(newIdentifier);
    }

    private String formatIdentifier(String identifier) {
        return ChatColor.stripColor(identifier.replace(" ", "_").toLowerCase());
    }

    public List<Mode> getAllowedModes() {
        // Unknown ids are skipped without error. The stored order is kept, and each call returns a
        // new list.
        List<Mode> allowedModes = new ArrayList<>();
        for (String rawMode : allowedModeIds) {
            Mode mode = plugin.getModesManager().getModeOrNull(rawMode);
            if (mode != null) {
                allowedModes.add(mode);
            }
        }
        return allowedModes;
    }

    public void markRegistered() {
        this.registered = true;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        Map map = (Map) object;
        // Maps with different settings but the same uniqueId are equal.
        return Objects.equals(uniqueId, map.uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public Map clone() {
        // allowedModeIds and arenas are copied into new lists, so adding or removing entries on
        // the clone leaves the source's lists unchanged.
        Map map = new Map(plugin, uniqueId, registered, enabled, identifier, displayName, Material.GOLD_INGOT, template, regenerationEnabled, postRoundRegeneration, regenEngine, teleportToLobby, new ArrayList<>(allowedModeIds), teamColors, new ArrayList<>(arenas), blobKey);
        map.type = type;
        map.sortOrder = sortOrder;
        map.preMatchRegeneration = preMatchRegeneration;
        map.assistanceStage = assistanceStage;
        map.autoGenerationEnabled = autoGenerationEnabled;
        map.autoGenerationWorldName = autoGenerationWorldName;
        map.autoGenerationMinSpacing = autoGenerationMinSpacing;
        return map;
    }

}
