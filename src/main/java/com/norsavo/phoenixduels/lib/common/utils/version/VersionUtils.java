package com.norsavo.phoenixduels.lib.common.utils.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/**
 * What the running server is: its NMS version string and whether it is Paper.
 */
public final class VersionUtils {
    /** The start of getBukkitVersion(), e.g. "1.21.1" of "1.21.1-R0.1-SNAPSHOT". */
    private static final Pattern GAME_VERSION = Pattern.compile("^(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

    /** Each game release to the NMS revision the server of that release reports. */
    private static final String[][] REVISIONS = {
            {"1.20.5", "v1_20_R4"}, {"1.20.6", "v1_20_R4"},
            {"1.21", "v1_21_R1"}, {"1.21.1", "v1_21_R1"},
            {"1.21.2", "v1_21_R2"}, {"1.21.3", "v1_21_R2"},
            {"1.21.4", "v1_21_R3"},
            {"1.21.5", "v1_21_R4"},
            {"1.21.6", "v1_21_R5"}, {"1.21.7", "v1_21_R5"}, {"1.21.8", "v1_21_R5"},
            {"1.21.9", "v1_21_R6"}, {"1.21.10", "v1_21_R6"},
            {"1.21.11", "v1_21_R7"},
    };

    private VersionUtils() {
    }

    /**
     * The running server's NMS version string, e.g. "v1_21_R1" on 1.21.1: taken from the
     * CraftBukkit package name when it carries one, otherwise from the game version. A game
     * version that is not known gives "v" plus the version with underscores (e.g. "v1_22"),
     * which names no supported version.
     */
    public static String extractNMSVersion() {
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        String last = packageName.substring(packageName.lastIndexOf('.') + 1);
        // The package suffix is used only when it has the v1_20_R3 form; otherwise the revision
        // comes from the game version.
        if (last.matches("v\\d+_\\d+_R\\d+")) return last;

        Matcher matcher = GAME_VERSION.matcher(Bukkit.getBukkitVersion());
        // "unknown" when getBukkitVersion does not start with a major.minor pair.
        if (!matcher.find()) return "unknown";
        // group() is the whole match, so a release without a patch reads "1.21", which is why that
        // release has its own row.
        String release = matcher.group();
        // Matching is exact, so each release needs its own row.
        for (String[] revision : REVISIONS) {
            if (revision[0].equals(release)) return revision[1];
        }
        // Releases after 1.21 are numbered by year and drop (26.1, 26.2, ...): one revision each.
        if (Integer.parseInt(matcher.group(1)) >= 26) return "v" + matcher.group(1) + "_R" + matcher.group(2);
        // "26.1" gives "v26_R1" above, while an unlisted 1.x release such as "1.22.1" gives
        // "v1_22_1" here.
        return "v" + release.replace('.', '_');
    }

    /** Whether the server is Paper (or a fork of it), known by a class only Paper has. */
    public static boolean isPaperServer() {
        try {
            // The class is looked up by name, so the plug-in needs no Paper classes to load on
            // other servers.
            Class.forName("io.papermc.paper.configuration.Configuration");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
