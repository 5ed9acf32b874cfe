// Stand-in for the Bukkit API's Attribute: a property of a living entity with a base value (1.21.1 names).
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH
}
