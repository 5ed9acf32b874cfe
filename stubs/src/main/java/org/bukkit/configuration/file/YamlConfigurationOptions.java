// Stand-in for the Bukkit API's YamlConfigurationOptions: how a YAML configuration is saved.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private boolean copyDefaults;
    private String header;

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }

    public YamlConfigurationOptions header(String value) {
        // Never written, unlike Bukkit's header.
        this.header = value;
        return this;
    }
}
