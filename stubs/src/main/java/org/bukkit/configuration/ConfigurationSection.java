// Stand-in for the Bukkit API's ConfigurationSection: a section of keyed values addressed by dot paths.
package org.bukkit.configuration;

import java.util.Map;
import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    Map<String, Object> getValues(boolean deep);

    boolean contains(String path);

    Object get(String path);

    Object get(String path, Object def);

    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    boolean isConfigurationSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path);

    String getCurrentPath();

    String getString(String path, String def);

    boolean getBoolean(String path, boolean def);
}
