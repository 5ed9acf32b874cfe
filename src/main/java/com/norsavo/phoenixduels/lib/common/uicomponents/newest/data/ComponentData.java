/*
 * Holds what one component displays as an immutable record of slot, item, title and description.
 * Every constructor funnels into the four-argument one. Each with-method copies the other three
 * fields into a new instance, so a change gives a new object instead of altering a shared one.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.data;

import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * What a component shows: its item, title and description, and the raw slot it was made for.
 * Immutable: the with-methods give changed copies.
 */
@Getter
public class ComponentData {
    private final int slot;
    private final ItemStack item;
    private final Translatable title;
    private final Translatable description;

    public ComponentData(int slot, ItemStack item, Translatable title, Translatable description) {
        this.slot = slot;
        // A null item becomes an AIR stack, so getItem never returns null.
        this.item = item == null ? new ItemStack(Material.AIR) : item;
        this.title = title;
        this.description = description;
    }

    /**
     * Without a slot, the data defaults to raw slot 0.
     */
    public ComponentData(Material item, Translatable title, Translatable description) {
        this(0, new ItemStack(item), title, description);
    }

    public ComponentData(int slot, Material item, Translatable title, Translatable description) {
        this(slot, new ItemStack(item), title, description);
    }

    /**
     * Wraps the plain title and description lines with Translatable.literal before delegating.
     */
    public ComponentData(int slot, Material item, String title, List<String> description) {
        this(slot, new ItemStack(item), Translatable.literal(title), Translatable.literal(description));
    }

    /**
     * Passing null here also yields AIR, through the null check in the main constructor.
     */
    public ComponentData withItem(ItemStack item) {
        return new ComponentData(slot, item, title, description);
    }

    public ComponentData withTitle(Translatable title) {
        return new ComponentData(slot, item, title, description);
    }

    public ComponentData withDescription(Translatable description) {
        return new ComponentData(slot, item, title, description);
    }
}
