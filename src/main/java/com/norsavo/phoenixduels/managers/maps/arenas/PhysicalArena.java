/*
 * Turns a map template's relative positions into real world locations for one placed copy of a
 * map, anchored at a virtual arena's reference point. The initializing constructor offsets
 * regions, free-for-all spots, the spectator point, team spawns and extras from that anchor.
 * Map-wide settings are read through from the parent map. The validate method checks the resolved
 * worlds and that team spawns lie in the battle region. Equality depends on the parent map, the
 * virtual arena and the invalidated flag, so flipping the flag changes the hash and affects hashed
 * collections that hold the arena.
 */
package com.norsavo.phoenixduels.managers.maps.arenas;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.utils.utility.LocationUtil;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.team.ArenaTeam;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import org.bukkit.Location;
import org.bukkit.util.Vector;

@ToString(exclude = {"battleRegion", "freeForAllLocations", "universalRegion", "spectatorLocation"})
public class PhysicalArena implements Cloneable {
    @Getter
    private Map parent;
    @Getter
    private VirtualArena instance;

    @Getter
    @Setter
    private Region universalRegion;
    @Getter
    @Setter
    private Region battleRegion;
    private List<Location> freeForAllLocations = new ArrayList<>();
    @Getter
    @Setter
    private Location spectatorLocation;

    @Getter
    private List<ArenaTeam> teams = new ArrayList<>();

    // Part of equals and hashCode, so changing it while the arena sits in a hash set or map makes
    // that entry unreachable by lookup.
    @Setter
    @Getter
    private boolean invalidated;

    public PhysicalArena(@NonNull Map parent, @NonNull VirtualArena instance) {
        this(parent, instance, true);
    }

    public PhysicalArena(@NonNull Map parent, @NonNull VirtualArena instance, boolean initialize) {
        this.parent = parent;
        this.instance = instance;

        // Without initialization, or when the anchor world is not loaded, the object holds only
        // its parent and anchor and works as a lookup key.
        if (!initialize || instance.getReference().getWorld() == null) {
            return;
        }

        MapTemplate template = parent.getTemplate();
        Validate.isTrue(template != null, "Arena Template is null");

        if (template.getUniversalRegion() != null) {
            this.universalRegion = new Region(
                    toAbsolute(template.getUniversalRegion().getMinimumPosition()),
                    toAbsolute(template.getUniversalRegion().getMaximumPosition())
            );
        }

        if (template.getBattleRegion() != null) {
            this.battleRegion = new Region(
                    toAbsolute(template.getBattleRegion().getMinimumPosition()),
                    toAbsolute(template.getBattleRegion().getMaximumPosition())
            );
        }

        this.freeForAllLocations = template.getFreeForAllPositions()
                .stream()
                .map(this::toAbsolute)
                .collect(Collectors.toList());
        this.spectatorLocation = toAbsolute(template.getSpectatorLocation());

        // Team i gets colour i from the map's colour list, or UNDEFINED when the list is shorter
        // than the team list.
        for (int i = 0; i < template.getTeams().size(); i++) {
            teams.add(new ArenaTeam(
                    getTeamColor(i),
                    template.getTeams().get(i).getPositions().stream()
                            .map(this::toAbsolute).collect(Collectors.toList())));
        }
    }

    public List<Location> getFreeForAllLocations() {
        // Null entries come from template positions that were null, which toAbsolute maps to null;
        // they are pruned in place before the list is returned.
        this.freeForAllLocations.removeIf(Objects::isNull);
        return freeForAllLocations;
    }

    // Recomputed on each call from the template's named offsets, so the result reflects the
    // current template and anchor.
    public java.util.Map<String, Location> getExtras() {
        MapTemplate template = parent.getTemplate();
        java.util.Map<String, Location> extras = new HashMap<>();
        for (java.util.Map.Entry<String, Vector> entry : template.getExtras().entrySet()) {
            extras.put(entry.getKey(), toAbsolute(entry.getValue()));
        }
        return extras;
    }

