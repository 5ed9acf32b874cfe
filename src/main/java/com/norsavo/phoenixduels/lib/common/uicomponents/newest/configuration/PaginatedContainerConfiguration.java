/*
 * Extends the menu settings with a pagination section whose PaginationConfiguration holds the
 * list's alignment, slots, fill item and previous and next buttons, each read from its own config
 * path. Cloning builds on the parent: settings and items are copied there, then the pagination
 * section is cloned so the copy gets its own fill and button items.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

import java.util.ArrayList;
import java.util.Collections;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;

/**
 * The settings file of a menu with a paginated list: also the list's slots, alignment, the item
 * on its free slots and the page buttons.
 */
@Getter
public class PaginatedContainerConfiguration extends ContainerConfiguration {

    @ConfigField(path = "pagination")
    protected PaginationConfiguration pagination = new PaginationConfiguration();

    @Override
    public PaginatedContainerConfiguration clone() {
        PaginatedContainerConfiguration clone = (PaginatedContainerConfiguration) super.clone();
        // Runs after the parent's clone has copied settings and items, so only the pagination
        // section is left to separate.
        clone.pagination = pagination.clone();
        return clone;
    }

    /**
     * A paginated list's layout.
     */
    @Getter
    @Setter
    public static class PaginationConfiguration implements Cloneable {
        @ConfigField(path = "align-items")
        private PaginationSettings.ItemsAlign alignItems = PaginationSettings.ItemsAlign.LEFT;

        @ConfigField(path = "slots")
        private SlotCompound slots = SlotCompound.fromGrid(10, 3, 7);

        /**
         * The default fill item is air with no name, lore or actions.
         */
        @ConfigField(path = "fill-item")
        private ContainerItemsConfiguration.NonSlotItemConfiguration fillItem = new ContainerItemsConfiguration.NonSlotItemConfiguration(
                new ComplexMaterial(Material.AIR), 0, false, "", new ArrayList<>(), new ArrayList<>());

        /**
         * The buttons default to arrows named with color codes and a lore line holding %page%;
         * ConfigurablePaginatedLayout builds its page controls from their slot, look, name and
         * lore only.
         */
        @ConfigField(path = "previous-item")
        private ContainerItemsConfiguration.ItemConfiguration previousItem = new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(45), new ComplexMaterial(Material.ARROW), 1, 0, false, "&aPrevious page",
                new ArrayList<>(Collections.singletonList("&8(Page %page%)")), new ArrayList<>());

        @ConfigField(path = "next-item")
        private ContainerItemsConfiguration.ItemConfiguration nextItem = new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(53), new ComplexMaterial(Material.ARROW), 1, 0, false, "&aNext page",
                new ArrayList<>(Collections.singletonList("&8(Page %page%)")), new ArrayList<>());

        /**
         * Keeps all field defaults.
         */
        public PaginationConfiguration() {
        }

        /**
         * Stores the given objects without copying them, so they stay shared with the caller.
         */
        public PaginationConfiguration(PaginationSettings.ItemsAlign alignItems, SlotCompound slots,
                                       ContainerItemsConfiguration.NonSlotItemConfiguration fillItem,
                                       ContainerItemsConfiguration.ItemConfiguration previousItem,
                                       ContainerItemsConfiguration.ItemConfiguration nextItem) {
            this.alignItems = alignItems;
            this.slots = slots;
            this.fillItem = fillItem;
            this.previousItem = previousItem;
            this.nextItem = nextItem;
        }

        @Override
        public PaginationConfiguration clone() {
            try {
                // Object.clone leaves the three item objects shared, so each is cloned; alignItems
                // and slots keep the same objects, and the exception cannot occur since the class
                // implements Cloneable.
                PaginationConfiguration clone = (PaginationConfiguration) super.clone();
                clone.fillItem = fillItem.clone();
                clone.previousItem = previousItem.clone();
                clone.nextItem = nextItem.clone();
                return clone;
            } catch (CloneNotSupportedException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
