package com.norsavo.phoenixduels.lib.common.uicomponents.newest.editor;

import java.util.Locale;

/**
 * Names of menu layout elements as people read them.
 */
public final class LayoutElements {

    private LayoutElements() {
    }

    /**
     * A key such as "ranked_select_arena_mode" or "top-filler" as words with capitals:
     * "Ranked Select Arena Mode", "Top Filler".
     */
    public static String humanize(String key) {
        // A null or empty key gives an empty name rather than failing.
        if (key == null || key.isEmpty()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (String word : key.trim().split("[_\\-\\s]+")) {
            // A key that starts with a separator, such as "_top", splits into an empty first word,
            // which is skipped.
            if (word.isEmpty()) {
                continue;
            }
            if (result.length() > 0) {
                result.append(' ');
            }
            // Locale.ROOT keeps the casing the same whatever the server's default locale is.
            result.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return result.toString();
    }
}
