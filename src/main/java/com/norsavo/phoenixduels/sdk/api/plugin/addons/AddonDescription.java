package com.norsavo.phoenixduels.sdk.api.plugin.addons;

import com.norsavo.phoenixduels.sdk.api.config.YamlConfiguration;

import java.io.Reader;

/**
 * What an add-on jar says of itself in its addon.yml: name, version and main class (required),
 * and an optional description.
 */
public final class AddonDescription {
    public static final String FILE_NAME = "addon.yml";

    private final String name;
    private final String version;
    private final String main;
    private final String description;

    /**
     * Builds a description without checks; read is the path that requires name, version and main.
     */
    public AddonDescription(String name, String version, String main, String description) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.description = description;
    }

    /**
     * Reads an addon.yml.
     *
     * @throws IllegalArgumentException when name, version or main is missing
     */
    public static AddonDescription read(Reader reader) {
        YamlConfiguration yaml = YamlConfiguration.load(reader);
        String name = yaml.getString("name");
        String version = yaml.getString("version");
        String main = yaml.getString("main");
        // Only null counts as missing; an empty string passes.
        if (name == null || version == null || main == null)
            throw new IllegalArgumentException(FILE_NAME + " must give name, version and main");
        // The description is not checked and may be null.
        return new AddonDescription(name, version, main, yaml.getString("description"));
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

    public String getDescription() {
        return description;
    }
}
