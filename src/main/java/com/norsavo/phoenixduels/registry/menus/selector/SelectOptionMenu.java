/*
 * A paged menu that lets a player pick one value from a list of option items. Options fill a grid
 * of itemRows rows by 7 columns (x 2 to 8), and one extra row below holds the filler border and
 * the back button. The current page lives in a PaginationWrapper holder created on each open.
 * setup reads that page to decide which arrows to draw and which slice of options to show. An
 * arrow click changes the page on the holder and re-renders through updateInventorySync. Clicking
 * an enabled option hands its object to the consumer and then runs backConsumer, while a disabled
 * option runs only its disabledClick.
 */
package com.norsavo.phoenixduels.registry.menus.selector;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class SelectOptionMenu<T> extends CustomInventory {

    @Getter
    private final List<OptionItem<T>> items;
    @Getter
    private final int itemRows;
    @Getter
    private final Consumer<T> consumer;
    /**
     * Starts as a no-op, so the back button and option clicks can call it without a null check
     * unless a setter replaces it with null.
     */
    @Getter
    @Setter
    protected Consumer<InventoryClickEvent> backConsumer;
    @Getter
    @Setter
    protected InventoryHolder cachedHolder;

    public SelectOptionMenu(ServerPlugin plugin, String name, List<OptionItem<T>> items, Consumer<T> consumer) {
        // Defaults to 3 item rows, giving a 4-row inventory.
        this(plugin, name, items, 3, consumer);
    }

    public SelectOptionMenu(ServerPlugin plugin, String name, List<OptionItem<T>> items, int itemRows, Consumer<T> consumer) {
        // One extra row is reserved below the option grid for the border and back button.
        super(plugin, name, 1 + itemRows);

        this.items = items;
        this.itemRows = itemRows;
        this.consumer = consumer;
        this.backConsumer = event -> {};
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The holder must be a PaginationWrapper, which open(Player) guarantees; any other holder
        // makes this cast throw.
        PaginationWrapper holder = (PaginationWrapper) inventory.getHolder();
        // Appearance comes from the shared registry entry, not from this instance.
        SelectOptionMenuConfiguration config = (SelectOptionMenuConfiguration) MenuRegistry.getInstance().getConfiguration("select_option_menu");

        // Calculate paging.
        int maxItemsPerPage = itemRows * 7; // 7=9-2
        // Example: 50 options with 3 rows give 21 per page and ceil(50 / 21) = 3 pages. With no
        // options, maxPages is 0, so no next arrow appears and the grid loop exits at once.
        int maxPages = (int) Math.ceil((double) items.size() / maxItemsPerPage);

        // Layout the borders and the locked slots.
        ItemStack glass = ItemBuilder.of(config.getFillerMaterial().parseItem()).setDisplayName(config.getFillerDisplayName()).build();
        fillBottomBorder(glass);

        // Placed after the border fill so it replaces the filler at column 5 of the last row.
        setItem(5, getRows(), ItemBuilder.of(config.getBackMaterial().parseItem()).setDisplayName(config.getBackDisplayName()), event -> backConsumer.accept(event));

        int paginationY = 2;
        // The arrows sit on row 2 for most grid heights and on row 3 for a 5-row grid.
        if (itemRows == 5) {
            paginationY = 3;
        }

        // Add the previous page button.
        if (holder.getCurrentPage() != 1) {
            int previousPage = holder.getCurrentPage() - 1;
            setItem(1, paginationY, ItemBuilder.of(config.getPreviousPageMaterial().parseItem())
                            .setDisplayName(Translations.r(config.getPreviousPageDisplayName(), "%page%", previousPage))
                            .setLore(Translations.r(config.getPreviousPageLore(), "%page%", previousPage)),
                        __ -> {
                            // The page is re-read from the holder at click time rather than taken
                            // from previousPage, and the redraw rebuilds the whole menu for the
                            // new page.
                            holder.setCurrentPage(holder.getCurrentPage() - 1);
                            updateInventorySync(player);
                        });
        }

        // Add the next page button.
        if (holder.getCurrentPage() < maxPages && maxPages != 1) {
            int nextPage = holder.getCurrentPage() + 1;
            setItem(9, paginationY, ItemBuilder.of(config.getNextPageMaterial().parseItem())
                            .setDisplayName(Translations.r(config.getNextPageDisplayName(), "%page%", nextPage))
                            .setLore(Translations.r(config.getNextPageLore(), "%page%", nextPage)),
                        __ -> {
                            holder.setCurrentPage(holder.getCurrentPage() + 1);
                            updateInventorySync(player);
                        });
        }

        // Index of the first option on this page; page 2 with 21 per page starts at index 21.
        int i = (holder.getCurrentPage() - 1) * maxItemsPerPage;
        for (int y = 1; y <= itemRows; y++) {
            for (int x = 2; x <= 8; x++) {
                if (i >= items.size()) {
                    // Ends setup once the options run out, leaving the remaining grid cells empty
                    // on the last page.
                    return;
                }

                OptionItem<T> option = items.get(i);
                setItem(x, y, ItemBuilder.of(option.material).setDisplayName(option.displayName).setLore(option.lore), event -> {
                    if (option.disabled) {
                        if (option.disabledClick != null)
                            option.disabledClick.accept(player);
                        return;
                    }
                    // The selected object is delivered before backConsumer runs, so whatever
                    // backConsumer does happens after the choice is handled.
                    consumer.accept(option.object);
                    backConsumer.accept(event);
                });
                i++;
            }
        }
    }

    @Override
    public void open(Player player) {
        // A new wrapper on every open means the menu starts again from the page the wrapper begins
        // on rather than the last page viewed.
        open(player, new PaginationWrapper(this));
    }

    @Getter
    public static class OptionItem<T> {
        private final T object;
        private final ItemStack material;
        private final String displayName;
        private final List<String> lore;

        @Setter
        private boolean disabled;
        @Setter
        private Consumer<Player> disabledClick;

        public OptionItem(T object, Material material, String displayName, List<String> lore) {
            this.object = object;
            // Building the stack from a Material gives a fresh single-item stack, while the
            // ItemStack constructors use the given stack as-is.
            this.material = new ItemStack(material);
            this.displayName = displayName;
            this.lore = lore;
        }

        public OptionItem(T object, Material material, String displayName, String[] lore) {
            this.object = object;
            this.material = new ItemStack(material);
            this.displayName = displayName;
            // Array lore is copied into a new list, but list lore is stored as the same list
            // passed in.
            this.lore = Lists.newArrayList(lore);
        }

        public OptionItem(T object, ItemStack item, String displayName, List<String> lore) {
            this.object = object;
            this.material = item;
            this.displayName = displayName;
            this.lore = lore;
        }

        public OptionItem(T object, ItemStack item, String displayName, String[] lore) {
            this.object = object;
            this.material = item;
            this.displayName = displayName;
            this.lore = Lists.newArrayList(lore);
        }
    }

    @Getter
    public static class SelectOptionMenuConfiguration extends Configuration {
        @ConfigField(path = "back-item.material")
        protected ComplexMaterial backMaterial = new ComplexMaterial(Material.FEATHER);
        @ConfigField(path = "back-item.display-name")
        protected String backDisplayName = "&6Go Back";
        @ConfigField(path = "filler-item.material")
        protected ComplexMaterial fillerMaterial = new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE);
        @ConfigField(path = "filler-item.display-name")
        protected String fillerDisplayName = "&2";
        @ConfigField(path = "previous-page-item.material")
        protected ComplexMaterial previousPageMaterial = new ComplexMaterial(Material.ARROW);
        @ConfigField(path = "previous-page-item.display-name")
        protected String previousPageDisplayName = "&6Previous page - Page %page%";
        @ConfigField(path = "previous-page-item.lore")
        protected List<String> previousPageLore = Lists.newArrayList("&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<");
        @ConfigField(path = "next-page-item.material")
        protected ComplexMaterial nextPageMaterial = new ComplexMaterial(Material.ARROW);
        @ConfigField(path = "next-page-item.display-name")
        protected String nextPageDisplayName = "&6Next page - Page %page%";
        @ConfigField(path = "next-page-item.lore")
        protected List<String> nextPageLore = Lists.newArrayList("&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>");

        @Override
        public SelectOptionMenuConfiguration clone() {
            // Returns a fresh instance holding only the field defaults, not the current values.
            return new SelectOptionMenuConfiguration();
        }
    }
}
