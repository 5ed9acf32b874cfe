// Stand-in for the Bukkit API's ItemStack: a stack of one material.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable, ConfigurationSerializable {
    private Material type;
    private int amount;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    /** The data version the stand-in server writes into serialized items (that of 1.21.1). */
    private static final int DATA_VERSION = 3955;

    private ItemMeta meta;

    public ItemStack(ItemStack stack) {
        this(stack.getType(), stack.getAmount());
        if (stack.meta != null) this.meta = stack.meta.clone();
    }

    public void setType(Material type) {
        this.type = type;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        // Always 64 here; Bukkit's depends on the material, e.g. 1 for a sword.
        return 64;
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.equals(standin.server.StandInItemMetas.forType(type));
    }

    /** A copy of the meta (a fresh one when the item has none, null for air); set it back to keep changes. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta == null ? standin.server.StandInItemMetas.forType(type) : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        // Always true here; Bukkit's returns false when the meta does not fit the type.
        return true;
    }

    /** Same type and meta, whatever the amounts. */
    public boolean isSimilar(ItemStack stack) {
        return stack != null && stack.type == type && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || meta.equals(stack.meta));
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack && ((ItemStack) o).amount == amount && isSimilar((ItemStack) o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, hasItemMeta() ? meta : null);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta.serialize() : "") + "}";
    }

    /** The server's form: "v" (data version), "type", "amount" when not 1, "meta" when there is one. */
    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("v", DATA_VERSION);
        map.put("type", type.name());
        if (amount != 1) map.put("amount", amount);
        if (hasItemMeta()) map.put("meta", meta.clone());
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        ItemStack stack = new ItemStack(Material.valueOf(String.valueOf(args.get("type"))),
                args.containsKey("amount") ? ((Number) args.get("amount")).intValue() : 1);
        Object itemMeta = args.get("meta");
        if (itemMeta instanceof ItemMeta) stack.setItemMeta((ItemMeta) itemMeta);
        return stack;
    }
}
