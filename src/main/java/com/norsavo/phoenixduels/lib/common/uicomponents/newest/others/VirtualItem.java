/*
 * Describes a menu item as a base ItemStack plus separate overrides for name, lore, amount, model
 * data, flags, glow and tooltip settings, along with its slots and click handler. The with methods
 * only record settings. getItemBuilder combines them onto a copy of the base stack on each call,
 * and getItem builds from that. render first lets the view's container adjust this item, then
 * builds once and places that stack with the click consumer in every slot.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.others;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

/**
 * An item to draw in a menu before it exists: its look, the slots it goes to and what a click on
 * it does. {@link #render} places it; every setter returns the same item for chaining.
 */
public class VirtualItem {
    /**
     * The base stack; never null, since every path that sets it replaces null with air.
     */
    private ItemStack item;
    @Getter
    private String displayName;
    @Getter
    private List<String> lore;
    @Getter
    private SlotCompound slots = new SlotCompound();
    /**
     * Null keeps the base stack's amount.
     */
    private Integer amount;
    private Integer customModelData;
    /**
     * Insertion-ordered and free of duplicates; flags are only ever added here, never removed.
     */
    private final Set<ItemFlag> flags = new LinkedHashSet<>();
    private boolean glow;
    @Getter
    private boolean hideTooltip;
    @Getter
    private String tooltipStyle;
    @Getter
    private String itemModel;
    @Getter
    private Consumer<ClickViewContext> clickConsumer;

    public VirtualItem() {
        this.item = new ItemStack(Material.AIR);
    }

    public static VirtualItem air() {
        return new VirtualItem();
    }

    public static VirtualItem from(Material material) {
        return new VirtualItem().withItem(material);
    }

    public static VirtualItem from(ItemStack item) {
        return new VirtualItem().withItem(item);
    }

    public static VirtualItem from(ComplexMaterial material) {
        return new VirtualItem().withItem(material);
    }

    public static VirtualItem from(ItemBuilder builder) {
        return new VirtualItem().withItem(builder);
    }

    /**
     * Takes the item's look, its name and lore included (later calls may replace them).
     */
    public VirtualItem withItem(ItemStack item) {
        // Stored as a clone, so later edits to the caller's stack do not reach this item.
        this.item = item == null ? new ItemStack(Material.AIR) : item.clone();
        if (this.item.hasItemMeta()) {
            ItemBuilder builder = ItemBuilder.of(this.item);
            // Name and lore are taken only when the meta has them; otherwise earlier values stay,
            // so withDisplayName followed by withItem of a plain stack keeps the name.
            if (this.item.getItemMeta().hasDisplayName()) {
                this.displayName = builder.getDisplayName();
            }
            if (this.item.getItemMeta().hasLore()) {
                this.lore = new ArrayList<>(builder.getLore());
            }
        }
        return this;
    }

    public VirtualItem withItem(Material material) {
        // A null material becomes air through the ItemStack overload.
        return withItem(material == null ? null : new ItemStack(material));
    }

    public VirtualItem withItem(ComplexMaterial material) {
        return withItem(material == null ? null : material.parseItem());
    }

    public VirtualItem withItem(ItemBuilder builder) {
        return withItem(builder == null ? null : builder.build());
    }

    /**
     * Changes only the material, keeping name, lore and the rest.
     */
    public VirtualItem withMaterial(Material material) {
        // Edits a copy and swaps it in; the displayName and lore fields are untouched.
        ItemStack changed = item.clone();
        changed.setType(material);
        this.item = changed;
        return this;
    }

    public VirtualItem withSlots(SlotCompound slots) {
        // Null becomes an empty slot set, so render places nothing.
        this.slots = slots == null ? new SlotCompound() : slots;
        return this;
    }

    public VirtualItem withSlots(int... slots) {
        this.slots = new SlotCompound(slots);
        return this;
    }

    public VirtualItem withSlot(int slot) {
        this.slots = new SlotCompound(slot);
        return this;
    }

