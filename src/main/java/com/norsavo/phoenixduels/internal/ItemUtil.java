/*
 * Static helpers that classify ItemStacks and recolour them by team. Each check first passes the
 * item's material name through Materials.match and compares against the material that resolves to.
 * A name that does not resolve falls back to null or AIR, and such an item is treated as not
 * matching. colorizeItem and getColoredMaterial work as a pair: the first turns a TeamColor into a
 * DyeColor by name, and the second builds the coloured material from it.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;

public class ItemUtil {

    public static boolean isPotion(ItemStack item) {
        // A null item is never a potion. Otherwise the material must be one of the three potion
        // types and the meta must also be a PotionMeta.
        if(item == null) return false;
        Material type = com.norsavo.phoenixduels.sdk.compat.Materials.match(item.getType().name()).orElse(null);
        if(type != null && (type == Material.POTION || type == Material.SPLASH_POTION || type == Material.LINGERING_POTION)) {
            return item.getItemMeta() instanceof PotionMeta;
        }
        return false;
    }

    public static boolean isConsumable(ItemStack item) {
        if(item == null) return false;
        // A name that Materials.match cannot resolve becomes AIR, which falls to default and
        // returns false.
        Material type = com.norsavo.phoenixduels.sdk.compat.Materials.match(item.getType().name()).orElse(Material.AIR);
        switch(type) {
            case MILK_BUCKET:
            case POTION:
            case SPLASH_POTION:
            case LINGERING_POTION:
            case APPLE:
            case GOLDEN_APPLE:
            case ENCHANTED_GOLDEN_APPLE:
            case COD:
            case SALMON:
            case TROPICAL_FISH:
            case PUFFERFISH:
            case COOKED_COD:
            case COOKED_SALMON:
            case SWEET_BERRIES:
            case HONEY_BOTTLE:
            case CARROT:
            case BAKED_POTATO:
            case MUSHROOM_STEW:
            case RABBIT_STEW:
            case BEETROOT_SOUP:
            case CHORUS_FRUIT:
            case COOKED_BEEF:
            case COOKED_MUTTON:
            case COOKED_CHICKEN:
            case COOKED_RABBIT:
            case COOKED_PORKCHOP:
            case MUTTON:
            case BEEF:
            case CHICKEN:
            case ROTTEN_FLESH:
            case SPIDER_EYE:
            case POISONOUS_POTATO:
            case PORKCHOP:
            case RABBIT:
            case DRIED_KELP:
            case SUSPICIOUS_STEW:
            case BREAD:
            case COOKIE:
            case GOLDEN_CARROT:
            case MELON_SLICE:
            case POTATO:
            case PUMPKIN_PIE:
            case BEETROOT:
                return true;

            default:
                return false;
        }
    }

    public static boolean isSpecial(ItemStack item) {
        // Only SPYGLASS counts as special; every other material, and null, gives false.
        if(item == null) return false;
        Material type = com.norsavo.phoenixduels.sdk.compat.Materials.match(item.getType().name()).orElse(Material.AIR);
        switch(type) {
            case SPYGLASS:
                return true;

            default:
                return false;
        }
    }

    public static ItemStack noflags(Material material) {
        // Builds an item of the given material with every ItemFlag value added.
        return ItemBuilder
                .of(material)
                .addItemFlags(ItemFlag.values())
                .build();
    }

    public static ItemStack colorizeItem(ItemStack original, TeamColor teamColor) {
        // The item is changed in place and the same instance is returned, so any caller holding it
        // sees the new type.
        if (original == null || teamColor == null) return original;

        DyeColor dyeColor;
        try {
            // The TeamColor constant's name must equal a DyeColor constant's name; a team colour
            // with no such DyeColor leaves the item unchanged.
            dyeColor = DyeColor.valueOf(teamColor.name());
        } catch (IllegalArgumentException ignored) {
            return original; // se não for válido, devolve o item original
        }

        Material newMaterial = getColoredMaterial(original.getType(), dyeColor);
        if (newMaterial == null) return original;

        original.setType(newMaterial);
        return original;
    }
    private static Material getColoredMaterial(Material mat, DyeColor dyeColor) {
        String colorPrefix = dyeColor.name(); // ex: RED, BLUE, etc.
        String suffix = null;

        // Only the end of the name is checked. With RED, WHITE_WOOL gives RED_WOOL, and a glazed
        // terracotta also ends in TERRACOTTA, so it resolves to plain RED_TERRACOTTA.
        // CONCRETE_POWDER matches none of the suffixes and is left as it is.
        if (mat.name().endsWith("WOOL")) {
            suffix = "_WOOL";
        } else if (mat.name().endsWith("CONCRETE")) {
            suffix = "_CONCRETE";
        } else if (mat.name().endsWith("TERRACOTTA")) {
            suffix = "_TERRACOTTA";
        } else {
            return null; // Não é um item suportado
        }

        try {
            // Returns null when the combined name does not resolve, and colorizeItem then returns
            // the item untouched.
            return com.norsavo.phoenixduels.sdk.compat.Materials.match(colorPrefix + suffix).orElse(null);
        } catch (IllegalArgumentException e) {
            return null; // Combina com cor não existente
        }
    }
}
