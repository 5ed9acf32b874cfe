/*
 * Holds one configurable mode category: an identifier (random by default), a list of mode
 * identifiers, and a menu icon kept as a Base64 string of a one-element item list. The instance
 * initializer writes the default chest icon into that string, so a fresh category already has an
 * icon. getDisplay decodes the string on each call and falls back to the default icon when nothing
 * usable comes out. empty() builds a category marked as not registered.
 */
package com.norsavo.phoenixduels.managers.modes;

import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.Serializable;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitSerialization;
import com.norsavo.phoenixduels.lib.common.utils.utility.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

@Serializable
@NoArgsConstructor
@AllArgsConstructor
public class ModeCategory {
    @Getter
    @Setter
    private boolean registered = true;

    @Getter
    @Setter
    @ConfigField
    private String identifier = "category_" + MathUtil.random(1000, 9999);

    /**
     * Read from "display", with "display-icon" accepted as the older path, and holds the encoded
     * list that getDisplay reads.
     */
    @ConfigField(path = "display", legacyPaths = "display-icon")
    private String displayBase64;

    // Every category starts out with the default chest icon.
    {
        // Instance initializers run during every constructor, so displayBase64 is never left unset
        // by the no-argument constructor.
        setDisplay(defaultDisplay());
    }

    @Getter
    @Setter
    @ConfigField
    private List<String> modeIdentifiers = new ArrayList<>();

    public static ModeCategory empty() {
        ModeCategory category = new ModeCategory();
        // Setting the field directly, rather than through the setter, marks this instance as an
        // unregistered placeholder.
        category.registered = false;
        return category;
    }

    /**
     * The category's menu display icon, deserialised from its single-element
     * Base64-encoded list. Rebuilt on every call so nothing hands out a shared
     * mutable {@link ItemStack}.
     */
    @Deprecated
    public ItemStack getDisplay() {
        String base64 = displayBase64;
        // An absent or empty string goes straight to the default icon without calling the decoder.
        if (base64 != null && !base64.isEmpty()) {
            try {
                List<ItemStack> items = BukkitSerialization.deserializeListFromBase64(base64);
                // Only the first element is used, since setDisplay always writes a one-element
                // list.
                if (!items.isEmpty() && items.get(0) != null) {
                    return items.get(0);
                }
            } catch (IllegalStateException ignored) {
            }
        }
        return defaultDisplay();
    }

    @Deprecated
    public void setDisplay(ItemStack display) {
        // The icon is wrapped in a singleton list so it matches the list format that getDisplay
        // decodes.
        this.displayBase64 = BukkitSerialization.serializeListToBase64(
                Collections.singletonList(display));
    }

    @Deprecated
    private static ItemStack defaultDisplay() {
        return ItemBuilder.of(Material.CHEST)
                .addItemFlags(Constants.ITEM_FLAGS)
                .setDisplayName("§aNew Category")
                .build();
    }
}
