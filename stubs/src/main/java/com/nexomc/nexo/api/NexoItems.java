// Stand-in for Nexo's NexoItems: Nexo's custom items by id.
package com.nexomc.nexo.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.nexomc.nexo.items.ItemBuilder;

public final class NexoItems {
    private static final Map<String, ItemBuilder> ITEMS = new ConcurrentHashMap<>();

    private NexoItems() {
    }

    /**
     * The builder of the custom item with that id, or null when Nexo has none.
     */
    public static ItemBuilder itemFromId(String id) {
        // Always null, unlike Nexo: nothing fills ITEMS.
        return id == null ? null : ITEMS.get(id);
    }
}
