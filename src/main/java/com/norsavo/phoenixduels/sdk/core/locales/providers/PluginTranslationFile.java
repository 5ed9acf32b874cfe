/*
 * Loads one locale's translations by merging the file shipped in the plug-in jar with the editable
 * copy in the data folder. fetchTranslations reads the shipped bytes once. It writes them out as
 * the copy when none exists, then parses both files. extract flattens each into dotted key to
 * lines. Shipped keys that the copy lacks are then added to the copy, which is saved.
 * PluginTranslationsProvider calls exists to check for a locale without reading it.
 */
package com.norsavo.phoenixduels.sdk.core.locales.providers;

import com.norsavo.phoenixduels.sdk.api.config.ConfigurationSection;
import com.norsavo.phoenixduels.sdk.api.config.YamlConfiguration;
import com.norsavo.phoenixduels.sdk.api.locales.Locale;
import com.norsavo.phoenixduels.sdk.api.locales.providers.TranslationFetcher;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * One locale's translation file: {@code translations/<prefix>.yml}, shipped in the plug-in jar and
 * copied to the data folder, where it may be edited. The keys sit under a root section named after
 * the locale prefix (such as "en_US"), or at the root of a file that has no such section. The copy
 * in the data folder wins; keys that only the shipped file has are added to the copy and saved.
 */
class PluginTranslationFile implements TranslationFetcher {
    static final String FOLDER = "translations";

    private final ServerPlugin plugin;
    private final Locale locale;

    PluginTranslationFile(ServerPlugin plugin, Locale locale) {
        this.plugin = plugin;
        this.locale = locale;
    }

    String resourcePath() {
        return FOLDER + "/" + locale.getPrefix() + ".yml";
    }

    File targetFile() {
        return new File(plugin.getDataFolder(), FOLDER + File.separator + locale.getPrefix() + ".yml");
    }

    /**
     * Resolved through the class loader of the platform plug-in object, so the path is relative to
     * the jar root, with no leading slash.
     */
    InputStream openResource() {
        return plugin.getOriginal().getClass().getClassLoader().getResourceAsStream(resourcePath());
    }

    /**
     * A copy in the data folder is enough; otherwise the shipped resource is opened only to test
     * for it and is closed again.
     */
    boolean exists() throws IOException {
        if (targetFile().isFile())
            return true;
        try (InputStream input = openResource()) {
            return input != null;
        }
    }

    @Override
    public NavigableMap<String, String[]> fetchTranslations() throws Exception {
        File target = targetFile();
        YamlConfiguration source = null;
        try (InputStream input = openResource()) {
            if (input != null) {
                // The bytes are read once and serve both the first copy and the parse, so the
                // resource is opened only once.
                byte[] bytes = input.readAllBytes();
                if (!target.exists()) {
                    // First use: the shipped file is copied as it is, comments included.
                    target.getParentFile().mkdirs();
                    Files.write(target.toPath(), bytes);
                }
                try (Reader reader = new InputStreamReader(new java.io.ByteArrayInputStream(bytes), StandardCharsets.UTF_8)) {
                    source = YamlConfiguration.load(reader);
                }
            }
        }
        // When only the shipped file exists, the copy has just been written, so this throws only
        // when both files are missing.
        if (!target.exists()) {
            if (source == null)
                throw new IOException("No translation file " + resourcePath() + " in the plug-in or its data folder");
        }

        YamlConfiguration edited = target.exists() ? YamlConfiguration.load(target) : source;
        NavigableMap<String, String[]> translations = extract(edited);
        // With no shipped file there is nothing to merge, and the copy is returned as read.
        if (source == null || edited == source)
            return translations;

        // New keys go under the locale root only when the copy has one: a copy rooted at en_US
        // gets "en_US.menu.title", a flat copy gets "menu.title".
        String rootOfEdited = edited.isSection(locale.getPrefix()) ? locale.getPrefix() + "." : "";
        boolean added = false;
        for (Map.Entry<String, String[]> entry : extract(source).entrySet()) {
            if (translations.containsKey(entry.getKey()))
                continue;
            String[] lines = entry.getValue();
            // A single line is stored as a plain string and several as an array, which set writes
            // as a YAML list, so the copy keeps the shipped shape.
            edited.set(rootOfEdited + entry.getKey(), lines.length == 1 ? lines[0] : lines);
            translations.put(entry.getKey(), lines);
            added = true;
        }
        // The copy is saved only when a key was added, so an up-to-date copy is not rewritten;
        // saving it drops its comments.
        if (added) {
            plugin.getLogger().warn("Added the missing keys of " + resourcePath() + " to the copy in the data folder.");
            edited.save(target);
        }
        return translations;
    }

    private NavigableMap<String, String[]> extract(YamlConfiguration configuration) {
        // The TreeMap keeps keys sorted, as the NavigableMap result requires.
        NavigableMap<String, String[]> translations = new TreeMap<>();
        // Keys are taken relative to the prefix section when one exists, so "en_US.menu.title" is
        // stored as "menu.title".
        ConfigurationSection root = configuration.isSection(locale.getPrefix()) ? configuration.getSection(locale.getPrefix()) : configuration;
        for (String path : root.getKeys(true)) {
            // Only leaves are kept, because getKeys(true) also lists the sections that lead to
            // them.
            if (root.isSection(path))
                continue;
            // A list becomes its items as text, with nulls dropped; any other non-null value
            // becomes one line, so 3 gives {"3"}; a null value is left out.
            List<String> list = root.getStringList(path);
            Object value = root.get(path);
            if (value instanceof List)
                translations.put(path, list.toArray(new String[0]));
            else if (value != null)
                translations.put(path, new String[]{String.valueOf(value)});
        }
        return translations;
    }
}
