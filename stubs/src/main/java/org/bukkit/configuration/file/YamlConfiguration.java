// Stand-in for the Bukkit API's YamlConfiguration: a FileConfiguration in YAML, read and written with SnakeYAML (ConfigurationSerializable objects under "==").
package org.bukkit.configuration.file;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(Integer.MAX_VALUE);
        // Default LoaderOptions keep SnakeYAML's limits on aliases and document size, which Bukkit
        // raises to the maximum, so large or alias-heavy files can fail to load here.
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options);
    }

    @Override
    public String saveToString() {
        // The header set through options() is never written here, unlike Bukkit, which puts it at
        // the top of the saved text.
        Map<String, Object> values = toPlain(this);
        return values.isEmpty() ? "" : yaml().dump(values);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = yaml().load(contents);
        } catch (RuntimeException ex) {
            throw new InvalidConfigurationException(ex.getMessage(), ex);
        }
        map.clear();
        if (loaded == null) return;
        if (!(loaded instanceof Map)) throw new InvalidConfigurationException("Top level is not a map", null);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) loaded).entrySet()) set(String.valueOf(entry.getKey()), revive(entry.getValue()));
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        // Bukkit logs read and parse failures at severe level, but here every failure, including a
        // missing file, passes silently.
        try {
            configuration.load(file);
        } catch (Exception ignored) {
            // As in Bukkit, an unreadable file gives an empty configuration.
        }
        return configuration;
    }

    private static Map<String, Object> toPlain(ConfigurationSection section) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) values.put(key, plain(section.get(key)));
        return values;
    }

    private static Object plain(Object value) {
        if (value instanceof ConfigurationSection) return toPlain((ConfigurationSection) value);
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) list.add(plain(element));
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) map.put(String.valueOf(entry.getKey()), plain(entry.getValue()));
            return map;
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof ConfigurationSerializable) {
            ConfigurationSerializable serializable = (ConfigurationSerializable) value;
            Map<String, Object> map = new LinkedHashMap<>();
            map.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(serializable.getClass()));
            for (Map.Entry<String, Object> entry : serializable.serialize().entrySet()) map.put(entry.getKey(), plain(entry.getValue()));
            return map;
        }
        return value;
    }

    /** A loaded value with every map that names its type under "==" built back into that object, innermost first. */
    private static Object revive(Object value) throws InvalidConfigurationException {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) list.add(revive(element));
            return list;
        }
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) map.put(String.valueOf(entry.getKey()), revive(entry.getValue()));
        if (!map.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)) return map;
        try {
            return ConfigurationSerialization.deserializeObject(map);
        } catch (RuntimeException ex) {
            throw new InvalidConfigurationException("Could not deserialize object: " + ex.getMessage(), ex);
        }
    }
}
