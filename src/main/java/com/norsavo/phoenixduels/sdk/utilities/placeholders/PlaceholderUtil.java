package com.norsavo.phoenixduels.sdk.utilities.placeholders;

import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixduels.sdk.utilities.Colors;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces placeholders in texts. Values come in pairs: the placeholder as it appears in the text
 * (such as "%player%"), then its value. A value that is a {@link Translatable} is replaced by the
 * first line of its translation in the plug-in's current language; any other value by its text.
 */
public final class PlaceholderUtil {

    private PlaceholderUtil() {
    }

    /**
     * Replaces the placeholders in each line of the array itself, and returns that array.
     *
     * @throws IllegalArgumentException when the values do not come in pairs
     */
    public static String[] replacePlaceholders(ServerPlugin plugin, String[] lines, Object... values) {
        for (int i = 0; i < lines.length; i++)
            lines[i] = replace(plugin, lines[i], values);
        return lines;
    }

    /**
     * A new array with the placeholders replaced and the colour codes translated.
     */
    public static String[] replacePlaceholdersAndColors(ServerPlugin plugin, String[] lines, Object... values) {
        String[] out = new String[lines.length];
        for (int i = 0; i < lines.length; i++)
            out[i] = Colors.replaceColorCodes(replace(plugin, lines[i], values));
        return out;
    }

    /**
     * A new, modifiable list with the placeholders replaced and the colour codes translated.
     */
    public static List<String> replacePlaceholdersAndColors(ServerPlugin plugin, List<String> lines, Object... values) {
        List<String> out = new ArrayList<>(lines.size());
        for (String line : lines)
            out.add(Colors.replaceColorCodes(replace(plugin, line, values)));
        return out;
    }

    private static String replace(ServerPlugin plugin, String line, Object[] values) {
        if (values == null || values.length == 0 || line == null)
            return line;
        if (values.length % 2 != 0)
            throw new IllegalArgumentException("Placeholder values must come in pairs, got " + values.length);
        for (int i = 0; i < values.length; i += 2) {
            String placeholder = String.valueOf(values[i]);
            if (!line.contains(placeholder))
                continue;
            line = line.replace(placeholder, text(plugin, values[i + 1]));
        }
        return line;
    }

    private static String text(ServerPlugin plugin, Object value) {
        if (value instanceof Translatable) {
            String[] translated = plugin.getTranslationsProvider().translate((Translatable) value);
            return translated.length == 0 ? "" : translated[0];
        }
        return String.valueOf(value);
    }
}
