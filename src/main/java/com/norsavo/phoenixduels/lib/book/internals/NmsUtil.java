package com.norsavo.phoenixduels.lib.book.internals;

import com.google.gson.JsonObject;

import org.bukkit.inventory.ItemStack;

/**
 * Item helpers for book pages.
 */
public final class NmsUtil {

    private NmsUtil() {
    }

    /**
     * The item as the JSON of a chat "show item" hover: its namespaced id and its count.
     */
    public static String itemToJson(ItemStack item) {
        JsonObject json = new JsonObject();
        // The namespaced key, for example "minecraft:diamond_sword". Enchantments, names and other
        // meta are not included.
        json.addProperty("id", item.getType().getKey().toString());
        json.addProperty("count", item.getAmount());
        return json.toString();
    }
}
