package com.norsavo.phoenixduels.sdk.platforms.server.hooks;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Offers a hook into another plug-in. By default the hook is available when a plug-in of the
 * provider's name is on the server, and enabled when that plug-in is enabled.
 */
public abstract class AbstractHookProvider {
    /**
     * Must equal the hooked plug-in's name from its plugin.yml, because the default checks look
     * the plug-in up by this name.
     */
    private final String name;
    /**
     * Empty by default, so getDescription returns a string even when no description is set.
     */
    private String description = "";
    private boolean silent;

    protected AbstractHookProvider(String name) {
        this.name = name;
    }

    /**
     * Builds the hook; it is linked to this provider and enabled by the hook registry.
     */
    public abstract ServerHook createHook();

    /**
     * Whether the hooked plug-in is on the server at all.
     */
    public boolean isAvailable() {
        // True also while the plug-in is present but not enabled; isEnabled checks that.
        return getPlugin() != null;
    }

    public boolean isEnabled() {
        Plugin plugin = getPlugin();
        return plugin != null && plugin.isEnabled();
    }

    /**
     * Whether the hooked plug-in's version works with this hook.
     */
    public boolean isCompatible() {
        // Always true here; subclasses override it to check the hooked plug-in's version.
        return true;
    }

    /**
     * The hooked plug-in, or null when it is not on the server.
     */
    public Plugin getPlugin() {
        // Looked up on every call, so the answer follows plug-ins as they are enabled or disabled.
        return Bukkit.getPluginManager().getPlugin(name);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    /**
     * A silent provider's hook is loaded without console messages.
     */
    public boolean isSilent() {
        return silent;
    }

    protected void setSilent(boolean silent) {
        this.silent = silent;
    }
}
