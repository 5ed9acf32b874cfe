package com.norsavo.phoenixduels.sdk.platforms.server.registries;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.NamespacedMaterialResolver;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.inventory.ItemStack;

/**
 * The hook providers the plug-in registered and the hooks loaded from them. A provider's hook is
 * loaded only when its plug-in is on the server, enabled and compatible.
 */
public class ServerHookRegistry {
    private final ServerPlugin plugin;
    private final List<AbstractHookProvider> providers = new CopyOnWriteArrayList<>();
    private final List<ServerHook> hooks = new CopyOnWriteArrayList<>();
    /**
     * Read by registerProvider, which may run on another thread.
     */
    private volatile boolean loaded;

    public ServerHookRegistry(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Adds the provider; once hooks are loaded, its hook is loaded at once.
     */
    public void registerProvider(AbstractHookProvider provider) {
        // When hooks are loaded, this loads the provider at once without checking whether it
        // already has a hook.
        providers.add(provider);
        if (loaded)
            load(provider);
    }

    /**
     * Loads the hook of every provider that has none yet.
     */
    public void loadHooks() {
        // Set before the loop, so a provider registered while the loop runs is loaded by
        // registerProvider instead.
        loaded = true;
        for (AbstractHookProvider provider : providers) {
            // A provider whose hook failed has no entry, so calling loadHooks again retries only
            // those providers.
            if (findHookOf(provider) == null)
                load(provider);
        }
    }

    /**
     * Disables and drops every loaded hook; the providers stay registered.
     */
    public void unloadHooks() {
        // Cleared first, so providers registered during the unload are not loaded.
        loaded = false;
        for (ServerHook hook : hooks) {
            try {
                hook.unsafe().disable();
            } catch (Exception | LinkageError ex) {
                plugin.getLogger().error("Could not unhook from " + nameOf(hook), ex);
            }
        }
        // Hooks whose disable threw are dropped as well.
        hooks.clear();
    }

    private void load(AbstractHookProvider provider) {
        // A plug-in that is not installed is skipped without a message, even for a provider that
        // is not silent.
        if (!provider.isAvailable())
            return;
        if (!provider.isEnabled() || !provider.isCompatible()) {
            if (!provider.isSilent())
                plugin.getLogger().warn(provider.getName() + " is installed but "
                        + (provider.isEnabled() ? "its version is not supported" : "not enabled") + ", so its hook is off.");
            return;
        }
        try {
            ServerHook hook = provider.createHook();
            // Keeps a provider that createHook set already.
            if (hook.getProvider() == null)
                hook.unsafe().setProvider(provider);
            // Set before enable, so onEnable can use getPlugin.
            hook.unsafe().setPlugin(plugin);
            hook.unsafe().enable();
            // Kept only once enable has succeeded; a failed hook is not listed and counts as
            // missing for loadHooks.
            hooks.add(hook);
            if (!provider.isSilent())
                plugin.getLogger().info("Hooked into " + provider.getName() + ".");
        } catch (Exception | LinkageError ex) {
            plugin.getLogger().error("Could not hook into " + provider.getName(), ex);
        }
    }

    private ServerHook findHookOf(AbstractHookProvider provider) {
        // Compared by identity, not equals.
        for (ServerHook hook : hooks)
            if (hook.getProvider() == provider)
                return hook;
        return null;
    }

    private static String nameOf(ServerHook hook) {
        return hook.getProvider() == null ? hook.getClass().getSimpleName() : hook.getProvider().getName();
    }

    /**
     * Whether a hook of a provider of that class is loaded and enabled.
     */
    public boolean isHookEnabled(Class<? extends AbstractHookProvider> providerClass) {
        for (ServerHook hook : hooks)
            if (hook.isEnabled() && providerClass.isInstance(hook.getProvider()))
                return true;
        return false;
    }

    /**
     * The enabled hook of that class (or a subclass).
     *
     * @throws IllegalStateException when no such hook is loaded
     */
    public <T extends ServerHook> T getHook(Class<T> hookClass) {
        for (ServerHook hook : hooks)
            if (hook.isEnabled() && hookClass.isInstance(hook))
                return hookClass.cast(hook);
        throw new IllegalStateException("No " + hookClass.getSimpleName() + " is loaded");
    }

    public List<AbstractHookProvider> getProviders() {
        return new ArrayList<>(providers);
    }

    public List<ServerHook> getRegisteredHooks() {
        return new ArrayList<>(hooks);
    }

    /**
     * The custom item named "namespace:id" from the enabled hook of that namespace; null when the
     * text has no namespace or no hook knows it.
     */
    public ItemStack resolveNamespacedMaterial(String namespacedId) {
        if (namespacedId == null)
            return null;
        int colon = namespacedId.indexOf(':');
        // "nexo:sword" gives namespace "nexo" and id "sword". ":sword" and "nexo:" give null.
        // "a:b:c" splits at the first colon, giving id "b:c".
        if (colon <= 0 || colon == namespacedId.length() - 1)
            return null;
        String namespace = namespacedId.substring(0, colon);
        String id = namespacedId.substring(colon + 1);
        for (ServerHook hook : hooks) {
            // Namespaces match case-insensitively. Several hooks of one namespace are asked in
            // load order until one returns an item.
            if (hook.isEnabled() && hook instanceof NamespacedMaterialResolver
                    && ((NamespacedMaterialResolver) hook).getNamespace().equalsIgnoreCase(namespace)) {
                ItemStack item = ((NamespacedMaterialResolver) hook).resolve(id);
                if (item != null)
                    return item;
            }
        }
        return null;
    }
}
