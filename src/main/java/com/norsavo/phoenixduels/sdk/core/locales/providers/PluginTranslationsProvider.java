package com.norsavo.phoenixduels.sdk.core.locales.providers;

import com.norsavo.phoenixduels.sdk.api.locales.Locale;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixduels.sdk.utilities.placeholders.PlaceholderUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plug-in's texts in its current language, read from {@code translations/<locale>.yml} (see
 * {@link PluginTranslationFile}). A key turns into its lines with the placeholder/value pairs
 * replaced and the colour codes translated; an unknown key gives the key itself, with one warning.
 */
public class PluginTranslationsProvider {
    private final ServerPlugin plugin;
    /**
     * A concurrent set, so add() picks the single warning even when calls overlap.
     */
    private final Set<String> warnedKeys = ConcurrentHashMap.newKeySet();
    private volatile Locale locale;
    /**
     * Starts empty, so every key misses until changeTranslation runs.
     */
    private volatile NavigableMap<String, String[]> translations = Collections.unmodifiableNavigableMap(new TreeMap<>());

    public PluginTranslationsProvider(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    public ServerPlugin getPlugin() {
        return plugin;
    }

    /**
     * The current language; null until changeTranslation has run.
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Whether the plug-in ships, or its data folder holds, a translation file for the locale.
     */
    public boolean hasTranslation(Locale locale) {
        try {
            return new PluginTranslationFile(plugin, locale).exists();
        } catch (IOException ex) {
            // A failed check counts as no translation.
            return false;
        }
    }

    /**
     * Reads the locale's translation file (copying it to the data folder on first use) and makes
     * it the current language. On failure the current language stays.
     */
    public void changeTranslation(Locale locale) throws Exception {
        // Read fully before any field changes, so a failure leaves the old language in place.
        NavigableMap<String, String[]> read = new PluginTranslationFile(plugin, locale).fetchTranslations();
        this.translations = Collections.unmodifiableNavigableMap(read);
        // Translations are swapped before the locale, so a reader may briefly pair the new texts
        // with the old locale.
        this.locale = locale;
        // Cleared so missing keys warn again in the new language.
        this.warnedKeys.clear();
    }

    public boolean hasKey(String key) {
        return translations.containsKey(key);
    }

    /**
     * The lines of the text: a literal's lines, or the key's translation with its placeholders
     * replaced; colour codes translated, then the text's post-processor applied to each line.
     */
    public String[] translate(Translatable translatable) {
        String[] lines;
        if (translatable.isLiteral()) {
            lines = PlaceholderUtil.replacePlaceholdersAndColors(plugin, translatable.getLines());
        } else {
            String[] raw = translations.get(translatable.getKey());
            if (raw == null) {
                // add() is true only on a key's first miss, giving one warning per key per
                // language.
                if (warnedKeys.add(translatable.getKey()))
                    plugin.getLogger().warn("No translation for \"" + translatable.getKey() + "\""
                            + (locale == null ? "" : " in " + locale.getPrefix()) + ".");
                // The key itself becomes the single line and still goes through placeholder
                // replacement.
                raw = new String[]{translatable.getKey()};
            }
            lines = PlaceholderUtil.replacePlaceholdersAndColors(plugin, raw, translatable.getValues());
        }
        // The post-processor sees each line after the colour codes are translated.
        for (int i = 0; i < lines.length; i++)
            lines[i] = translatable.postProcess(lines[i]);
        return lines;
    }

    public String[] translate(String key, Object... values) {
        return translate(Translatable.key(key, values));
    }
}
