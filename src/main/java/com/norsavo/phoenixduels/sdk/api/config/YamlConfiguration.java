/*
 * Parses YAML text into the in-memory section tree and writes the tree back out. Both directions
 * use a Yaml instance built anew on each call, with block style and a two-space indent. Loading
 * runs reader, then SnakeYAML objects, then fill. Saving runs toMap, then dump, then the file, in
 * UTF-8.
 */
package com.norsavo.phoenixduels.sdk.api.config;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

/**
 * A YAML document as a configuration section, read and written with SnakeYAML.
 */
public class YamlConfiguration extends MemoryConfigurationSection {

    /**
     * Reads a YAML document; an empty document gives an empty configuration.
     */
    public static YamlConfiguration load(Reader reader) {
        YamlConfiguration configuration = new YamlConfiguration();
        Object root = yaml().load(reader);
        // A document whose root is a scalar or a list is refused; an empty document loads as null
        // and falls through.
        if (root instanceof Map)
            configuration.fill((Map<?, ?>) root);
        else if (root != null)
            throw new IllegalArgumentException("The YAML document is not a map of keys");
        return configuration;
    }

    public static YamlConfiguration load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return load(reader);
        }
    }

    public String saveToString() {
        // Only values pass through the tree, so any comments in a loaded file are not written
        // back.
        return yaml().dump(toMap());
    }

    /**
     * Writes the document to the file, creating its folder when missing.
     */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            writer.write(saveToString());
        }
    }

    private static Yaml yaml() {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        dumper.setAllowUnicode(true);
        LoaderOptions loader = new LoaderOptions();
        // SafeConstructor builds only standard YAML types such as maps, lists, strings and
        // numbers, not arbitrary Java classes; setAllowUnicode above writes non-ASCII text as it
        // is rather than escaped.
        return new Yaml(new SafeConstructor(loader), new Representer(dumper), dumper, loader);
    }
}
