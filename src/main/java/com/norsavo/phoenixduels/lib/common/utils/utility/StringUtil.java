package com.norsavo.phoenixduels.lib.common.utils.utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * A constant or id as words: DIAMOND_SWORD gives "Diamond Sword", "arena_mode" gives "Arena
     * Mode". An enum is read by its constant name, anything else by toString().
     */
    public static String humanize(Object value) {
        // name() rather than toString(), so that an enum that overrides toString() still reads by
        // its constant.
        String raw = value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value);
        StringBuilder builder = new StringBuilder();
        // Dashes count as underscores, so "arena-mode" also gives "Arena Mode".
        for (String word : raw.replace('-', '_').split("_")) {
            // Doubled or edge underscores leave empty pieces, which are skipped: "_a__b_" gives "A
            // B".
            if (word.isEmpty()) continue;
            if (builder.length() > 0) builder.append(' ');
            // The word is lowercased first, so "DIAMOND" gives "Diamond".
            builder.append(capitalize(word.toLowerCase(Locale.ROOT)));
        }
        return builder.toString();
    }

    /** The first letter in upper case, the rest as it is. */
    public static String capitalize(String text) {
        // null and "" are returned as they are.
        if (text == null || text.isEmpty()) return text;
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** "playerName" gives "player_name". */
    public static String camelCaseToUnder(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isUpperCase(c)) {
                // A leading capital gets no underscore: "PlayerName" gives "player_name". Each
                // capital in a run gets its own: "getUUID" gives "get_u_u_i_d".
                if (builder.length() > 0) builder.append('_');
                builder.append(Character.toLowerCase(c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Wraps the text at spaces into lines of at most the given length (a longer word keeps a
     * line of its own). Blank text gives no lines.
     */
    public static List<String> divideString(String text, int maxLength) {
        List<String> lines = new ArrayList<>();
        // null gives an empty list, not null.
        if (text == null) return lines;
        StringBuilder line = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            // Blank text splits to one "" piece, which is skipped here.
            if (word.isEmpty()) continue;
            // The + 1 counts the joining space: with maxLength 10, "hello world" needs 11 and
            // wraps. A word longer than the limit starts an empty line and is added whole.
            if (line.length() > 0 && line.length() + 1 + word.length() > maxLength) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        if (line.length() > 0) lines.add(line.toString());
        return lines;
    }
}
