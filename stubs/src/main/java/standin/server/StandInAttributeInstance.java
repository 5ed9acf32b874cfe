// Part of the stand-in server: an entity's value of one attribute (no modifiers).
package standin.server;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public class StandInAttributeInstance implements AttributeInstance {
    private double baseValue;

    public StandInAttributeInstance(Attribute attribute, double baseValue) {
        this.baseValue = baseValue;
    }

    @Override
    public double getBaseValue() {
        return baseValue;
    }

    @Override
    public void setBaseValue(double value) {
        this.baseValue = value;
    }

    @Override
    public double getValue() {
        // Bukkit applies modifiers here; this stub doesn't.
        return baseValue;
    }
}
