// Stand-in for the Bukkit API's AttributeInstance: one entity's value of an attribute.
package org.bukkit.attribute;

public interface AttributeInstance {
    double getBaseValue();

    void setBaseValue(double value);

    /** The value with all modifiers applied. */
    double getValue();
}
