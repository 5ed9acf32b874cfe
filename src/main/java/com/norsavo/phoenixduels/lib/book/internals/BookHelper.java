/*
 * Declares how written books get their pages set and are opened for a player. The defaults turn an
 * item into one text component holding the JSON that NmsUtil produces for it.
 */
package com.norsavo.phoenixduels.lib.book.internals;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public interface BookHelper {
    void setPages(BookMeta meta, BaseComponent[][] pages);
    void openBook(Player player, ItemStack book);

    default BaseComponent[] itemToComponents(ItemStack item) {
        return new BaseComponent[] {new TextComponent(itemToJson(item))};
    }

    default String itemToJson(ItemStack item) {
        return NmsUtil.itemToJson(item);
    }
}
