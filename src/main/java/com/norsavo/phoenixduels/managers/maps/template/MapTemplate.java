/*
 * Describes a map template as config-backed regions, free-for-all positions, a spectator position,
 * per-team positions and named extra vectors. Several getters repair data lazily and write the
 * result back into the fields. A lone legacy ffa position is moved into the list, a missing battle
 * region is filled from a copy of the universal region, and the team list is padded. Reading these
 * getters therefore changes the object's stored state.
 */
package com.norsavo.phoenixduels.managers.maps.template;

import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class MapTemplate {
    @Setter
    @Getter
    @ConfigField
    private TemplateRegion universalRegion;
    @Setter
    @ConfigField
    private TemplateRegion battleRegion;
    @Setter
    @ConfigField(path = "ffa-positions")
    private List<DirectionalVector> freeForAllPositions = new ArrayList<>();
    @Setter
    @Getter
    @ConfigField(path = "ffa-position")
    private DirectionalVector legacyFreeForAllPosition;
    @Setter
    @Getter
    @ConfigField(path = "spectator-position")
    private DirectionalVector spectatorLocation;
    @Setter
    @ConfigField
    private List<TemplateTeam> teams = new ArrayList<>();
    @Setter
    @Getter
    @ConfigField
    private Map<String, Vector> extras;

    /**
     * Two teams are seeded here, and getTeams later pads the list to four.
     */
    public MapTemplate() {
        teams.add(new TemplateTeam());
        teams.add(new TemplateTeam());
        this.extras = new HashMap<>();
    }

    public List<DirectionalVector> getFreeForAllPositions() {
        // Migration happens only when the list is empty. Clearing the legacy field keeps it from
        // being added again. Example: an empty list with legacy (1, 64, 1) becomes a one-entry
        // list, and the legacy field becomes null.
        if(freeForAllPositions.isEmpty() && legacyFreeForAllPosition != null) {
            freeForAllPositions.add(legacyFreeForAllPosition);
            this.legacyFreeForAllPosition = null;
        }

        return freeForAllPositions;
    }

    public TemplateRegion getBattleRegion() {
        if(battleRegion == null && universalRegion != null) {
            // Cloning both vectors keeps the two regions from sharing mutable Vector instances.
            // The universal region's minimum and maximum must be non-null here.
            this.battleRegion = new TemplateRegion(universalRegion.getMinimumPosition().clone(), universalRegion.getMaximumPosition().clone());
        }

        return battleRegion;
    }

    public List<TemplateTeam> getTeams() {
        // This pads but never trims. A config with two teams gains two empty ones, and one with
        // five keeps all five.
        while(teams.size() < 4) {
            teams.add(new TemplateTeam());
        }

        return teams;
    }

    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class TemplateTeam {
        @ConfigField
        private List<DirectionalVector> positions = new ArrayList<>();
    }

    @AllArgsConstructor
    @Getter
    @NoArgsConstructor
    public static class DirectionalVector {
        @ConfigField
        private double x;
        @ConfigField
        private double y;
        @ConfigField
        private double z;
        @ConfigField
        private float yaw;
        @ConfigField
        private float pitch;

        /**
         * A null location gives null. The world is dropped, and only coordinates, yaw and pitch
         * are kept.
         */
        public static DirectionalVector from(Location location) {
            if (location == null) return null;
            return new DirectionalVector(
                    location.getX(),
                    location.getY(),
                    location.getZ(),
                    location.getYaw(),
                    location.getPitch()
            );
        }
    }
}
