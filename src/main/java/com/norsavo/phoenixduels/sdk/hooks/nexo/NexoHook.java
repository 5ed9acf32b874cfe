/*
 * Turns ids of the nexo namespace into Nexo's custom items: resolve looks the id up with NexoItems
 * and builds a new ItemStack from the builder it finds.
 */
package com.norsavo.phoenixduels.sdk.hooks.nexo;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.NamespacedMaterialResolver;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import com.nexomc.nexo.api.NexoItems;
import com.nexomc.nexo.items.ItemBuilder;
import org.bukkit.inventory.ItemStack;

/**
 * Resolves "nexo:id" to Nexo's custom item of that id.
 */
public class NexoHook extends ServerHook implements NamespacedMaterialResolver {

    @Override
    public String getNamespace() {
        return "nexo";
    }

    @Override
    public ItemStack resolve(String id) {
        // When NexoItems gives no builder for the id, resolve returns null instead of an item.
        ItemBuilder builder = NexoItems.itemFromId(id);
        return builder == null ? null : builder.build();
    }
}
