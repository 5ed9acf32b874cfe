/*
 * Provides an inventory menu for editing the 41 item slots of a kit: hotbar, three storage rows,
 * four armor pieces and one extra slot, spread over a six-row container. onRender draws filler
 * rows, the action buttons and one entry per kit slot through prepareItem or prepareEmpty. onClick
 * maps the clicked cell back to a kit slot with getKitItemSlot, then edits the kit's item list to
 * mimic pick-up, place, swap, split and shift-click moves. Edits go straight into the Kit object
 * and onClose registers or saves it. When a PremadeKitLoadout is linked, the menu can switch which
 * kit it edits through a SelectOptionMenu.
 */
package com.norsavo.phoenixduels.registry.menus.kit;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.limbo.InventoryUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.menus.selector.SelectOptionMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Grid layout uses 1-based columns and rows: row 1 holds armor at columns 2 to 5 and the extra
 * slot at column 8, rows 2 to 4 hold kit slots 10 to 36, row 5 holds hotbar slots 1 to 9, and row
 * 6 holds the buttons. Rows 1 and 6 are otherwise filler.
 */
public class KitItemsEditorMenu extends GenericConfigurableLayout<KitItemsEditorMenu.KitItemsEditorMenuConfiguration> {

    /**
     * Menu reopened by the go-back button; when null, no go-back button is drawn.
     */
    private final ContainerLayout parent;
    /**
     * Not final because picking a kit in the link selector replaces it, so later renders, clicks
     * and the save on close act on the newly chosen kit.
     */
    private Kit kit;
    /**
     * Null means unlinked mode: the import button is drawn and the linked-kit button is not. Both
     * default to column 3 of row 6, and this field decides which one is set.
     */
    private final PremadeKitLoadout linkedLoadout;
    /**
     * Run after the link selector changes the kit; may be null.
     */
    private final Runnable onLinkedKitChange;

    /**
     * Builds an unlinked editor with no loadout and no change callback.
     */
    public KitItemsEditorMenu(KitItemsEditorMenuConfiguration configuration, ContainerLayout parent, Kit kit) {
        this(configuration, parent, kit, null, null);
    }

    public KitItemsEditorMenu(KitItemsEditorMenuConfiguration configuration, ContainerLayout parent, Kit kit, PremadeKitLoadout linkedLoadout, Runnable onLinkedKitChange) {
        super(configuration);
        this.parent = parent;
        this.kit = kit;
        this.linkedLoadout = linkedLoadout;
        this.onLinkedKitChange = onLinkedKitChange;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Passing false lets the viewer handle items in their own inventory while the editor is
        // open; onClick then ignores clicks outside the top inventory.
        view.setCancelOnOtherInventoryClick(false);
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        // The configured title is resolved against the viewer before display, and the row count
        // picks the container type.
        context.setContainerTitle(Placeholders.setPlaceholders(getConfiguration().getSettings().getTitle(), context.getViewer()));
        context.setContainerType(ContainerType.fromRows(getConfiguration().getSettings().getRows()));
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);

        // Filler fills rows 1 and 6 first, so the buttons and the armor and extra-slot entries
        // drawn later overwrite their cells.
        ComplexMaterial fillerMaterial = getConfiguration().getFillerMaterial();
        String fillerDisplayName = getConfiguration().getFillerDisplayName();
        for (int x = 1; x <= 9; x +=1) {
            context.setSlot(x, 1, ItemBuilder.of(fillerMaterial.parseItem()).setDisplayName(fillerDisplayName));
            context.setSlot(x, 6, ItemBuilder.of(fillerMaterial.parseItem()).setDisplayName(fillerDisplayName));
        }
		
		if (parent != null) setItem(context, getConfiguration().getGoBackItem(), click -> parent.open(context.getViewer()));
		