    // Each failed check raises the exception from Validate.isTrue, so the first invalid world or
    // misplaced team spawn stops validation.
    public void validate() throws IllegalArgumentException {
        Validate.isTrue(instance.getReference().getWorld() != null,
                "Arena world \"" + instance.getReference().getWorldName() + "\" is invalid, are you sure it exist?"
        );

        if (universalRegion != null) {
            Validate.isTrue(universalRegion.getWorld() != null,
                    "Battle Region world is invalid, are you sure it exist?"
            );
        }

        if (battleRegion != null) {
            Validate.isTrue(battleRegion.getWorld() != null,
                    "Battle Region world is invalid, are you sure it exist?"
            );
        }

        if (!teams.isEmpty()) {
            for (ArenaTeam team : teams) {
                for (Location spawnLocation : team.getSpawnLocations()) {
                    Validate.isTrue(spawnLocation.getWorld() != null,
                            "One of the team Location world is invalid, are you sure it exist?"
                    );

                    if (battleRegion != null) {
                        Validate.isTrue(battleRegion.intersects(spawnLocation),
                                "One of the team spawn locations is outside the Battle Region."
                        );
                    }
                }
            }
        }

        for (Location ffaLocation : getFreeForAllLocations()) {
            Validate.isTrue(ffaLocation.getWorld() != null,
                    "One of the FFA Location worlds is invalid, are you sure it exist?"
            );
        }

        if (spectatorLocation != null) {
            Validate.isTrue(spectatorLocation.getWorld() != null,
                    "The Spectator Location world is invalid, are you sure it exist?"
            );
        }
    }

    // Picks the first source available, in this order: universal region centre, battle region
    // centre, the centre of all team spawns, the centre of free-for-all spots, then the spectator
    // point; throws if none is set.
    public Location getPositionReference() {
        if (universalRegion != null) return universalRegion.getCenterPosition().toLocation(universalRegion.getWorld());

        if (battleRegion != null) return battleRegion.getCenterPosition().toLocation(battleRegion.getWorld());

        if (!teams.isEmpty())
            return LocationUtil.center(teams.stream()
                    .flatMap(t -> t.getSpawnLocations().stream())
                    .collect(Collectors.toList()));

        if (!getFreeForAllLocations().isEmpty()) return LocationUtil.center(getFreeForAllLocations());

        if (spectatorLocation != null) return spectatorLocation;

        throw new IllegalStateException("No position reference available, everything null");
    }

    public PhoenixDuels getPlugin() {
        return parent.getPlugin();
    }

    public boolean isEnabled() {
        return parent.isEnabled();
    }

    public String getIdentifier() {
        return parent.getIdentifier();
    }

    public String getDisplayName() {
        return parent.getDisplayName();
    }

    public List<String> getAllowedModeIds() {
        return parent.getAllowedModeIds();
    }

    public boolean isRegenerationEnabled() {
        return parent.isRegenerationEnabled();
    }

    public Region getRegenerationRegion() {
        // Prefers the battle region and falls back to the universal region, which may also be
        // null.
        return this.battleRegion != null ? this.battleRegion : this.universalRegion;
    }

    public boolean isTeleportToLobby() {
        return parent.isTeleportToLobby();
    }

    public TeamColor getTeamColor(int index) {
        return index < parent.getTeamColors().size() ? parent.getTeamColors().get(index) : TeamColor.UNDEFINED;
    }

    public ArenaTeam getTeamByColor(TeamColor color) {
        Optional<ArenaTeam> optional = teams.stream()
                .filter(t -> t.getColor().equals(color))
                .findFirst();
        if (!optional.isPresent()) throw new NoSuchElementException("No team with that color");


        return optional.get();
    }

    public String getTeamPrefix(TeamColor color) {
        // Fills the configured nametag pattern, replacing %color% with the team's chat colour code
        // and %team% with its first letter.
        String rawDisplayName = Duels.getConfiguration().getMatchCustomNametagsPrefix();
        return rawDisplayName.replace("%color%", color.getChatColor().toString())
                .replace("%team%", color.getFirstLetter());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PhysicalArena that = (PhysicalArena) o;
        return Objects.equals(parent, that.parent) && Objects.equals(instance, that.instance) && Objects.equals(invalidated, that.invalidated);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parent, instance, invalidated);
    }

    @Override
    public PhysicalArena clone() {
        // Builds the copy through the initializing constructor, so regions and spawns are
        // recomputed from the template rather than copied from this object.
        PhysicalArena clone = new PhysicalArena(parent, instance.clone());
        clone.setInvalidated(this.invalidated);
        return clone;
    }

    private Location toAbsolute(MapTemplate.DirectionalVector position) {
        if (position == null) return null;

        // Adds the template offset to the anchor and copies yaw and pitch so spawns keep their
        // facing.
        Location absolute = instance.getReference().toLocation().add(position.getX(), position.getY(), position.getZ());
        absolute.setYaw(position.getYaw());
        absolute.setPitch(position.getPitch());

        return absolute;
    }

    private Location toAbsolute(Vector position) {
        if (position == null) return null;

        return instance.getReference().toLocation().add(position.getX(), position.getY(), position.getZ());
    }
}
