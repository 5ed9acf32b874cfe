package com.norsavo.phoenixduels.lib.common.utils.configuration.workers;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Binds a settings object to a YAML file of the plug-in's data folder (the target). When the
 * target does not exist yet, the source, a file of the same path packed in the plug-in's jar, gives
 * the starting values if present; otherwise the object's own defaults do. Reads and writes run on
 * the calling thread.
 */
@Getter
public class ConfigurationWorker {
    protected final ServerPlugin plugin;
    protected final Configuration configuration;
    /**
     * The resource in the plug-in's jar read when the target is missing; null for none.
     */
    private final String sourceFileName;
    /**
     * The file's path below the data folder.
     */
    private final String targetFileName;
    private final ConfigurationReader reader;
    private final ConfigurationWriter writer = new ConfigurationWriter();
    private boolean silent;

    public ConfigurationWorker(ServerPlugin plugin, Configuration configuration, String fileName) {
        this(plugin, configuration, fileName, fileName);
    }

    public ConfigurationWorker(ServerPlugin plugin, Configuration configuration, String sourceFileName, String targetFileName) {
        this.plugin = plugin;
        this.configuration = configuration;
        this.sourceFileName = sourceFileName;
        this.targetFileName = targetFileName;
        // The reader reports wrong values under the target file's name.
        this.reader = new ConfigurationReader(targetFileName, plugin.getLogger());
    }

    /**
     * Silences the reports of wrong values.
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
        reader.setSilent(silent);
    }

    public File getConfigurationFile() {
        return new File(plugin.getDataFolder(), targetFileName);
    }

    /**
     * Reads the file into the object; a missing file is written first. Missing keys keep their
     * defaults and are not written.
     */
    public void load() throws ErrorException {
        read(false);
    }

    /**
     * Reads the file into the object and writes back what it lacks (missing keys, values found
     * only under an old path), so the file ends up complete. Wrong values keep their defaults and
     * stay in the file as written, reported with the file and path.
     */
    public void validate() throws ErrorException {
        read(true);
    }

    /**
     * Writes the object to the file now.
     */
    public void save() throws ErrorException {
        writeText(render());
    }

    /**
     * Every value of the object by its full path (sections are walked, not listed).
     */
    public Map<String, Object> computeYamlPaths() throws ErrorException {
        Map<String, Object> paths = new LinkedHashMap<>();
        flatten("", writer.serializeFields(configuration), paths);
        return paths;
    }

    /**
     * Synchronized so that two reads on this worker cannot interleave on the shared reader's reset
     * and inject.
     */
    private synchronized void read(boolean writeBack) throws ErrorException {
        File file = getConfigurationFile();
        boolean exists = file.exists();
        // A missing file is read from the jar's source, or from an empty tree that leaves the
        // object's defaults.
        YamlConfiguration yaml = exists ? loadFile(file) : loadSource();
        // Reset first, so failures and missing keys from an earlier read do not carry over.
        reader.reset();
        reader.injectYamlSection(yaml, configuration);
        // load() writes only when the file is missing. validate() also writes when keys are
        // missing. An existing complete file is never rewritten here.
        if (!exists || (writeBack && reader.isIncomplete())) {
            // Failed paths are passed so that wrong values stay in the file as written.
            writer.writeObject(yaml, configuration, "", reader.getFailedPaths());
            writeText(yaml.saveToString());
        }
    }

    /**
     * The file's text after writing the object over what the file holds now (over the source when
     * there is no file yet).
     */
    protected String render() throws ErrorException {
        File file = getConfigurationFile();
        // The file is reparsed on every render, so a file that no longer parses makes the save
        // fail instead of being overwritten.
        YamlConfiguration yaml = file.exists() ? loadFile(file) : loadSource();
        writer.writeObject(yaml, configuration, "", Collections.emptySet());
        return yaml.saveToString();
    }

    /**
     * Replaces the file's content, through a temporary file so a reader never sees half of it.
     */
    protected void writeText(String text) throws ErrorException {
        File file = getConfigurationFile();
        // An interned string is one object for equal text, so every worker and thread writing this
        // path shares the lock and the ".tmp" file.
        synchronized (file.getAbsolutePath().intern()) {
            try {
                File parent = file.getAbsoluteFile().getParentFile();
                // Creates nested folders of the path. A folder that already exists is not an
                // error.
                Files.createDirectories(parent.toPath());
                // The temporary file sits next to the target, so the move stays on one file
                // system.
                File temporary = new File(parent, file.getName() + ".tmp");
                Files.writeString(temporary.toPath(), text, StandardCharsets.UTF_8);
                Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                throw new ErrorException("[" + targetFileName + "] cannot be written: " + ex.getMessage(), ex);
            }
        }
    }

    private YamlConfiguration loadFile(File file) throws ErrorException {
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.load(file);
        } catch (IOException | InvalidConfigurationException ex) {
            // The file is left untouched: writing defaults over it would lose the user's settings.
            throw new ErrorException("[" + targetFileName + "] cannot be read: " + ex.getMessage(), ex);
        }
        return yaml;
    }

    private YamlConfiguration loadSource() throws ErrorException {
        YamlConfiguration yaml = new YamlConfiguration();
        // With no source name or no original plug-in, the object's defaults are used.
        if (sourceFileName == null || plugin.getOriginal() == null) return yaml;
        InputStream stream = plugin.getOriginal().getResource(sourceFileName);
        // The jar has no such resource.
        if (stream == null) return yaml;
        try (Reader in = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            yaml.load(in);
        } catch (IOException | InvalidConfigurationException ex) {
            throw new ErrorException("[" + sourceFileName + "] in the plug-in's jar cannot be read: " + ex.getMessage(), ex);
        }
        return yaml;
    }

    @SuppressWarnings("unchecked")
    private static void flatten(String base, Map<String, Object> map, Map<String, Object> out) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String path = base.isEmpty() ? entry.getKey() : base + "." + entry.getKey();
            // Nested sections are walked. For example, {a: {b: 1}} gives "a.b" = 1, and an empty
            // section adds nothing.
            if (entry.getValue() instanceof Map) flatten(path, (Map<String, Object>) entry.getValue(), out);
            else out.put(path, entry.getValue());
        }
    }
}