		if (linkedLoadout != null) {
		    // Shows "None" when the loadout has no kit id yet.
		    String linkedKitId = linkedLoadout.getKitId() == null ? "None" : linkedLoadout.getKitId();
		    // Works on a clone so substituting the placeholder does not change the shared
		    // configuration item used by other views.
		    ContainerItemsConfiguration.NonActionsItemConfiguration linkedKitItem = getConfiguration().getLinkedKitItem().clone();
		    linkedKitItem.setLore(r(linkedKitItem.getLore(), "%linked-kit%", linkedKitId));
		    // The selector's back action reopens this menu for the viewer, which renders again and
		    // so shows the kit now linked.
		    setItem(context, linkedKitItem, click -> openKitLinkSelector(context.getViewer(), event -> this.open(context.getViewer())));
		}
		// Clears the kit in memory only; it is written out when the menu closes.
		setItem(context, getConfiguration().getClearAllItemsItem(), click -> {
		    kit.getItems().clear();
		    context.getContainerView().updateView();
		});
		if (linkedLoadout == null) {
		    // Import replaces the whole kit: inventory index i becomes kit slot i + 1 and null
		    // entries are skipped. For example an item at index 0 lands in kit slot 1, shown at
		    // column 1 of row 5.
		    setItem(context, getConfiguration().getImportFromInventoryItem(), click -> {
		        kit.getItems().clear();
		        ItemStack[] items = InventoryUtil.getPlayerInventory(context.getViewer().getInventory());
		        for (int i = 0; i < items.length; i++) {
		            ItemStack item = items[i];
		            if (item == null) continue;
		            // Kit slots are 1-based.
		            kit.getItems().add(new PremadeKitLoadout.KitItem(i + 1, item.clone()));
		        }
		        context.getViewer().sendMessage(t("layout.actions.kit-editor.kit-set")[0]);
		        context.getContainerView().updateView();
		    });
		}

