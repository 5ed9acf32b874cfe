/*
 * Holds the item shapes a menu settings file can use, each field bound to a config path through
 * ConfigField. They form a ladder: name and lore at the base, then material, model data, item
 * model, glow and tooltip settings, then branches that add slots and amount, click actions, or a
 * single raw slot. ItemStateConfiguration keeps an on and an off look and turns into a full
 * ItemConfiguration for either through as(). Cloning starts from a field-by-field copy and then
 * gives each clone its own lore and actions lists, while material and slot objects stay shared
 * with the original.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration;

import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;

/**
 * The shapes of a menu item in a settings file, from just a name and lore up to a full item with
 * slots, look and click actions. Click actions are serialized actions ("[MENU] stats",
 * "[SOUND] UI_BUTTON_CLICK;0.1;1"...) run through the actions framework.
 */
public final class ContainerItemsConfiguration {

    /**
     * Only a holder for the nested types; it is never instantiated.
     */
    private ContainerItemsConfiguration() {
    }

    /**
     * Gives a list the config owns alone: null becomes an empty list, otherwise the elements are
     * copied, so later changes to the caller's list do not reach the item.
     */
    private static List<String> copy(List<String> lines) {
        return lines == null ? new ArrayList<>() : new ArrayList<>(lines);
    }

    /**
     * A name and a lore only (the look comes from elsewhere).
     */
    @Getter
    @Setter
    public static class NonDisplayBasicItemConfiguration implements Cloneable {
        @ConfigField(path = "display-name")
        protected String displayName = "";

        @ConfigField(path = "lore")
        protected List<String> lore = new ArrayList<>();

        /**
         * Keeps the field defaults, an empty name and lore; each subclass's no-argument
         * constructor chains here.
         */
        protected NonDisplayBasicItemConfiguration() {
        }

        /**
         * The name is stored as given, null included; only the lore is copied.
         */
        public NonDisplayBasicItemConfiguration(String displayName, List<String> lore) {
            this.displayName = displayName;
            this.lore = copy(lore);
        }

