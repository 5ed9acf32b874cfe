package com.norsavo.phoenixduels.lib.common.utils.inventory;

import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.persistence.PersistentDataType;

/**
 * Fluent changes to a copy of an item stack. Changes that need a kind of meta the item does not
 * have (a leather colour on a sword, a head owner on a stone) are skipped.
 */
public class ItemBuilder {
    /** The namespace of the text tags set with {@link #setNbtTag}. */
    private static final String TAG_NAMESPACE = "phoenixduels";

    /**
     * The stack being edited. of() and setItemStack start it as a copy, but getItemStack hands out
     * this very stack, not a copy.
     */
    private ItemStack itemStack;

    private ItemBuilder(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public static ItemBuilder of(Material material) {
        return new ItemBuilder(new ItemStack(material));
    }

    /** Works on a copy: the given stack is left as it is. */
    public static ItemBuilder of(ItemStack itemStack) {
        return new ItemBuilder(itemStack.clone());
    }

    /**
     * Bukkit gives the meta as a copy, so it has to be written back. Items with no meta, such as
     * air, are left as they are.
     */
    private ItemBuilder editMeta(Consumer<ItemMeta> edit) {
        ItemMeta meta = itemStack.getItemMeta();
        if (meta == null) return this;
        edit.accept(meta);
        // Without this the edit would change only the copy and be lost.
        itemStack.setItemMeta(meta);
        return this;
    }

    /** As editMeta, for meta values older servers do not have: there the item stays as it is. */
    private ItemBuilder editNewerMeta(Consumer<ItemMeta> edit) {
        // Only a method the running server's API lacks is caught. Other errors from the edit still
        // reach the caller.
        try {
            return editMeta(edit);
        } catch (NoSuchMethodError older) {
            return this;
        }
    }

    public ItemBuilder setAmount(int amount) {
        itemStack.setAmount(amount);
        return this;
    }

    /** The name, its '&' colour codes turned into colours (menu settings give them so). */
    public ItemBuilder setDisplayName(String displayName) {
        return editMeta(meta -> meta.setDisplayName(displayName == null ? null : org.bukkit.ChatColor.translateAlternateColorCodes('&', displayName)));
    }

    /** The item's own name, or its material as words when it has none. */
    public String getDisplayName() {
        ItemMeta meta = itemStack.getItemMeta();
        return meta != null && meta.hasDisplayName() ? meta.getDisplayName() : StringUtil.humanize(itemStack.getType());
    }

    /** The lore lines, their '&' colour codes turned into colours. */
    public ItemBuilder setLore(List<String> lore) {
        // Null clears the lore. Null lines are kept as they are, with nothing to colour.
        if (lore == null) return editMeta(meta -> meta.setLore(null));
        // A new list is built, so the caller's list is never changed.
        List<String> coloured = new ArrayList<>();
        for (String line : lore) coloured.add(line == null ? null : org.bukkit.ChatColor.translateAlternateColorCodes('&', line));
        return editMeta(meta -> meta.setLore(coloured));
    }

    public ItemBuilder setLore(String... lore) {
        return setLore(Arrays.asList(lore));
    }

    /** The lore lines; empty when there are none. */
    public List<String> getLore() {
        ItemMeta meta = itemStack.getItemMeta();
        // The empty list is a fresh ArrayList, so addLoreLines can add to it.
        return meta != null && meta.hasLore() ? meta.getLore() : new ArrayList<>();
    }

    /** Adds the lines after the existing lore, their '&' colour codes turned into colours. */
    public ItemBuilder addLoreLines(String... lines) {
        List<String> lore = getLore();
        for (String line : lines) lore.add(line == null ? null : org.bukkit.ChatColor.translateAlternateColorCodes('&', line));
        return setLore(lore);
    }

    /** Adds the enchantment at that level, even above the normal maximum. */
    public ItemBuilder addEnchant(Enchantment enchantment, int level) {
        // The true lets a level such as Sharpness 10 through as given.
        return editMeta(meta -> meta.addEnchant(enchantment, level, true));
    }

    public ItemBuilder addItemFlags(ItemFlag... flags) {
        return editMeta(meta -> meta.addItemFlags(flags));
    }

    public ItemBuilder addItemFlags(Collection<ItemFlag> flags) {
        return addItemFlags(flags.toArray(new ItemFlag[0]));
    }

    /** Null removes the custom model data. */
    public ItemBuilder setCustomModelData(Integer data) {
        return editMeta(meta -> meta.setCustomModelData(data));
    }

    /** Shows no tooltip at all for the item (servers from 1.20.5). */
    public ItemBuilder setHideTooltip(boolean hide) {
        return editNewerMeta(meta -> meta.setHideTooltip(hide));
    }

    /**
     * The tooltip's look, by the key of a resource pack's style ("namespace:id"; servers from
     * 1.21.2). An empty or invalid key leaves the item's own.
     */
    public ItemBuilder setTooltipStyle(String key) {
        // Surrounding spaces are trimmed. A key with no namespace, like "fancy", becomes
        // "minecraft:fancy". Text NamespacedKey refuses parses to null and is skipped.
        NamespacedKey style = key == null || key.isBlank() ? null : NamespacedKey.fromString(key.trim());
        return style == null ? this : editNewerMeta(meta -> meta.setTooltipStyle(style));
    }

    /**
     * The model the item is drawn with, by its key ("namespace:id"; servers from 1.21.2). An
     * empty or invalid key leaves the material's.
     */
    public ItemBuilder setItemModel(String key) {
        NamespacedKey model = key == null || key.isBlank() ? null : NamespacedKey.fromString(key.trim());
        return model == null ? this : editNewerMeta(meta -> meta.setItemModel(model));
    }

    /** Stores a text value on the item under the key, in the plug-in's namespace. */
    public ItemBuilder setNbtTag(String key, String value) {
        return editMeta(meta -> meta.getPersistentDataContainer().set(tagKey(key), PersistentDataType.STRING, value));
    }

    /** The text value stored under the key with setNbtTag, or null. */
    public String getNbtTagString(String key) {
        ItemMeta meta = itemStack.getItemMeta();
        return meta == null ? null : meta.getPersistentDataContainer().get(tagKey(key), PersistentDataType.STRING);
    }

    private static NamespacedKey tagKey(String key) {
        // Lower-cased, so "KitName" and "kitname" name the same tag. A key with characters
        // NamespacedKey refuses, such as a space, throws IllegalArgumentException.
        return new NamespacedKey(TAG_NAMESPACE, key.toLowerCase(Locale.ROOT));
    }

    /** Dyes leather armor. */
    public ItemBuilder setLeatherColor(Color color) {
        return editMeta(meta -> {
            // Any other meta is skipped, as the class comment says.
            if (meta instanceof LeatherArmorMeta) ((LeatherArmorMeta) meta).setColor(color);
        });
    }

    /** Makes a player head show that player's skin. */
    public ItemBuilder setHeadOwner(OfflinePlayer player) {
        return editMeta(meta -> {
            if (meta instanceof SkullMeta) ((SkullMeta) meta).setOwningPlayer(player);
        });
    }

    /** Makes a player head show the skin of the player of that name. */
    public ItemBuilder setHeadOwner(String playerName) {
        return editMeta(meta -> {
            if (meta instanceof SkullMeta) ((SkullMeta) meta).setOwner(playerName);
        });
    }

    /**
     * Puts a trim on armor, by the keys of its material and pattern (e.g. "minecraft:gold" and
     * "minecraft:coast"). Keys the server does not know leave the item untrimmed.
     */
    public ItemBuilder setArmorTrim(String materialKey, String patternKey) {
        return editMeta(meta -> {
            if (!(meta instanceof ArmorMeta)) return;
            NamespacedKey materialName = NamespacedKey.fromString(materialKey);
            NamespacedKey patternName = NamespacedKey.fromString(patternKey);
            if (materialName == null || patternName == null) return;
            // The registries give null for keys the server does not know.
            TrimMaterial material = Registry.TRIM_MATERIAL.get(materialName);
            TrimPattern pattern = Registry.TRIM_PATTERN.get(patternName);
            // Both must resolve. Otherwise an existing trim stays as it is.
            if (material != null && pattern != null) ((ArmorMeta) meta).setTrim(new ArmorTrim(material, pattern));
        });
    }

    public ItemStack getItemStack() {
        // Edits made through this stack show up in later builds.
        return itemStack;
    }

    /** Goes on working on a copy of the given stack. */
    public ItemBuilder setItemStack(ItemStack itemStack) {
        // Cloned so later edits never reach the caller's stack.
        this.itemStack = itemStack.clone();
        return this;
    }

    public Material getType() {
        return itemStack.getType();
    }

    /** A copy of the item as built so far. */
    public ItemStack build() {
        // A fresh copy each time, so one builder can make several items, and later edits leave
        // built ones alone.
        return itemStack.clone();
    }
}
