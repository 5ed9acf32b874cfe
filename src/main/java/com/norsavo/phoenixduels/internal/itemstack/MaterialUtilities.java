package com.norsavo.phoenixduels.internal.itemstack;

import java.util.Comparator;
import java.util.EnumSet;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Sorts materials into armor, tool and special sets, used for lore coloring and ordering. The sets
 * are filled once at class load and read only after that.
 */
public class MaterialUtilities {

    private static final EnumSet<Material> ARMOR_MATERIALS = EnumSet.noneOf(Material.class);
    private static final EnumSet<Material> TOOL_MATERIALS = EnumSet.noneOf(Material.class);
    private static final EnumSet<Material> SPECIAL_MATERIALS = EnumSet.noneOf(Material.class);

    static {
        // Añadir materiales de armadura
        for (Material material : new Material[]{
                Material.CHAINMAIL_BOOTS, Material.CHAINMAIL_CHESTPLATE,
                Material.CHAINMAIL_HELMET, Material.CHAINMAIL_LEGGINGS,
                Material.LEATHER_BOOTS, Material.LEATHER_CHESTPLATE,
                Material.LEATHER_HELMET, Material.LEATHER_LEGGINGS,
                Material.IRON_HELMET, Material.IRON_CHESTPLATE,
                Material.IRON_LEGGINGS, Material.IRON_BOOTS,
                Material.GOLDEN_HELMET, Material.GOLDEN_CHESTPLATE,
                Material.GOLDEN_LEGGINGS, Material.GOLDEN_BOOTS,
                Material.DIAMOND_BOOTS, Material.DIAMOND_CHESTPLATE,
                Material.DIAMOND_HELMET, Material.DIAMOND_LEGGINGS,
                Material.NETHERITE_HELMET, Material.NETHERITE_CHESTPLATE,
                Material.NETHERITE_LEGGINGS, Material.NETHERITE_BOOTS,
                Material.SHIELD
        }) {
            // The null check leaves out any material constant that resolves to null. That is only
            // defensive, since enum constants are never null.
            if (material != null) {
                ARMOR_MATERIALS.add(material);
            }
        }

        // Añadir materiales de herramientas
        for (Material material : new Material[]{
                Material.WOODEN_AXE, Material.WOODEN_HOE,
                Material.WOODEN_PICKAXE, Material.WOODEN_SHOVEL,
                Material.WOODEN_SWORD, Material.STONE_AXE,
                Material.STONE_HOE, Material.STONE_PICKAXE,
                Material.STONE_SHOVEL, Material.STONE_SWORD,
                Material.IRON_HOE, Material.IRON_PICKAXE,
                Material.IRON_SHOVEL, Material.IRON_SWORD,
                Material.GOLDEN_HOE, Material.GOLDEN_PICKAXE,
                Material.GOLDEN_SHOVEL, Material.GOLDEN_SWORD,
                Material.DIAMOND_AXE, Material.DIAMOND_HOE,
                Material.DIAMOND_PICKAXE, Material.DIAMOND_SHOVEL,
                Material.DIAMOND_SWORD, Material.NETHERITE_AXE,
                Material.NETHERITE_HOE, Material.NETHERITE_PICKAXE,
                Material.NETHERITE_SWORD, Material.NETHERITE_SHOVEL,
                Material.BOW, Material.CROSSBOW,
                Material.TOTEM_OF_UNDYING, Material.SPECTRAL_ARROW,
        }) {
            if (material != null) {
                TOOL_MATERIALS.add(material);
            }
        }

        // Añadir materiales especiales
        for (Material material : new Material[]{
                Material.DRAGON_EGG, Material.ENDER_PEARL,
                Material.GOLDEN_APPLE, Material.ENCHANTED_GOLDEN_APPLE,
                Material.CHORUS_FRUIT, Material.POTION, Material.LINGERING_POTION, Material.SPLASH_POTION
        }) {
            if (material != null) {
                SPECIAL_MATERIALS.add(material);
            }
        }
    }

    // Métodos para verificar el tipo de Material
    public static boolean isArmor(Material material) {
        return ARMOR_MATERIALS.contains(material);
    }

    public static boolean isTool(Material material) {
        return TOOL_MATERIALS.contains(material);
    }

    public static boolean isSpecial(Material material) {
        return SPECIAL_MATERIALS.contains(material);
    }

    // Método para crear un comparador basado en el tipo de Material
    public static Comparator<ItemStack> createComparatorBasedOnMaterial() {
        // Ordering: materials in no set come first and compare as equal; any material in a set
        // sorts after them. Materials in any set order by enum ordinal, whether or not they
        // share the same set.
        return (item1, item2) -> {
            Material material1 = item1.getType();
            Material material2 = item2.getType();

            // A null type sorts before everything else.
            if (material1 == material2) return 0;
            if (material1 == null) return -1;
            if (material2 == null) return 1;

            boolean isMaterial1Armor = ARMOR_MATERIALS.contains(material1);
            boolean isMaterial2Armor = ARMOR_MATERIALS.contains(material2);
            boolean isMaterial1Tool = TOOL_MATERIALS.contains(material1);
            boolean isMaterial2Tool = TOOL_MATERIALS.contains(material2);
            boolean isMaterial1Special = SPECIAL_MATERIALS.contains(material1);
            boolean isMaterial2Special = SPECIAL_MATERIALS.contains(material2);

            if (!isMaterial1Armor && !isMaterial1Tool && !isMaterial1Special &&
                    !isMaterial2Armor && !isMaterial2Tool && !isMaterial2Special) {
                return 0; // Ninguno es parte de los conjuntos especiales
            }

            if ((isMaterial1Armor || isMaterial1Tool || isMaterial1Special) &&
                    !isMaterial2Armor && !isMaterial2Tool && !isMaterial2Special) {
                return 1; // Solo el primer material es parte de un conjunto especial
            }

            if (!isMaterial1Armor && !isMaterial1Tool && !isMaterial1Special &&
                    (isMaterial2Armor || isMaterial2Tool || isMaterial2Special)) {
                return -1; // Solo el segundo material es parte de un conjunto especial
            }

            if (isMaterial1Armor && isMaterial2Armor || isMaterial1Tool && isMaterial2Tool ||
                    isMaterial1Special && isMaterial2Special) {
                return Integer.compare(material1.ordinal(), material2.ordinal());
            }

            // Reached when both materials are in sets but in different ones, for example armor
            // versus tool. Such pairs are also ordered by enum ordinal.
            return Integer.compare(material1.ordinal(), material2.ordinal());
        };
    }
}
