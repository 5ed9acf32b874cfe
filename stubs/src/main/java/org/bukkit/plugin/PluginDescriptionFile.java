// Stand-in for the Bukkit API's PluginDescriptionFile: what a plug-in's plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Reads only the name, version, main and commands keys; Bukkit's class also parses many other
 * keys.
 */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = new Yaml().load(stream);
        // A missing key becomes the string "null" here, where Bukkit throws
        // InvalidDescriptionException.
        this.name = String.valueOf(map.get("name"));
        this.version = String.valueOf(map.get("version"));
        this.main = String.valueOf(map.get("main"));
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        Object declared = map.get("commands");
        if (declared instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) declared).entrySet()) {
                commands.put(entry.getKey(), entry.getValue() instanceof Map ? (Map<String, Object>) entry.getValue() : Collections.emptyMap());
            }
        }
        this.commands = Collections.unmodifiableMap(commands);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }
}
