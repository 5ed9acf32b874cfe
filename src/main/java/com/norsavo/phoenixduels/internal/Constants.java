/*
 * Shared static helpers: two number formats, a default Gson instance, and the item flags to hide
 * on items. "#.#" renders 2.0 as "2" and 2.34 as "2.3". ITEM_FLAGS refers to the same list object
 * as ItemStackUtil.DEFAULT_HIDE_FLAGS.
 */
package com.norsavo.phoenixduels.internal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemStackUtil;

import java.text.DecimalFormat;
import java.util.List;

import org.bukkit.inventory.ItemFlag;

public class Constants {

    public static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.#");
    public static DecimalFormat DECIMAL2_FORMAT = new DecimalFormat("#.##");
    public static final Gson GSON = new GsonBuilder().create();

    public static List<ItemFlag> ITEM_FLAGS = ItemStackUtil.DEFAULT_HIDE_FLAGS;

}
