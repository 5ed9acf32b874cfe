package com.norsavo.phoenixduels.sdk.platforms.server.hooks;

import org.bukkit.inventory.ItemStack;

/**
 * A hook that turns ids of its plug-in's custom items ("namespace:id") into items.
 */
public interface NamespacedMaterialResolver {

    /**
     * The namespace of the ids this hook resolves, such as "nexo".
     */
    String getNamespace();

    /**
     * The item with that id (without the namespace), or null when there is none.
     */
    ItemStack resolve(String id);
}