        @Override
        public NonDisplayBasicItemConfiguration clone() {
            try {
                // Object.clone copies every field, which would leave the lore list shared, so it
                // is replaced with a copy; the exception cannot occur because the class implements
                // Cloneable.
                NonDisplayBasicItemConfiguration clone = (NonDisplayBasicItemConfiguration) super.clone();
                clone.lore = copy(lore);
                return clone;
            } catch (CloneNotSupportedException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * An item's look, without slots or actions.
     */
    @Getter
    @Setter
    public static class NonSlotBasicItemConfiguration extends NonDisplayBasicItemConfiguration {
        @ConfigField(path = "material")
        protected ComplexMaterial material = new ComplexMaterial(Material.STONE);

        @ConfigField(path = "custom-model-data")
        protected int customModelData;

        @ConfigField(path = "item-model")
        protected String itemModel = "";

        @ConfigField(path = "glow")
        protected boolean glow;

        /**
         * Boxed, so a loaded value can be null; ConfigurableLayout compares it with Boolean.TRUE,
         * which treats null as false.
         */
        @ConfigField(path = "hide-tooltip")
        protected Boolean hideTooltip = false;

        @ConfigField(path = "tooltip-style")
        protected String tooltipStyle = "";

        protected NonSlotBasicItemConfiguration() {
        }

        /**
         * Hide-tooltip and tooltip style are not parameters here and keep their defaults, false
         * and an empty string.
         */
        public NonSlotBasicItemConfiguration(ComplexMaterial material, int customModelData, String itemModel, boolean glow, String displayName, List<String> lore) {
            super(displayName, lore);
            this.material = material;
            this.customModelData = customModelData;
            this.itemModel = itemModel;
            this.glow = glow;
        }

        @Override
        public NonSlotBasicItemConfiguration clone() {
            // Adds no lists of its own, so the parent's clone, with its lore copy, is enough; only
            // the return type is narrowed.
            return (NonSlotBasicItemConfiguration) super.clone();
        }
    }

    /**
     * An item's look and click actions, placed by the menu's code.
     */
    @Getter
    @Setter
    public static class NonSlotItemConfiguration extends NonSlotBasicItemConfiguration {
        @ConfigField(path = "actions")
        protected List<String> actions = new ArrayList<>();

        protected NonSlotItemConfiguration() {
        }

        public NonSlotItemConfiguration(ComplexMaterial material, int customModelData, String itemModel, boolean glow, String displayName, List<String> lore, List<String> actions) {
            super(material, customModelData, itemModel, glow, displayName, lore);
            this.actions = copy(actions);
        }

        /**
         * Same as the full constructor with an empty item model.
         */
        public NonSlotItemConfiguration(ComplexMaterial material, int customModelData, boolean glow, String displayName, List<String> lore, List<String> actions) {
            this(material, customModelData, "", glow, displayName, lore, actions);
        }

        @Override
        public NonSlotItemConfiguration clone() {
            // Gives the clone its own actions list after the parent's clone copied the lore.
            NonSlotItemConfiguration clone = (NonSlotItemConfiguration) super.clone();
            clone.actions = copy(actions);
            return clone;
        }
    }

    /**
     * An item's slots, amount and look, without actions.
     */
    @Getter
    @Setter
    public static class NonActionsItemConfiguration extends NonSlotBasicItemConfiguration {
        /**
         * A SlotCompound that can hold several slots; ConfigurableLayout skips items whose slot is
         * null, empty or starts below zero.
         */
        @ConfigField(path = "slot")
        protected SlotCompound slot = new SlotCompound();

        /**
         * ConfigurableLayout draws at least one even when this is zero or negative.
         */
        @ConfigField(path = "amount")
        protected int amount = 1;

        protected NonActionsItemConfiguration() {
        }

        public NonActionsItemConfiguration(SlotCompound slot, ComplexMaterial material, int amount, int customModelData, String itemModel, boolean glow, String displayName, List<String> lore) {
            super(material, customModelData, itemModel, glow, displayName, lore);
            this.slot = slot;
            this.amount = amount;
        }

        @Override
        public NonActionsItemConfiguration clone() {
            // No extra lists; the parent's clone already copied the lore.
            return (NonActionsItemConfiguration) super.clone();
        }
    }

    /**
     * A full item: slots, amount, look and click actions.
     */
    @Getter
    @Setter
    public static class ItemConfiguration extends NonActionsItemConfiguration {
        /**
         * A separate field from the one in NonSlotItemConfiguration, since this branch descends
         * from NonActionsItemConfiguration instead.
         */
        @ConfigField(path = "actions")
        protected List<String> actions = new ArrayList<>();

        protected ItemConfiguration() {
        }

        public ItemConfiguration(SlotCompound slot, ComplexMaterial material, int amount, int customModelData, String itemModel, boolean glow, boolean hideTooltip, String displayName, List<String> lore, List<String> actions) {
            super(slot, material, amount, customModelData, itemModel, glow, displayName, lore);
            // Hide-tooltip is set after the parent constructors, none of which takes it; the
            // boolean is boxed into the Boolean field.
            this.hideTooltip = hideTooltip;
            this.actions = copy(actions);
        }

        /**
         * Defaults hide-tooltip to false.
         */
        public ItemConfiguration(SlotCompound slot, ComplexMaterial material, int amount, int customModelData, String itemModel, boolean glow, String displayName, List<String> lore, List<String> actions) {
            this(slot, material, amount, customModelData, itemModel, glow, false, displayName, lore, actions);
        }

        /**
         * Defaults the item model to an empty string, then hide-tooltip to false through the
         * overload above.
         */
        public ItemConfiguration(SlotCompound slot, ComplexMaterial material, int amount, int customModelData, boolean glow, String displayName, List<String> lore, List<String> actions) {
            this(slot, material, amount, customModelData, "", glow, displayName, lore, actions);
        }

        @Override
        public ItemConfiguration clone() {
            ItemConfiguration clone = (ItemConfiguration) super.clone();
            // Lore was copied by the parent's clone; the actions list is copied here.
            clone.actions = copy(actions);
            return clone;
        }
    }

    /**
     * An item at one raw slot (a hotbar slot, say), with look and click actions.
     */
    @Getter
    @Setter
    public static class SingleSlotItemConfiguration extends NonSlotItemConfiguration {
        /**
         * A plain int, unlike the SlotCompound kept under the same path by
         * NonActionsItemConfiguration and ItemStateConfiguration; defaults to 0.
         */
        @ConfigField(path = "slot")
        protected int slot;

        protected SingleSlotItemConfiguration() {
        }

        public SingleSlotItemConfiguration(int slot, ComplexMaterial material, int customModelData, String itemModel, boolean glow, String displayName, List<String> lore, List<String> actions) {
            super(material, customModelData, itemModel, glow, displayName, lore, actions);
            this.slot = slot;
        }

        public SingleSlotItemConfiguration(int slot, ComplexMaterial material, int customModelData, boolean glow, String displayName, List<String> lore, List<String> actions) {
            this(slot, material, customModelData, "", glow, displayName, lore, actions);
        }

        @Override
        public SingleSlotItemConfiguration clone() {
            // Lore and actions were copied by the parent clones; the int slot needs nothing more.
            return (SingleSlotItemConfiguration) super.clone();
        }
    }

    /**
     * An item at one raw slot with its look, without actions.
     */
    @Getter
    @Setter
    public static class NonActionsSingleSlotItemConfiguration extends NonSlotBasicItemConfiguration {
        /**
         * A single int slot, defaulting to 0; this type carries no actions.
         */
        @ConfigField(path = "slot")
        protected int slot;

        protected NonActionsSingleSlotItemConfiguration() {
        }

        @Override
        public NonActionsSingleSlotItemConfiguration clone() {
            return (NonActionsSingleSlotItemConfiguration) super.clone();
        }
    }

    /**
     * An item that looks one way when its state is on and another when off, with one name, lore
     * and actions.
     */
    @Getter
    @Setter
    public static class ItemStateConfiguration extends NonDisplayBasicItemConfiguration {
        @ConfigField(path = "slot")
        protected SlotCompound slot = new SlotCompound();

        /**
         * Defaults to a lime pane for on, while the off material defaults to a red pane.
         */
        @ConfigField(path = "on.material")
        protected ComplexMaterial onMaterial = new ComplexMaterial(Material.LIME_STAINED_GLASS_PANE);

        @ConfigField(path = "on.custom-model-data")
        protected int onCustomModelData;

        @ConfigField(path = "on.item-model")
        protected String onItemModel = "";

        @ConfigField(path = "on.glow")
        protected boolean onGlow;

        @ConfigField(path = "off.material")
        protected ComplexMaterial offMaterial = new ComplexMaterial(Material.RED_STAINED_GLASS_PANE);

        @ConfigField(path = "off.custom-model-data")
        protected int offCustomModelData;

        @ConfigField(path = "off.item-model")
        protected String offItemModel = "";

        @ConfigField(path = "off.glow")
        protected boolean offGlow;

        /**
         * One actions list for both states; as() hands it on whichever state is chosen.
         */
        @ConfigField(path = "actions")
        protected List<String> actions = new ArrayList<>();

        protected ItemStateConfiguration() {
        }

        public ItemStateConfiguration(SlotCompound slot,
                                      ComplexMaterial onMaterial, int onCustomModelData, String onItemModel, boolean onGlow,
                                      ComplexMaterial offMaterial, int offCustomModelData, String offItemModel, boolean offGlow,
                                      String displayName, List<String> lore, List<String> actions) {
            super(displayName, lore);
            this.slot = slot;
            this.onMaterial = onMaterial;
            this.onCustomModelData = onCustomModelData;
            this.onItemModel = onItemModel;
            this.onGlow = onGlow;
            this.offMaterial = offMaterial;
            this.offCustomModelData = offCustomModelData;
            this.offItemModel = offItemModel;
            this.offGlow = offGlow;
            this.actions = copy(actions);
        }

        public ItemStateConfiguration(SlotCompound slot,
                                      ComplexMaterial onMaterial, int onCustomModelData, boolean onGlow,
                                      ComplexMaterial offMaterial, int offCustomModelData, boolean offGlow,
                                      String displayName, List<String> lore, List<String> actions) {
            // Same as the full constructor with empty item models for both states.
            this(slot, onMaterial, onCustomModelData, "", onGlow, offMaterial, offCustomModelData, "", offGlow, displayName, lore, actions);
        }

        /**
         * The full item for the state: the on or off look, with the shared name, lore and actions.
         */
        public ItemConfiguration as(boolean on) {
            // Amount is always 1 and hide-tooltip false through the nine-argument constructor;
            // that constructor copies the lore and actions, but the slot and material objects are
            // this item's own. For example, as(false) on the defaults gives a red pane with
            // offGlow and offCustomModelData, under the shared name and lore.
            return new ItemConfiguration(slot,
                    on ? onMaterial : offMaterial,
                    1,
                    on ? onCustomModelData : offCustomModelData,
                    on ? onItemModel : offItemModel,
                    on ? onGlow : offGlow,
                    displayName, lore, actions);
        }

        @Override
        public ItemStateConfiguration clone() {
            ItemStateConfiguration clone = (ItemStateConfiguration) super.clone();
            // The base clone copied the lore; actions are copied here, while the slot and the two
            // materials stay shared.
            clone.actions = copy(actions);
            return clone;
        }
    }
}
