package com.norsavo.phoenixduels.sdk.api.plugin.addons;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.InputStream;

/**
 * The main class of an add-on jar, named as main in its addon.yml and built with its no-argument
 * constructor. The add-on registry attaches it to the plug-in, then calls onInit once, onEnable
 * when the add-ons load and onDisable when they stop.
 */
public abstract class Addon {
    private ServerPlugin plugin;
    private AddonDescription description;
    private File file;
    private ClassLoader classLoader;
    /**
     * Volatile so isEnabled sees the latest state from any thread.
     */
    private volatile boolean enabled;

    /**
     * Called by the add-on registry once, before onInit.
     */
    public final void attach(ServerPlugin plugin, AddonDescription description, File file, ClassLoader classLoader) {
        // A second attach throws, so the fields keep the first registry's values.
        if (this.plugin != null)
            throw new IllegalStateException("The add-on " + description.getName() + " is already attached");
        this.plugin = plugin;
        this.description = description;
        this.file = file;
        this.classLoader = classLoader;
    }

    /**
     * Called by the add-on registry to switch the add-on on or off; runs onEnable or onDisable.
     */
    public final void setEnabled(boolean enabled) throws Exception {
        // Switching to the current state runs no hook.
        if (this.enabled == enabled)
            return;
        if (enabled) {
            // onEnable runs before the flag is set, so if it throws the add-on stays disabled and
            // a later call tries again.
            onEnable();
            this.enabled = true;
        } else {
            // The flag drops first, so the add-on counts as disabled even when onDisable throws.
            this.enabled = false;
            onDisable();
        }
    }

    protected void onInit() throws Exception {
    }

    protected void onEnable() throws Exception {
    }

    protected void onDisable() throws Exception {
    }

    /**
     * Runs onInit; called by the add-on registry once the add-on is attached.
     */
    public final void init() throws Exception {
        onInit();
    }

    public ServerPlugin getPlugin() {
        return plugin;
    }

    public AddonDescription getDescription() {
        return description;
    }

    /**
     * Only after attach; before it, description is null and this throws NullPointerException.
     */
    public String getName() {
        return description.getName();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The add-on's jar.
     */
    public File getFile() {
        return file;
    }

    /**
     * A file packed in the add-on's jar; null when there is none.
     */
    public InputStream getResource(String path) {
        // The caller closes the stream.
        return classLoader.getResourceAsStream(path);
    }
}
