/*
 * Lets a player pick a duel map, either from a paginated chest menu or, for Bedrock players, from
 * a form with one button per map. Both paths read maps from the maps manager, keep only those
 * whose allowed mode ids contain the filter mode's identifier when a filter mode is set, and put a
 * null entry first to stand for a random map. Picking an entry passes that map, or null for
 * random, to whenSelected. Going back runs whenBack, either through the GO_BACK action in the
 * chest menu or through the form's back button. The nested configuration class supplies the
 * default title, layout, item texts and the placeholder shown when the list is empty.
 */
package com.norsavo.phoenixduels.registry.menus.generic.duel;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.PaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.modes.Mode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class SelectMapMenu extends GenericConfigurableLayout<SelectMapMenu.SelectMapMenuConfiguration> {

    /**
     * Builds the action factory for this menu. The [GO_BACK] action in the configuration resolves
     * here and calls whenBack.
     */
    private static ActionsFactory createActionsFactory(Runnable whenBack) {
        // The GO_BACK registration goes on the clone rather than on the factory returned by
        // Actions.getFactory(), so each menu instance binds its own whenBack.
        ActionsFactory factory = Actions.getFactory().clone();

        // The arguments are ignored; GO_BACK always just runs whenBack.
        factory.registerAction("GO_BACK", arguments -> new Action("GO_BACK", arguments) {

            @Override
            public void execute(ActionExecutor executor) {
                // GO_BACK has its own callback, so receivers tell "back" from "random map" (null).
                whenBack.run();
            }

            @Override
            public String getArgumentsSyntax() {
                return "GO_BACK";
            }
        });

        return factory;
    }

    /**
     * Receives the chosen map, or null for the random entry; both menu paths call it.
     */
    private final Consumer<Map> whenSelected;
    private final Runnable whenBack;
    /**
     * When null, no filtering happens and every map from the maps manager is listed.
     */
    private final @Nullable Mode filterMode;

    /**
     * Without a filter mode, every map from the maps manager is listed; going back calls
     * whenSelected with null.
     */
    public SelectMapMenu(SelectMapMenuConfiguration configuration, Consumer<Map> whenSelected) {
        // With this constructor the receiver gets null both for the random entry and for going
        // back, so it cannot tell the two apart.
        this(configuration, whenSelected, null, () -> whenSelected.accept(null));
    }

    public SelectMapMenu(SelectMapMenuConfiguration configuration, Consumer<Map> whenSelected, @Nullable Mode filterMode, Runnable whenBack) {
        // createActionsFactory is static because it must run before super() returns, when the
        // instance fields are not yet assigned.
        super(configuration, createActionsFactory(whenBack));
        this.whenSelected = whenSelected;
        this.whenBack = whenBack;
        this.filterMode = filterMode;
    }

    @Override
    protected boolean openForm(ContainerView view) {
        final Player viewer = view.getViewer();

        final ContainerItemsConfiguration.NonDisplayBasicItemConfiguration config = getConfiguration().getMapItem();
        // This filter repeats the one in PaginationComponent.onPrepareItems; a change to which
        // maps are offered must be made in both places to keep the form and the chest menu in
        // step.
        final List<Map> maps = Duels.getMapsManager().getMaps()
                .stream()
                .filter(map -> filterMode == null || map.getAllowedModeIds().contains(filterMode.getIdentifier()))
                .collect(Collectors.toCollection(ArrayList::new));
        final BedrockForms.Buttons buttons = BedrockForms.buttons();

        // a null entry stands for a random map
        maps.add(0, null);

        for (final Map map : maps) {
            // The random entry takes its name from the localized "bedrock.maps.random" line, while
            // the chest menu hard-codes "Random".
            final String displayName = map == null ? BedrockForms.line("bedrock.maps.random") : map.getDisplayName();
            // The label is the mapItem display name with %display_name% filled in and passed
            // through BedrockForms.text, then a newline and the localized arenas line. For
            // example, "&a%display_name%" with map "Desert" becomes the formatted "&aDesert" above
            // the arena count line.
            final String label = BedrockForms.text(viewer, r(
                    config.getDisplayName(),
                    "%display_name%", displayName)) + "\n" + BedrockForms.line("bedrock.maps.arenas",
                    "%arenas%", MatchFacade.countAvailableArenas(map)
            );

            // The lambda captures the loop's map, so each button reports its own entry, and the
            // random button reports null.
            buttons.add(label,
                    map == null ? new ItemStack(Material.NETHER_STAR) : map.getDisplayIcon(),
                    () -> whenSelected.accept(map)
            );
        }

        // The back button calls whenBack, just like the GO_BACK action in the chest menu.
        buttons.add(BedrockForms.line("bedrock.back"), whenBack);

        // The result of send is returned as this method's result. The form title comes from
        // formTitle, and the content text is empty.
        return buttons.send(viewer, formTitle(viewer), "", null);
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, createPaginationComponent(view));
    }

    /**
     * The previous and next controllers are copied field by field from the pagination
     * configuration's arrow items. The fill item runs its own serialized actions through this
     * menu's factory, so a [GO_BACK] placed there also reaches whenBack.
     */
    private PaginationComponent createPaginationComponent(ContainerView view) {
        PaginatedContainerConfiguration.PaginationConfiguration config = getConfiguration().getPagination();
        var prevItem = config.getPreviousItem();
        var nextItem = config.getNextItem();

        PaginationComponent component = new PaginationComponent(
                config.getSlots(),
                new PagingData(
                        config.getAlignItems(),
                        new PagingData.PaginationController(prevItem.getSlot(), prevItem.getMaterial(), prevItem.getCustomModelData(), prevItem.getItemModel(), prevItem.getDisplayName(), prevItem.getLore()),
                        new PagingData.PaginationController(nextItem.getSlot(), nextItem.getMaterial(), nextItem.getCustomModelData(), nextItem.getItemModel(), nextItem.getDisplayName(), nextItem.getLore())
                )
        );

        component.setFallbackItem(
                VirtualItem.from(config.getFillItem().getMaterial())
                        .withDisplayName(config.getFillItem().getDisplayName())
                        .withLore(config.getFillItem().getLore())
                        .withCustomModelData(config.getFillItem().getCustomModelData())
                        .whenClick(c ->
                                ActionsFacade.executeSerializedActions(
                                        getActionsFactory(),
                                        getPlugin(),
                                        config.getFillItem().getActions(),
                                        view.getViewer()
                                )
                        )
        );
        return component;
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
    }

    /**
     * This is an inner class rather than a static one, so it reads filterMode, whenSelected and
     * the configuration of the enclosing menu.
     */
    public class PaginationComponent extends PaginatedList<Map> {

        /**
         * Written by onPrepareItems and read by countMaxItems. It counts the random entry, so 3
         * maps give 4, and it stays 0 until onPrepareItems first runs.
         */
        private int cachedMapsCount;

        public PaginationComponent(@NonNull SlotCompound slots, @NonNull PagingData paging) {
            super(slots, paging);
        }

        @Override
        public List<Map> onPrepareItems(RenderViewContext context, int from, int to) {
            MapsManager manager = Duels.getMapsManager();
            List<Map> maps = manager.getMaps()
                    .stream()
                    .filter(map -> filterMode == null || map.getAllowedModeIds().contains(filterMode.getIdentifier()))
                    .collect(Collectors.toCollection(ArrayList::new));

            // a null entry stands for a random map
            maps.add(0, null);

            // Clamping keeps subList in bounds for the last page. For example, 8 maps plus random
            // make 9 entries; a second page of seven slots asks for 7 to 14, which becomes 7 to 9
            // and returns two entries. A from past the end yields an empty list.
            from = Math.min(maps.size(), Math.max(0, from));
            to = Math.min(maps.size(), to);
            // The count is refreshed on every preparation, so maps added or removed between
            // refreshes change the page count.
            cachedMapsCount = maps.size();
            return maps.subList(from, to);
        }

        @Override
        public int countMaxItems() {
            return cachedMapsCount;
        }

        @Override
        public void onPrepare(ContainerView view) {
            super.onPrepare(view);
        }

        @Override
        public void onRender(RenderViewContext context) {
            int totalItems = countMaxItems();

            // With no entries counted, the configured emptyItem is placed instead of the list, and
            // the paginated render is skipped.
            if (totalItems == 0) {
                SelectMapMenu.this.setItem(context, SelectMapMenu.this.getConfiguration().getEmptyItem(), c -> {});
                return;
            }

            super.onRender(context);
        }

        @Override
        public void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, @Nullable Map map) {
            ContainerItemsConfiguration.NonDisplayBasicItemConfiguration config = SelectMapMenu.this.getConfiguration().getMapItem();
            final String displayName = map == null ? "Random" : map.getDisplayName();

            if (map == null) virtualItem.withItem(new ComplexMaterial(Material.NETHER_STAR));
            else virtualItem.withItem(map.getDisplayIcon());

            // The %display_name% placeholder is filled in both the name and the lore. Only the
            // lore receives %arenas%, from MatchFacade.countAvailableArenas, which is called with
            // null for the random entry.
            virtualItem.withDisplayName(SelectMapMenu.this.r(
                            config.getDisplayName(),
                            "%display_name%", displayName
                    ))
                    .withLore(SelectMapMenu.this.r(
                            config.getLore(),
                            "%display_name%", displayName,
                            "%arenas%", MatchFacade.countAvailableArenas(map)
                    ))
                    .withFlag(Constants.ITEM_FLAGS);
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, Map map) {
            // The clicked entry is passed on unchanged, so clicking the random entry calls
            // whenSelected with null.
            whenSelected.accept(map);
        }
    }

    /**
     * The generated getters getMapItem and getEmptyItem are the ones the menu and its pagination
     * component use.
     */
    @Getter
    public static class SelectMapMenuConfiguration extends PaginatedContainerConfiguration {
        @ConfigField
        protected ContainerItemsConfiguration.NonDisplayBasicItemConfiguration mapItem;
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration emptyItem;

        public SelectMapMenuConfiguration() {
            super();

            settings.setType("SELECT_MAP");
            settings.setTitle(Ui.smallCaps("Select map"));
            settings.setRows(3);
            settings.setRefreshEnabled(true);
            settings.setRefreshRate(60);

            pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
            // Map entries go into the grid built from raw position (2, 2) with sizes 1 and 7. The
            // arrows are configured at (1, 2) and (9, 2) on either side of it.
            pagination.setSlots(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 2), 1, 7));
            // The fill item is AIR with no actions, so padding slots on a partial page look empty
            // and do nothing when clicked.
            pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(
                    new ComplexMaterial(Material.AIR),
                    0,
                    "",
                    false,
                    "&7Empty Slot",
                    Lists.newArrayList(),
                    Lists.newArrayList())
            );
            pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(1, 2)),
                    new ComplexMaterial(Material.ARROW),
                    1,
                    0,
                    false,
                    Ui.smallCaps("&aPrevious page"),
                    Lists.newArrayList("&8(Page %page%)"),
                    Lists.newArrayList())
            );
            pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(9, 2)),
                    new ComplexMaterial(Material.ARROW),
                    1,
                    0,
                    false,
                    Ui.smallCaps("&aNext page"),
                    Lists.newArrayList("&8(Page %page%)"),
                    Lists.newArrayList())
            );

            // The inherited items are cleared first so that only the cancel button remains. Its
            // [GO_BACK] action resolves through the factory built in createActionsFactory.
            items.clear();
            items.put("cancel", new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(1, 2),
                    new ComplexMaterial(Material.ARROW),
                    1,
                    0,
                    false,
                    Ui.smallCaps("&6Go Back"),
                    Lists.newArrayList("&7Click here to go back."),
                    Lists.newArrayList("[GO_BACK]")
            ));

            // This template is shared by both paths. The chest menu fills %display_name% and
            // %arenas%, while the form uses only the display name and adds its own localized
            // arenas line.
            mapItem = new ContainerItemsConfiguration.NonDisplayBasicItemConfiguration(
                    "&a%display_name%",
                    Lists.newArrayList(
                            "&e%arenas% &aavailable arena(s)!",
                            "",
                            Ui.smallCaps("&6Left-Click: &eSelect map.")
                    )
            );

            // The placeholder is shown at (5, 2) by PaginationComponent.onRender when the entry
            // count is 0.
            emptyItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(5, 2),
                    new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjc1NDgzNjJhMjRjMGZhODQ1M2U0ZDkzZTY4YzU5NjlkZGJkZTU3YmY2NjY2YzAzMTljMWVkMWU4NGQ4OTA2NSJ9fX0="),
                    0,
                    0,
                    "",
                    false,
                    Ui.smallCaps("&cNo maps"),
                    Lists.newArrayList(Ui.smallCaps("&7No maps found.")),
                    Lists.newArrayList()
            );
        }

        /**
         * The method returns a fresh configuration holding the defaults above, not a copy of this
         * instance's current field values.
         */
        @Override
        public SelectMapMenuConfiguration clone() {
            return new SelectMapMenuConfiguration();
        }
    }
}
