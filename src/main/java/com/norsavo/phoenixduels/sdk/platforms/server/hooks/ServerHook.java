package com.norsavo.phoenixduels.sdk.platforms.server.hooks;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

/**
 * A live hook into another plug-in, made by its provider and enabled by the hook registry.
 */
public abstract class ServerHook {
    /**
     * Set once by the registry before enable; a provider's createHook may also set it, and the
     * registry then keeps that value.
     */
    private AbstractHookProvider provider;
    private ServerPlugin plugin;
    private boolean enabled;
    private final Unsafe unsafe = new Unsafe();

    /**
     * Connects to the hooked plug-in; an exception leaves the hook disabled.
     */
    protected void onEnable() throws Exception {
    }

    protected void onDisable() throws Exception {
    }

    public AbstractHookProvider getProvider() {
        return provider;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The plug-in whose hook registry loaded this hook.
     */
    public ServerPlugin getPlugin() {
        return plugin;
    }

    /**
     * What the provider and the registry use to link and switch the hook.
     */
    public Unsafe unsafe() {
        return unsafe;
    }

    /**
     * Only ServerHook can build one, since the constructor is private; each hook has exactly one.
     */
    public final class Unsafe {
        private Unsafe() {
        }

        public void setProvider(AbstractHookProvider provider) {
            ServerHook.this.provider = provider;
        }

        public void setPlugin(ServerPlugin plugin) {
            ServerHook.this.plugin = plugin;
        }

        public void enable() throws Exception {
            // A second enable does nothing. onEnable runs before the flag is set, so a throwing
            // onEnable leaves the hook disabled and a later enable tries again.
            if (enabled) return;
            onEnable();
            enabled = true;
        }

        public void disable() throws Exception {
            if (!enabled) return;
            // The flag is cleared before onDisable, so a throwing onDisable still leaves the hook
            // disabled, and it is not called twice.
            enabled = false;
            onDisable();
        }
    }
}
