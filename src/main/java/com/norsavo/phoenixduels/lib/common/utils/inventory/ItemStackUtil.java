package com.norsavo.phoenixduels.lib.common.utils.inventory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.inventory.ItemFlag;

public final class ItemStackUtil {
    /** Every tooltip part a menu icon hides: enchantments, attributes, dye, trims and the rest. */
    public static final List<ItemFlag> DEFAULT_HIDE_FLAGS = Collections.unmodifiableList(Arrays.asList(ItemFlag.values()));

    private ItemStackUtil() {
    }
}
