/*
 * Loads one locale's translations from a YAML resource bundled with an addon, and keeps a copy of
 * it in the plugin's data folder up to date. fetchTranslations reads the bundled source and writes
 * it out when no target file exists yet. Otherwise it merges the two: for each source key, the
 * target's value wins, and keys the target lacks are written into it and saved.
 * extractRawTranslations flattens the locale's section into leaf paths mapped to string arrays,
 * and getInConfig turns single strings or lists into those arrays.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.sdk.api.config.ConfigurationSection;
import com.norsavo.phoenixduels.sdk.api.config.YamlConfiguration;
import com.norsavo.phoenixduels.sdk.api.locales.Locale;
import com.norsavo.phoenixduels.sdk.api.locales.providers.TranslationFetcher;
import com.norsavo.phoenixduels.sdk.api.plugin.addons.Addon;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class AddonTranslatableFile implements TranslationFetcher {

    private final Addon addon;
    private final Locale locale;
    private final String sourcePath;
    private final String targetPath;

    /**
     * One path serves both as the resource name inside the addon and as the file path relative to
     * the plugin's data folder.
     */
    public AddonTranslatableFile(Addon addon, Locale locale, String path) {
        this(addon, locale, path, path);
    }

    public AddonTranslatableFile(Addon addon, Locale locale, String sourcePath, String targetPath) {
        this.addon = addon;
        this.locale = locale;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    @Override
    public NavigableMap<String, String[]> fetchTranslations() throws Exception {
        YamlConfiguration source = null;

        // A missing resource leaves source null; only a warning follows, and loading continues
        // with the target file.
        try (InputStream input = addon.getResource(sourcePath)) {
            if (input != null) {
                try (InputStreamReader stream = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                    source = addon.getPlugin().getConfigurationProvider().load(stream);
                }
            }
        }

        if (source == null)
            addon.getPlugin().getLogger().warn("Translation source file \"" + sourcePath + "\" missing.");

        File targetFile = new File(addon.getPlugin().getDataFolder(), targetPath);
        // Creating the parent folders lets the save below write the file on first use.
        if (!targetFile.getParentFile().exists())
            targetFile.getParentFile().mkdirs();

        // On first use the bundled source is saved as is and its translations are returned; if
        // there is no source either, the result is an empty map.
        if (!targetFile.exists()) {
            if (source == null)
                return new TreeMap<>();

            source.save(targetFile);
            return extractRawTranslations(source);
        }

        YamlConfiguration target = addon.getPlugin().getConfigurationProvider().load(targetFile);

        // The merged result holds only keys that the source defines, so keys found only in the
        // target are left out, and a null source yields an empty map.
        NavigableMap<String, String[]> sourceTranslations = extractRawTranslations(source);
        NavigableMap<String, String[]> targetTranslations = extractRawTranslations(target);
        NavigableMap<String, String[]> translations = new TreeMap<>();

        boolean yamlUpdated = false;
        for (Map.Entry<String, String[]> entry : sourceTranslations.entrySet()) {
            String[] translation = targetTranslations.get(entry.getKey());
            if (translation != null) {
                translations.put(entry.getKey(), translation);
                continue;
            }

            addon.getPlugin().getLogger().warn("Missing value for key \"" + entry.getKey() + "\". Creating one.");
            // A one-element array is written as a plain string and a longer one as a list,
            // matching how getInConfig reads values back; for example, ["Hi"] is stored as "Hi".
            if (entry.getValue().length == 1)
                target.set(locale.getPrefix() + "." + entry.getKey(), entry.getValue()[0]);
            else
                target.set(locale.getPrefix() + "." + entry.getKey(), entry.getValue());

            translations.put(entry.getKey(), entry.getValue());
            yamlUpdated = true;
        }

        // The target file is rewritten only when at least one missing key was added.
        if (yamlUpdated)
            target.save(targetFile);

        return translations;
    }

    /**
     * Keys in the returned TreeMap are paths relative to the locale prefix, kept in sorted order.
     */
    public NavigableMap<String, String[]> extractRawTranslations(YamlConfiguration configuration) {
        NavigableMap<String, String[]> translations = new TreeMap<>();

        if (configuration == null)
            return translations;

        ConfigurationSection section = configuration.getSection(locale.getPrefix());
        if (section == null)
            return translations;

        // getKeys(true) lists a parent before its children, so the previous key is removed when
        // the current path lies under it, leaving only leaf entries; e.g. "menu" is dropped once
        // "menu.title" appears.
        for (String path : section.getKeys(true)) {
            if (!translations.isEmpty()) {
                Map.Entry<String, String[]> entry = translations.lastEntry();

                if (path.startsWith(entry.getKey() + "."))
                    translations.remove(entry.getKey());
            }

            // Section nodes are skipped, so only leaf values are stored.
            if (configuration.isSection(locale.getPrefix() + "." + path)) {
                continue;
            }

            translations.put(path, getInConfig(configuration, locale.getPrefix() + "." + path));
        }

        return translations;
    }

    /**
     * Tries to read a list first; an empty list falls back to getString, so a scalar "Hi" becomes
     * a one-element array ["Hi"].
     */
    private String[] getInConfig(YamlConfiguration configuration, String path) {
        String[] out;
        List<String> t = configuration.getStringList(path);
        if (t.isEmpty())
            out = new String[]{configuration.getString(path)};
        else
            out = t.toArray(new String[0]);

        return out;
    }


}
