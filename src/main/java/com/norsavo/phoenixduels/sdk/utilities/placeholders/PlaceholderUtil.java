package com.norsavo.phoenixduels.sdk.utilities.placeholders;

import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixduels.sdk.utilities.Colors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Replaces placeholders in texts. Values come in pairs: the placeholder as it appears in the text
 * (such as "%player%"), then its value. A value that is a {@link Translatable} is replaced by the
 * first line of its translation in the plug-in's current language; a collection value makes its
 * line one line per element; any other value is replaced by its text.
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
        // Changes the caller's array. Collection values are not expanded here; they are written as
        // their text, such as "[a, b]".
        for (int i = 0; i < lines.length; i++)
            lines[i] = replace(plugin, lines[i], values);
        return lines;
    }

    /**
     * A new array with the placeholders replaced and the colour codes translated.
     */
    public static String[] replacePlaceholdersAndColors(ServerPlugin plugin, String[] lines, Object... values) {
        List<String> out = new ArrayList<>(lines.length);
        for (String line : lines)
            for (String expanded : expand(line, values))
                out.add(Colors.replaceColorCodes(replace(plugin, expanded, values)));
        return out.toArray(new String[0]);
    }

    /**
     * A line holding the placeholder of a collection value becomes one line per element.
     */
    private static List<String> expand(String line, Object[] values) {
        // An odd trailing value is ignored here; replace then throws for it.
        if (line != null && values != null) {
            for (int i = 0; i + 1 < values.length; i += 2) {
                // Only the first collection placeholder found in the line is expanded. An empty
                // collection removes the line entirely.
                if (!(values[i + 1] instanceof Collection) || !line.contains(String.valueOf(values[i])))
                    continue;
                List<String> lines = new ArrayList<>();
                for (Object element : (Collection<?>) values[i + 1])
                    lines.add(line.replace(String.valueOf(values[i]), String.valueOf(element)));
                return lines;
            }
        }
        return Collections.singletonList(line);
    }

    /**
     * A new, modifiable list with the placeholders replaced and the colour codes translated; a
     * line holding the placeholder of a collection value becomes one line per element.
     */
    public static List<String> replacePlaceholdersAndColors(ServerPlugin plugin, List<String> lines, Object... values) {
        // Goes through the array version, so the caller's list is not changed.
        return new ArrayList<>(Arrays.asList(replacePlaceholdersAndColors(plugin, lines.toArray(new String[0]), values)));
    }

    private static String replace(ServerPlugin plugin, String line, Object[] values) {
        // The pair check runs only for a non-null line with values, so empty lines or null values
        // never throw.
        if (values == null || values.length == 0 || line == null)
            return line;
        if (values.length % 2 != 0)
            throw new IllegalArgumentException("Placeholder values must come in pairs, got " + values.length);
        // Pairs apply in order, so a value holding a later placeholder is replaced too: with
        // ("%a%", "%b%", "%b%", "x"), "%a%" ends as "x".
        for (int i = 0; i < values.length; i += 2) {
            String placeholder = String.valueOf(values[i]);
            // Skipping absent placeholders also avoids translating values the line does not use.
            if (!line.contains(placeholder))
                continue;
            line = line.replace(placeholder, text(plugin, values[i + 1]));
        }
        return line;
    }

    private static String text(ServerPlugin plugin, Object value) {
        if (value instanceof Translatable) {
            String[] translated = plugin.getTranslationsProvider().translate((Translatable) value);
            // Only the first translated line is used; an empty translation gives "".
            return translated.length == 0 ? "" : translated[0];
        }
        return String.valueOf(value);
    }
}
