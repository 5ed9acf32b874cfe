/*
 * Both loads hand straight to YamlConfiguration's static load; the File form passes on any
 * IOException from reading the file.
 */
package com.norsavo.phoenixduels.sdk.api.config;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads the plug-in's (and its add-ons') YAML files.
 */
public class ConfigurationProvider {

    public YamlConfiguration load(Reader reader) {
        return YamlConfiguration.load(reader);
    }

    public YamlConfiguration load(File file) throws IOException {
        return YamlConfiguration.load(file);
    }
}
