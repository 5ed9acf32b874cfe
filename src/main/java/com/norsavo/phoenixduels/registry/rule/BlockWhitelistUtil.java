/*
 * Decides whether a block material appears in a whitelist of names, where each entry is either an
 * exact material name or a pattern using * wildcards, both compared without regard to case.
 */
package com.norsavo.phoenixduels.registry.rule;

import java.util.List;

import org.bukkit.Material;

public final class BlockWhitelistUtil {
    private BlockWhitelistUtil() {
    }

    public static boolean isWhitelisted(Material material, List<String> whitelist) {
        return isWhitelisted(material.name(), whitelist);
    }

    private static boolean isWhitelisted(String materialName, List<String> whitelist) {
        // A null or empty whitelist matches nothing.
        if (whitelist == null || whitelist.isEmpty()) {
            return false;
        }

        for (String whitelisted : whitelist) {
            if (whitelisted == null || whitelisted.isEmpty()) {
                continue;
            }

            if (whitelisted.equalsIgnoreCase(materialName)) {
                return true;
            }

            if (whitelisted.contains("*")) {
                // Only * is translated, so any other regex characters in an entry keep their regex
                // meaning; for example "*_WOOL" becomes ".*_WOOL" and matches RED_WOOL.
                String pattern = whitelisted.replace("*", ".*");
                if (materialName.matches("(?i)" + pattern)) {
                    return true;
                }
            }
        }

        return false;
    }
}
