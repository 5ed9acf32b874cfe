// Stand-in for the Bukkit API's FileConfiguration: a configuration that is loaded from and saved to text.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    private final java.util.Map<String, Object> defaults = new java.util.LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /**
     * A value the path takes while it is not set; with options().copyDefaults(true) saving writes
     * the defaults of the unset paths into the file.
     */
    public void addDefault(String path, Object value) {
        // Kept only for save here; get and the typed getters never fall back to it, unlike Bukkit.
        defaults.put(path, value);
    }

    /**
     * Whether the path holds a value of its own, not only a default.
     */
    public boolean isSet(String path) {
        return contains(path);
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void save(File file) throws IOException {
        if (options.copyDefaults()) {
            for (java.util.Map.Entry<String, Object> entry : defaults.entrySet()) {
                if (!isSet(entry.getKey())) set(entry.getKey(), entry.getValue());
            }
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        for (int read; (read = reader.read(buffer)) > 0; ) builder.append(buffer, 0, read);
        loadFromString(builder.toString());
    }
}
