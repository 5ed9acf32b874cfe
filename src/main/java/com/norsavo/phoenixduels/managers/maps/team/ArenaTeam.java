/*
 * Holds one arena team's color and its spawn locations, both config-backed. Reading the spawns
 * prunes null entries from the stored list, and a clone gets its own list of cloned locations.
 */
package com.norsavo.phoenixduels.managers.maps.team;

import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.bukkit.ChatColor;
import org.bukkit.Location;

@NoArgsConstructor
@ToString
public class ArenaTeam implements Cloneable {
    @Getter
    @Setter
    @ConfigField
    private TeamColor color = TeamColor.UNDEFINED;
    @ConfigField
    private List<Location> spawnLocations = new ArrayList<>();

    /**
     * The given list is stored as is, so later changes the caller makes to it show through this
     * team.
     */
    public ArenaTeam(TeamColor color, List<Location> spawnLocations) {
        this.color = color;
        this.spawnLocations = spawnLocations;
    }

    public List<Location> getSpawnLocations() {
        // Nulls are removed from the stored list itself on every call, and that same mutable list
        // is returned.
        spawnLocations.removeIf(Objects::isNull);

        return spawnLocations;
    }

    public String getName() {
        return color.getName();
    }

    public ChatColor getChatColor() {
        return color.getChatColor();
    }

    @Override
    public ArenaTeam clone() {
        // Going through getSpawnLocations prunes nulls first, so Location::clone never sees a null
        // entry. The color value is passed on unchanged.
        return new ArenaTeam(color, getSpawnLocations().stream().map(Location::clone).collect(Collectors.toList()));
    }
}
