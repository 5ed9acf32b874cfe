package com.norsavo.phoenixduels.lib.common.utils.utility;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fills placeholders in message lines. The values come in pairs: the placeholder as written (e.g.
 * "%player%"), then its value. A collection or array value turns the line holding its placeholder
 * into one line per element.
 */
public final class PlaceholderUtil {

    private PlaceholderUtil() {
    }

    /** Replaces in the given lines and returns the result; a trailing odd value is ignored. */
    public static String[] replacePlaceholders(ServerPlugin plugin, String[] lines, Object... values) {
        List<String> result = new ArrayList<>();
        for (String line : lines) expand(line, values, 0, result);
        return result.toArray(new String[0]);
    }

    private static void expand(String line, Object[] values, int from, List<String> out) {
        // index + 1 < length makes a trailing key that has no value never get used.
        for (int index = from; index + 1 < values.length; index += 2) {
            String key = String.valueOf(values[index]);
            // A null line skips every pair and is added as null.
            if (line == null || !line.contains(key)) continue;
            Object value = values[index + 1];
            // Only object arrays are expanded; a primitive array is replaced by its String.valueOf
            // text.
            if (value instanceof Object[]) value = java.util.Arrays.asList((Object[]) value);
            if (value instanceof Collection) {
                for (Object element : (Collection<?>) value) {
                    // Recursion continues with the pairs after this one, so collections multiply
                    // lines: two placeholders with two values each give four lines.
                    expand(line.replace(key, String.valueOf(element)), values, index + 2, out);
                }
                // Each branch adds its own line, so nothing is added here; an empty collection
                // removes the line.
                return;
            }
            line = line.replace(key, String.valueOf(value));
        }
        out.add(line);
    }
}
