/*
 * An axis-aligned box between two vectors. Sizes use absolute differences, so swapping minimum and
 * maximum gives the same results. The radius is half the box diagonal.
 */
package com.norsavo.phoenixduels.managers.maps.template;

import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.bukkit.util.Vector;

@AllArgsConstructor
@NoArgsConstructor
public class TemplateRegion {
    @Getter
    @ConfigField(path = "minimum")
    private Vector minimumPosition;
    @Getter
    @ConfigField(path = "maximum")
    private Vector maximumPosition;

    public double getX() {
        return Math.abs(maximumPosition.getX() - minimumPosition.getX());
    }

    public double getZ() {
        return Math.abs(maximumPosition.getZ() - minimumPosition.getZ());
    }

    public double getY() {
        return Math.abs(maximumPosition.getY() - minimumPosition.getY());
    }

    /**
     * Example: sizes 10, 4, 10 give halves 5, 2, 5, so the radius is sqrt(25+4+25) = sqrt(54),
     * about 7.35. Both positions must be non-null.
     */
    public double getRadius() {
        double x = this.getX() / 2;
        double y = this.getY() / 2;
        double z = this.getZ() / 2;

        return Math.sqrt(x * x + y * y + z * z);
    }
}
