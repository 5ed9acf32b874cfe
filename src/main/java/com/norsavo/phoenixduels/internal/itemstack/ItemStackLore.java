/*
 * Builds lore lines that describe item stacks. Each stack gets a header made of the point
 * character, a colored name and, when needed, an xN quantity. Its enchantments are then listed
 * either one per indented line or packed into a parenthesized list wrapped at 50 characters. The
 * array overloads first merge similar stacks into clones, then sort them with the material-based
 * comparator, then render each one. The two-argument overload renders the full form first and
 * falls back to the compact form when the full form passes 20 lines. Enchantment names come from a
 * fixed key table with a humanized fallback, and levels are shown as Roman numerals.
 */
package com.norsavo.phoenixduels.internal.itemstack;

import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStackLore {

    private static final char POINT_CHAR = '◉';
    /**
     * Puts materials outside the armor, tool and special sets before those inside them, and
     * List.sort is stable, so stacks that compare as equal keep their input order.
     */
    private static final Comparator<ItemStack> ITEMSTACK_COMPARATOR = MaterialUtilities.createComparatorBasedOnMaterial();

    /**
     * Generates the lore for a single ItemStack.
     *
     * @param leftSpacing leftorient spacing. For example, " ", "   ".
     * @param item The ItemStack from which it will generate the lore.
     * @param minifyEnchantments Whether or not to minify the enchantments.
     * @return A `List<String>` with the lore.
     */
    public static List<String> generateLore(String leftSpacing, ItemStack item, boolean minifyEnchantments) {
        List<String> lore = new ArrayList<>();

        String itemName = "";
        // A custom display name is always shown in gray (§7); without one, extractDefaultName
        // colors the material name by its category.
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName())
            itemName = "§7" + item.getItemMeta().getDisplayName();
        else
            itemName = extractDefaultName(item.getType());

        // For example, an amount of 3 gives "x3".
        String formattedQuantity = String.format("x%s", item.getAmount());
        if (item.hasItemMeta()) {
            if (minifyEnchantments) {
                String minifiedEnchantments = getMinifiedEnchantments(item.getItemMeta().getEnchants(), "_");
                // The "_" delimiter joins each enchantment name to its level, so the space-based
                // splitter can never move a level away from the last word of its name; underscores
                // become spaces again after splitting.
                List<String> lines = splitString(minifiedEnchantments, 50).stream().map(t -> t.replace("_", " ")).collect(Collectors.toList());
                String text = item.getAmount() > 1 ?
                        String.format("%s§8%s %s §8%s", leftSpacing, POINT_CHAR, itemName, formattedQuantity) :
                        String.format("%s§8%s %s", leftSpacing, POINT_CHAR, itemName);

                // An item with meta but no enchantments gets an empty minified string, which
                // splits into no chunks, so only the header is added.
                if (lines.size() > 0) {
                    lore.add(String.format("%s §8%s", text, lines.get(0)));
                    // Continuation lines are padded with text.length() + 2 spaces through the
                    // empty "%Ns" argument. For example, a header of 20 characters gives 22
                    // leading spaces. The length counts the § color codes as characters.
                    int spacing = text.length() + 2;
                    for (int i = 1; i < lines.size(); i++) {
                        lore.add(String.format("%" + spacing + "s§8%s", "", lines.get(i)));
                    }
                } else {
                    lore.add(text);
                }
            } else {
                if (item.getAmount() > 1) {
                    lore.add(String.format("%s§8%s %s §8%s", leftSpacing, POINT_CHAR, itemName, formattedQuantity));
                } else {
                    lore.add(String.format("%s§8%s %s", leftSpacing, POINT_CHAR, itemName));
                }
                ItemMeta meta = item.getItemMeta();
                for (Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet()) {
                    // Enchantment lines use the left spacing doubled, so they sit one step deeper
                    // than the header.
                    lore.add(String.format("%s§8%s %s %s", leftSpacing + leftSpacing, POINT_CHAR, getEnchantmentName(entry.getKey()), intToRoman(entry.getValue())));
                }
            }
        } else {
            // Without item meta the quantity is always shown, even when the amount is 1.
            lore.add(String.format("%s§8%s %s §8%s", leftSpacing, POINT_CHAR, itemName, formattedQuantity));
        }
        return lore;
    }

    /**
     * For example, Sharpness 5 and Unbreaking 3 with "_" give "(Sharpness_V, Unbreaking_III)"; the
     * order follows the map's iteration order.
     */
    private static String getMinifiedEnchantments(Map<Enchantment, Integer> enchantments, String delimiter) {
        if (enchantments.size() == 0)
            return "";

        StringBuilder builder = new StringBuilder();
        builder.append("(");

        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            builder.append(String.format("%s%s%s, ", getEnchantmentName(entry.getKey()), delimiter, intToRoman(entry.getValue())));
        }

        // Drops the ", " left after the last entry; the empty-map return above ensures at least
        // one entry was appended.
        builder.setLength(builder.length() - 2);
        builder.append(")");

        return builder.toString();
    }

    /**
     * Greedy word wrap that packs space-separated words into chunks of at most baseSize
     * characters, counting one separating space per word.
     */
    private static List<String> splitString(String text, int baseSize) {
        List<String> chunks = new ArrayList<>();
        String[] words = text.split(" ");
        String current = "";

        for (String word : words) {
            // For example, with baseSize 50, a current chunk of 45 characters and a 5-character
            // word give 45 + 5 + 1 = 51, so the chunk is closed and the word starts the next one.
            if (current.length() + word.length() + 1 <= baseSize) { // +1 para incluir el espacio
                current += " " + word;
                // Adding the first word to an empty chunk leaves a leading space, which is removed
                // here.
                if (current.startsWith(" ")) {
                    current = current.substring(1);
                }
            } else {
                chunks.add(current);
                current = word;
            }
        }

        if (!current.isEmpty()) {
            chunks.add(current);
        }

        return chunks;
    }

    /**
     * Generates the lore for an array of ItemStacks.
     *
     * @param leftSpacing leftorient spacing. For example, " ", "   ".
     * @param rawItems An array of the ItemStacks from which it will generate the lore.
     * @param compactLore Whether or not to compact the lore.
     * @return A `List<String>` with the lore.
     */
    public static List<String> generateLore(String leftSpacing, ItemStack[] rawItems, boolean compactLore) {
        // Merging comes before sorting, so each similar group is rendered once with its summed
        // amount.
        List<ItemStack> items = compact(rawItems);
        items.sort(ITEMSTACK_COMPARATOR);
        List<String> lore = new ArrayList<>();
        for (ItemStack item : items) {
            // compactLore is passed as minifyEnchantments, so compact mode only changes how
            // enchantments are laid out.
            lore.addAll(generateLore(leftSpacing, item, compactLore));
        }
        return lore;
    }

    /**
     * Generates the lore for an array of `ItemStacks`.
     *
     * @param leftSpacing leftorient spacing. For example, " ", "   ".
     * @param rawItems An array of the `ItemStacks` from which it will generate the lore.
     * @return A `List<String>` with the lore.
     */
    public static List<String> generateLore(String leftSpacing, ItemStack[] rawItems) {
        List<String> lore = generateLore(leftSpacing, rawItems, false);
        // If the full form passes 20 lines, the lore is rebuilt in compact form; that result is
        // returned even if it is still longer than 20 lines.
        if (lore.size() > 20) {
            return generateLore(leftSpacing, rawItems, true);
        }
        return lore;
    }

    private static List<ItemStack> compact(ItemStack[] items) {
        List<ItemStack> compactedItems = new ArrayList<>();
        for (ItemStack item : items) {
            // Zero-amount stacks are skipped and never appear in the lore.
            if (item.getAmount() == 0) continue;
            boolean foundSimilar = false;
            for (ItemStack compactedItem : compactedItems) {
                // isSimilar compares everything except amount, so stacks of one kind merge no
                // matter how many each holds.
                if (!item.isSimilar(compactedItem)) {
                    continue;
                }
                int amount = compactedItem.getAmount() + item.getAmount();
                // The sum is written only when it is positive; otherwise the existing amount
                // stays.
                if (amount > 0) {
                    compactedItem.setAmount(amount);
                }
                foundSimilar = true;
                break;
            }
            if (!foundSimilar) {
                // Adds a clone, so the amount updates above change the copy and not the caller's
                // array elements.
                compactedItems.add(item.clone());
            }
        }
        return compactedItems;
    }

    private static String extractDefaultName(Material material) {
        String name;
        // Armor is checked first and shown in blue (§9); tools and special items are yellow (§e);
        // anything else is gray (§7).
        if (MaterialUtilities.isArmor(material))
            name = String.format("§9%s", StringUtil.humanize(material));
        else if (MaterialUtilities.isTool(material))
            name = String.format("§e%s", StringUtil.humanize(material));
        else if (MaterialUtilities.isSpecial(material))
            name = String.format("§e%s", StringUtil.humanize(material));
        else
            name = String.format("§7%s", StringUtil.humanize(material));

        return name;
    }

    private static String getEnchantmentName(Enchantment enchantment) {
        // Maps each enchantment key name to the name players see, grouped by the kind of gear it
        // applies to.
        switch (enchantment.getName()) {
            // Armadura
            case "PROTECTION_ENVIRONMENTAL":
                return "Protection";
            case "PROTECTION_FIRE":
                return "Fire Protection";
            case "PROTECTION_FALL":
                return "Feather Falling";
            case "PROTECTION_EXPLOSIONS":
                return "Blast Protection";
            case "PROTECTION_PROJECTILE":
                return "Projectile Protection";
            case "OXYGEN":
                return "Respiration";
            case "WATER_WORKER":
                return "Aqua Affinity";
            case "THORNS":
                return "Thorns";
            case "DEPTH_STRIDER":
                return "Depth Strider";
            case "FROST_WALKER":
                return "Frost Walker";
            case "BINDING_CURSE":
                return "Curse of Binding";
            case "SOUL_SPEED":
                return "Soul Speed";

            // Espadas
            case "DAMAGE_ALL":
                return "Sharpness";
            case "DAMAGE_UNDEAD":
                return "Smite";
            case "DAMAGE_ARTHROPODS":
                return "Bane of Arthropods";
            case "KNOCKBACK":
                return "Knockback";
            case "FIRE_ASPECT":
                return "Fire Aspect";
            case "LOOT_BONUS_MOBS":
                return "Looting";
            case "SWEEPING_EDGE":
                return "Sweeping Edge";

            // Herramientas
            case "DIG_SPEED":
                return "Efficiency";
            case "SILK_TOUCH":
                return "Silk Touch";
            case "DURABILITY":
                return "Unbreaking";
            case "LOOT_BONUS_BLOCKS":
                return "Fortune";

            // Arcos
            case "ARROW_DAMAGE":
                return "Power";
            case "ARROW_KNOCKBACK":
                return "Punch";
            case "ARROW_FIRE":
                return "Flame";
            case "ARROW_INFINITE":
                return "Infinity";
        }
        // Keys missing from the table are humanized instead of mapped to a fixed display name.
        return StringUtil.humanize(enchantment.getName());
    }

    /**
     * Greedy conversion that subtracts the largest value that fits, including the subtractive
     * pairs. For example, 14 gives X, then IV, so "XIV". Zero or negative input returns "".
     */
    private static String intToRoman(int num) {
        int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] romanLetters = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder roman = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            while (num >= values[i]) {
                num -= values[i];
                roman.append(romanLetters[i]);
            }
        }
        return roman.toString();
    }

}