        // Walks every kit slot, 1 to 41, drawing either the stored item or a placeholder; the null
        // check covers slots the prepare methods do not place.
        for (int i = 1; i <= 41; i++) {
            PremadeKitLoadout.KitItem item = kit.getItemBySlot(i);
            VirtualItem virtual = item == null ? prepareEmpty(i) : prepareItem(i, item.getItem());
            if (virtual != null) virtual.render(context);
        }
    }

    /**
     * Converts a kit slot to a grid cell and labels the stack with its slot kind. Storage slots
     * use column (slot - 1) % 9 + 1, so slot 21 gives 20 % 9 + 1 = 3 on row 3; armor slot 38 gives
     * column 2 + 1 = 3 on row 1. Slots outside 1 to 41 return null.
     */
    private VirtualItem prepareItem(int slot, ItemStack item) {
        ItemBuilder builder = ItemBuilder.of(item);
        if (slot == 41) {
            builder.setDisplayName(t("layout.actions.kit-editor.slot-name", "%item%", builder.getDisplayName(), "%slot%", t("labels.extra-slot")[0])[0]);
            builder.addLoreLines("", t("layout.actions.kit-editor.replace-item")[0]);
            return VirtualItem.from(builder).withSlot(8, 1);
        }

        if (slot >= 37 && slot <= 40) {
            String armorDisplay = getSlotArmorDisplay(slot);
            builder.setDisplayName(t("layout.actions.kit-editor.slot-name", "%item%", builder.getDisplayName(), "%slot%", armorDisplay)[0]);
            builder.addLoreLines("", t("layout.actions.kit-editor.replace-item")[0]);
            return VirtualItem.from(builder).withSlot((2 + (slot - 37)), 1);
        }

        if (slot >= 28 && slot <= 36) {
            builder.setDisplayName(t("layout.actions.kit-editor.slot-name", "%item%", builder.getDisplayName(), "%slot%", t("labels.content-slot")[0])[0]);
            builder.addLoreLines("", t("layout.actions.kit-editor.replace-item")[0]);
            return VirtualItem.from(builder).withSlot(((slot - 1) % 9 + 1), 4);
        }

        if (slot >= 19 && slot <= 27) {
            builder.setDisplayName(t("layout.actions.kit-editor.slot-name", "%item%", builder.getDisplayName(), "%slot%", t("labels.content-slot")[0])[0]);
            builder.addLoreLines("", t("layout.actions.kit-editor.replace-item")[0]);
            return VirtualItem.from(builder).withSlot(((slot - 1) % 9 + 1), 3);
        }

        if (slot >= 10 && slot <= 18) {
            builder.setDisplayName(t("layout.actions.kit-editor.slot-name", "%item%", builder.getDisplayName(), "%slot%", t("labels.content-slot")[0])[0]);
            builder.addLoreLines("", t("layout.actions.kit-editor.replace-item")[0]);
            return VirtualItem.from(builder).withSlot(((slot - 1) % 9 + 1), 2);
        }

        if (slot >= 1 && slot <= 9) {
            builder.setDisplayName(t("layout.actions.kit-editor.slot-name", "%item%", builder.getDisplayName(), "%slot%", t("labels.hotbar-slot")[0])[0]);
            builder.addLoreLines("", t("layout.actions.kit-editor.replace-item")[0]);
            return VirtualItem.from(builder).withSlot(slot, 5);
        }
        return null;
    }

    /**
     * Mirrors prepareItem's positions with glass-pane placeholders: orange for the extra slot,
     * light blue for armor, light gray elsewhere. onClick also uses it to build the icon put back
     * after a slot is emptied.
     */
    private VirtualItem prepareEmpty(int slot) {
        if (slot == 41) {
            ItemBuilder builder = ItemBuilder.of(Material.ORANGE_STAINED_GLASS_PANE);
            builder.setDisplayName(t("layout.actions.kit-editor.empty-slot-name", "%slot%", t("labels.extra-slot")[0])[0]);
            builder.addLoreLines("", t("layout.actions.kit-editor.replace-item")[0]);
            return VirtualItem.from(builder).withSlot(8, 1);
        }

        if (slot >= 37 && slot <= 40) {
            String armorDisplay = getSlotArmorDisplay(slot);
            ItemBuilder builder = ItemBuilder.of(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
            builder.setDisplayName(t("layout.actions.kit-editor.empty-slot-name", "%slot%", armorDisplay)[0]);
            builder.addLoreLines("", t("layout.actions.kit-editor.replace-item")[0]);
            return VirtualItem.from(builder).withSlot((2 + (slot - 37)), 1);
        }

        if (slot >= 28 && slot <= 36) {
            ItemBuilder builder = ItemBuilder.of(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
            builder.setDisplayName(t("layout.actions.kit-editor.empty-slot-name", "%slot%", t("labels.content-slot")[0])[0]);
            builder.addLoreLines("", t("layout.actions.kit-editor.replace-item")[0]);
            return VirtualItem.from(builder).withSlot(((slot - 1) % 9 + 1), 4);
        }

        if (slot >= 19 && slot <= 27) {
            ItemBuilder builder = ItemBuilder.of(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
            builder.setDisplayName(t("layout.actions.kit-editor.empty-slot-name", "%slot%", t("labels.content-slot")[0])[0]);
            builder.addLoreLines("", t("layout.actions.kit-editor.replace-item")[0]);
            return VirtualItem.from(builder).withSlot(((slot - 1) % 9 + 1), 3);
        }

        if (slot >= 10 && slot <= 18) {
            ItemBuilder builder = ItemBuilder.of(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
            builder.setDisplayName(t("layout.actions.kit-editor.empty-slot-name", "%slot%", t("labels.content-slot")[0])[0]);
            builder.addLoreLines("", t("layout.actions.kit-editor.replace-item")[0]);
            return VirtualItem.from(builder).withSlot(((slot - 1) % 9 + 1), 2);
        }

        if (slot >= 1 && slot <= 9) {
            ItemBuilder builder = ItemBuilder.of(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
            builder.setDisplayName(t("layout.actions.kit-editor.empty-slot-name", "%slot%", t("labels.hotbar-slot")[0])[0]);
            builder.addLoreLines("", t("layout.actions.kit-editor.replace-item")[0]);
            return VirtualItem.from(builder).withSlot(slot, 5);
        }
        return null;
    }

    /**
     * Maps armor kit slots to labels, 37 boots up to 40 helmet; with prepareItem's column 2 +
     * (slot - 37) this shows boots, leggings, chestplate, helmet left to right. Any other slot
     * returns null.
     */
    public String getSlotArmorDisplay(int slot) {
        switch (slot) {
            case 40: return "Helmet";
            case 39: return "Chestplate";
            case 38: return "Leggings";
            case 37: return "Boots";
            default: return null;
        }
    }

    @Override
    public void onClick(ClickViewContext context) {
        // The raw slot is turned into a column and row that getKitItemSlot reverses.
        int[] xy = com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil.getXYPosition(context.getRawSlot());
        int kitItemSlot = getKitItemSlot(xy[0], xy[1]);
        // Clicks in the viewer's own inventory are left alone here.
        if (context.getClickedInventory() != context.getViewer().getOpenInventory().getTopInventory()) return;
        // Filler cells and button cells map to -1 and are ignored.
        if (kitItemSlot < 0) return;

        PremadeKitLoadout.KitItem item = kit.getItemBySlot(kitItemSlot);
        // Shift-click moves the kit item into the viewer's inventory.
        if (context.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            PlayerInventory inventory = context.getViewer().getInventory();
            int slot = inventory.firstEmpty();
            // Needs a kit item and at least one free inventory slot; firstEmpty returns -1 when
            // the inventory is full.
            if (slot == -1 || item == null) return;

            // Cancelling stops the default move of the displayed stack, which carries the slot
            // label and lore; the viewer gets a clone of the plain kit item instead.
            context.setCancelled(true);
            kit.getItems().remove(item);
            inventory.addItem(item.getItem().clone());
            context.setCurrentItem(prepareEmpty(kitItemSlot).getItem());
        } else if (!isEmpty(context.getCursor())) {
            ItemStack cursor = context.getCursor().clone();
            // Right-click with a held stack places one item into an empty slot.
            if (context.isRightClick()) {
                if (item == null) {
                    ItemStack placedItem = cursor.clone();
                    placedItem.setAmount(1);
                    kit.getItems().add(new PremadeKitLoadout.KitItem(kitItemSlot, placedItem));
                    context.setCurrentItem(prepareItem(kitItemSlot, placedItem).getItem());
                    context.setCursor(decrementCursor(cursor));
                    return;
                }
                // Adds one to a matching stack only while it stays at or below the max stack size.
                // Otherwise control falls through to the swap below.
                if (item.getItem().isSimilar(cursor) && item.getItem().getAmount() < item.getItem().getMaxStackSize()) {
                    item.getItem().setAmount(item.getItem().getAmount() + 1);
                    context.setCurrentItem(prepareItem(kitItemSlot, item.getItem()).getItem());
                    context.setCursor(decrementCursor(cursor));
                    return;
                }
            }
            // Swap: the slot takes the held stack and the cursor gets the old item, or air if the
            // slot was empty.
            ItemStack itemstack = new ItemStack(Material.AIR);
            if (item != null) {
               itemstack = item.getItem().clone();
               item.setItem(cursor);
            } else {
                kit.getItems().add(new PremadeKitLoadout.KitItem(kitItemSlot, cursor));
            }
            context.setCurrentItem(prepareItem(kitItemSlot, cursor).getItem());
            context.setCursor(itemstack);
        } else {
            // Clicking a placeholder with an empty cursor changes nothing; the refresh redraws the
            // cell.
            if (item == null) {
                context.getContainerView().updateView(); // Force a view refresh.
                return;
            }
            if (context.isRightClick() && item.getItem().getAmount() > 1) {
                ItemStack splitItem = item.getItem().clone();
                // Right-click takes the larger half: with 5 items splitAmount is (5 + 1) / 2 = 3,
                // the cursor gets 3 and the kit keeps 2.
                int splitAmount = (splitItem.getAmount() + 1) / 2;
                splitItem.setAmount(splitAmount);
                item.getItem().setAmount(item.getItem().getAmount() - splitAmount);
                context.setCurrentItem(prepareItem(kitItemSlot, item.getItem()).getItem());
                context.setCursor(splitItem);
                return;
            }
            // A left click, or a right click on a single item, picks up the whole stack and
            // empties the slot.
            kit.getItems().remove(item);
            context.setCurrentItem(prepareEmpty(kitItemSlot).getItem());
            context.setCursor(item.getItem().clone());
        }
    }

    @Override
    public void onClose(CloseViewContext context) {
        try {
            KitsManager manager = Duels.getKitsManager();
            // A kit not yet registered is registered; a known one is saved. Either way all edits
            // made in the menu are persisted here.
            if (!kit.isRegistered()) manager.registerKit(kit, true); else manager.saveKit(kit);
        } catch (Exception e) {
            // Any failure is reported to the viewer instead of being thrown out of the close
            // handler.
            Player player = context.getViewer();
            Translations.error(player, e);
        }
    }

    /**
     * Treats both null and an air stack as no item.
     */
    private boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR;
    }

    /**
     * Lowers the amount on the given stack, which callers pass as a clone of the cursor. An amount
     * of 1 gives air; an amount of 3 gives the same stack with 2.
     */
    private ItemStack decrementCursor(ItemStack item) {
        if (item.getAmount() <= 1) return new ItemStack(Material.AIR);

        item.setAmount(item.getAmount() - 1);
        return item;
    }

    /**
     * Lists every registered kit as an option and marks the one whose id matches the loadout's kit
     * id, ignoring case.
     */
    private void openKitLinkSelector(Player viewer, Consumer<InventoryClickEvent> backConsumer) {
        if (linkedLoadout == null) return;
        List<SelectOptionMenu.OptionItem<Kit>> options = new ArrayList<>();
        for (Kit availableKit : Duels.getKitsManager().getKits()) {
            // A null linked id compares as not equal, so no kit is marked when nothing is linked.
            boolean selected = availableKit.getIdentifier().equalsIgnoreCase(linkedLoadout.getKitId());
            List<String> lore = Lists.newArrayList(t("layout.actions.kit-editor.link-loadout")[0], "", t(selected ? "layout.actions.kit-editor.currently-selected" : "layout.actions.kit-editor.select-kit")[0]);
            options.add(new SelectOptionMenu.OptionItem<>(availableKit, availableKit.getDisplayIcon(), t("layout.actions.kit-editor.kit-entry", "%kit%", r(availableKit.getDisplayName()), "%id%", availableKit.getIdentifier())[0], lore));
        }
        // On selection the loadout is relinked, this menu starts editing the chosen kit, and the
        // optional callback runs.
        SelectOptionMenu<Kit> selector = new SelectOptionMenu<>(PhoenixDuels.getLegacyInstance(), "Kit Selector", options, selectedKit -> {
            linkedLoadout.setKitId(selectedKit.getIdentifier());
            kit = selectedKit;
            if (onLinkedKitChange != null) onLinkedKitChange.run();
        });
        selector.setBackConsumer(backConsumer);
        selector.open(viewer);
    }

    /**
     * Reverses prepareItem's layout: (3, 3) gives 3 + 9 * 2 = 21, and (4, 1) gives 37 + 2 = 39.
     * Row 6 and unused row 1 cells return -1.
     */
    private int getKitItemSlot(int x, int y) {
        if (y == 1) {
            if (x == 8) return 41;
            if (x >= 2 && x <= 5) return 37 + (x - 2);
            return -1;
        }
        if (y == 2) return (x) + (9 * (2 - 1));
        if (y == 3) return (x) + (9 * (3 - 1));
        if (y == 4) return (x) + (9 * (4 - 1));
        if (y == 5) return x;
        return -1;
    }

    /**
     * Holds the menu's settings plus the filler and four button items, each read from the config
     * path given by its annotation.
     */
    @Getter
    public static class KitItemsEditorMenuConfiguration extends ContainerConfiguration {

        @ConfigField(path = "filler.material")
        protected ComplexMaterial fillerMaterial;
        @ConfigField(path = "filler.display-name")
        protected String fillerDisplayName;
        @ConfigField(path = "go-back")
        protected ContainerItemsConfiguration.NonActionsItemConfiguration goBackItem;
        @ConfigField(path = "linked-kit")
        protected ContainerItemsConfiguration.NonActionsItemConfiguration linkedKitItem;
        @ConfigField(path = "clear-all-items")
        protected ContainerItemsConfiguration.NonActionsItemConfiguration clearAllItemsItem;
        @ConfigField(path = "import-from-inventory")
        protected ContainerItemsConfiguration.NonActionsItemConfiguration importFromInventoryItem;

        /**
         * Defaults: six rows with refresh off, so the view changes only through explicit
         * updateView calls and rerenders.
         */
        public KitItemsEditorMenuConfiguration() {
            this.settings.setType("KIT_ITEMS_EDITOR");
            this.settings.setTitle("Kit Items Editor");
            this.settings.setRows(6);
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);

            this.fillerMaterial = new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE);
            this.fillerDisplayName = "&2";
            this.goBackItem = new ContainerItemsConfiguration.NonActionsItemConfiguration
                    (
                            SlotCompound.from(5, 6),
                            new ComplexMaterial(Material.FEATHER),
                            1,
                            0,
                            "",
                            false,
                            "&6Go Back",
                            Lists.newArrayList()
                    );
            this.linkedKitItem = new ContainerItemsConfiguration.NonActionsItemConfiguration
                    (
                            SlotCompound.from(3, 6),
                            new ComplexMaterial(Material.NAME_TAG),
                            1,
                            0,
                            "",
                            false,
                            "&aLinked Kit",
                            Lists.newArrayList("&7Current: &e%linked-kit%", "", "&6Left-Click: &eChange linked kit.")
                    );
            this.clearAllItemsItem = new ContainerItemsConfiguration.NonActionsItemConfiguration
                    (
                            SlotCompound.from(7, 6),
                            new ComplexMaterial(Material.BARRIER),
                            1,
                            0,
                            "",
                            false,
                            "&cClear All Items",
                            Lists.newArrayList("", "&6Left-Click: &eRemove every kit item.")
                    );
            this.importFromInventoryItem = new ContainerItemsConfiguration.NonActionsItemConfiguration
                    (
                            SlotCompound.from(3, 6),
                            new ComplexMaterial(Material.HOPPER),
                            1,
                            0,
                            "",
                            false,
                            "&aImport from Inventory",
                            Lists.newArrayList("", "&6Left-Click: &eMirror your inventory")
                    );
        }

        /**
         * Returns a fresh configuration holding the constructor defaults.
         */
        @Override
        public KitItemsEditorMenuConfiguration clone() {
            return new KitItemsEditorMenuConfiguration();
        }
    }
}