    /**
     * The slot at a column and row, both counted from 1.
     */
    public VirtualItem withSlot(int x, int y) {
        return withSlot(InventoryUtil.getPositionRaw(x, y));
    }

    public VirtualItem withDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public VirtualItem withLore(List<String> lore) {
        // Copies the list, so later changes to the caller's list are not seen.
        this.lore = lore == null ? null : new ArrayList<>(lore);
        return this;
    }

    public VirtualItem withLore(String... lore) {
        return withLore(lore == null ? null : Arrays.asList(lore));
    }

    public VirtualItem withAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public VirtualItem withCustomModelData(int customModelData) {
        // Zero means unset: withCustomModelData(0) clears an earlier value.
        this.customModelData = customModelData == 0 ? null : customModelData;
        return this;
    }

    public VirtualItem withFlag(ItemFlag... flags) {
        this.flags.addAll(Arrays.asList(flags));
        return this;
    }

    public VirtualItem withFlag(Collection<ItemFlag> flags) {
        // A null collection leaves the flags unchanged.
        if (flags != null) {
            this.flags.addAll(flags);
        }
        return this;
    }

    public VirtualItem withGlow() {
        return withGlow(true);
    }

    /**
     * An enchantment glint without a visible enchantment.
     */
    public VirtualItem withGlow(boolean glow) {
        this.glow = glow;
        return this;
    }

    public VirtualItem withHideTooltip(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
        return this;
    }

    public VirtualItem withTooltipStyle(String tooltipStyle) {
        this.tooltipStyle = tooltipStyle;
        return this;
    }

    /**
     * The model the item is drawn with, by its key ("namespace:id"); empty for the material's.
     */
    public VirtualItem withItemModel(String itemModel) {
        this.itemModel = itemModel;
        return this;
    }

    public VirtualItem whenClick(Consumer<ClickViewContext> consumer) {
        this.clickConsumer = consumer;
        return this;
    }

    /**
     * The item as it will look, with the colour codes of name and lore turned into section signs.
     */
    public ItemBuilder getItemBuilder() {
        // Works on a copy, so building never changes the stored base stack.
        ItemBuilder builder = ItemBuilder.of(item.clone());
        // An air base skips every override, so amount, name and lore are not applied to it.
        if (item.getType() == Material.AIR) {
            return builder;
        }
        if (amount != null) {
            builder.setAmount(amount);
        }
        if (displayName != null) {
            builder.setDisplayName(colorize(displayName));
        }
        if (lore != null) {
            List<String> colored = new ArrayList<>();
            for (String line : lore) {
                colored.add(colorize(line));
            }
            builder.setLore(colored);
        }
        if (customModelData != null) {
            builder.setCustomModelData(customModelData);
        }
        if (!flags.isEmpty()) {
            builder.addItemFlags(flags);
        }
        if (glow) {
            // The glint comes from Unbreaking at level 1, hidden from the tooltip by
            // HIDE_ENCHANTS.
            builder.addEnchant(Enchantment.UNBREAKING, 1);
            builder.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        if (hideTooltip) {
            builder.setHideTooltip(true);
        }
        // Called even when the values are null, unlike the other settings.
        builder.setTooltipStyle(tooltipStyle);
        builder.setItemModel(itemModel);
        return builder;
    }

    public ItemStack getItem() {
        // Builds a fresh stack from the current settings on each call.
        return getItemBuilder().build();
    }

    /**
     * Places the item in its slots, after the view's layout adjusted it, with its click consumer.
     */
    public void render(RenderViewContext context) {
        // Runs before the stack is built, so changes the container makes to this item appear in
        // every slot.
        context.getContainerView().getContainer().onRenderSlot(context, this);
        ItemStack built = getItem();
        for (int slot : slots.asArray()) {
            // Every slot gets the same built stack and the same click consumer, which may be null.
            context.setSlot(slot, built, clickConsumer);
        }
    }

    private static String colorize(String text) {
        // Only & followed by a colour or format code character is converted: "&aHi &zx" becomes
        // "§aHi &zx".
        return text == null ? null : text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }
}
