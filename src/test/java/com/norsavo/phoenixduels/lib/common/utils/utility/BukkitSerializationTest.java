/*
 * Checks BukkitSerialization's Base64 inventory encoding in both directions. The first test takes
 * the crystal kit string straight out of DefaultLoader's source with a regex and decodes it. It
 * checks chosen slots, then encodes and decodes again to compare arrays. The second test
 * round-trips a named item with lore plus a null slot, and checks that undecodable input is
 * refused.
 */
package com.norsavo.phoenixduels.lib.common.utils.utility;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class BukkitSerializationTest {

    /** The Crystal kit as DefaultLoader holds it (its crystalBase64Items literal). */
    private static String crystalKit() throws IOException {
        // The basedir property, or the current directory when it is unset, locates the module, and
        // ".." climbs one level before src/main. The path therefore depends on where the tests run
        // from.
        Path source = Path.of(System.getProperty("basedir", "."), "..", "src", "main", "java",
                "com", "norsavo", "phoenixduels", "limbo", "DefaultLoader.java");
        Matcher matcher = Pattern.compile("crystalBase64Items = \"([^\"]+)\"").matcher(Files.readString(source));
        // The capture group runs up to the next double quote, so the literal must be one unbroken
        // string with no escaped quotes.
        matcher.find();
        return matcher.group(1);
    }

    private static long count(ItemStack[] items, Material type) {
        // Null entries are empty slots and are skipped before the type check.
        return Arrays.stream(items).filter(item -> item != null && item.getType() == type).count();
    }

    @Test
    void crystalKitDecodesIntoItsItemsAndEncodesBackTheSame() throws IOException {
        ItemStack[] items = BukkitSerialization.deserializeInventoryFromBase64(crystalKit());

        assertEquals(41, items.length);
        ItemStack sword = items[0];
        assertEquals(Material.NETHERITE_SWORD, sword.getType());
        assertEquals(Map.of(Enchantment.SHARPNESS, 4, Enchantment.FIRE_ASPECT, 2, Enchantment.KNOCKBACK, 1,
                Enchantment.UNBREAKING, 3), sword.getItemMeta().getEnchants());
        assertEquals(Material.ENDER_PEARL, items[1].getType());
        assertEquals(16, items[1].getAmount());
        assertEquals(Material.GOLDEN_APPLE, items[2].getType());
        assertEquals(32, items[2].getAmount());
        assertEquals(Material.END_CRYSTAL, items[4].getType());
        assertEquals(64, items[4].getAmount());
        assertEquals(13, count(items, Material.TOTEM_OF_UNDYING));
        assertEquals(4, items[36].getItemMeta().getEnchantLevel(Enchantment.FEATHER_FALLING));

        ItemStack[] again = BukkitSerialization.deserializeInventoryFromBase64(BukkitSerialization.serializeInventoryToBase64(items));
        // assertArrayEquals uses ItemStack.equals, so type, amount and meta, enchantments
        // included, must survive the second encoding.
        assertArrayEquals(items, again);
    }

    @Test
    void emptySlotsStayEmptyAndUnreadableDataIsAnIllegalState() {
        ItemStack named = new ItemStack(Material.DIAMOND_SWORD);
        var meta = named.getItemMeta();
        meta.setDisplayName("§bBlade");
        meta.setLore(Arrays.asList("§7first", "§7second"));
        named.setItemMeta(meta);

        ItemStack[] decoded = BukkitSerialization.deserializeInventoryFromBase64(
                BukkitSerialization.serializeListToBase64(Arrays.asList(named, null)).trim());
        assertEquals(named, decoded[0]);
        assertEquals("§bBlade", decoded[0].getItemMeta().getDisplayName());
        assertNull(decoded[1]);

        // Data that does not decode to an item list is reported as IllegalStateException, an
        // unchecked exception, so callers need no IOException handling.
        assertThrows(IllegalStateException.class, () -> BukkitSerialization.deserializeListFromBase64("bm90IGEga2l0"));
    }
}
