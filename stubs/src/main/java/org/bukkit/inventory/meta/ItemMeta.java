// Stand-in for the Bukkit API's ItemMeta: an item's name, lore, enchantments, flags, tooltip and model.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends Cloneable, ConfigurationSerializable, PersistentDataHolder {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);

    boolean hasEnchants();

    int getEnchantLevel(Enchantment enchantment);

    Map<Enchantment, Integer> getEnchants();

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    void addItemFlags(ItemFlag... flags);

    boolean hasCustomModelData();

    void setCustomModelData(Integer data);

    /** Whether the item shows no tooltip at all. */
    boolean isHideTooltip();

    void setHideTooltip(boolean hideTooltip);

    boolean hasTooltipStyle();

    /** The key of the tooltip's look (its background and frame sprites), or null. */
    org.bukkit.NamespacedKey getTooltipStyle();

    void setTooltipStyle(org.bukkit.NamespacedKey tooltipStyle);

    boolean hasItemModel();

    /** The key of the model the item is drawn with instead of its material's, or null. */
    org.bukkit.NamespacedKey getItemModel();

    void setItemModel(org.bukkit.NamespacedKey itemModel);

    ItemMeta clone();
}
