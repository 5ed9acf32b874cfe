/*
 * Shows a map's allowed mode identifiers in a paginated editor. Left-clicking an entry removes it,
 * and an add slot opens a selector listing only the modes not yet allowed. Each change edits the
 * map's allowed-mode collection in place and then calls save. save registers the map if it is not
 * registered yet, or saves it otherwise, and reports any failure to the viewer. An identifier with
 * no matching mode is still listed as a barrier item, so it can be removed.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.menus.selector.SelectOptionMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorMapAllowedModesLayout extends EditorFacade.EditorLayout {

    /**
     * The map whose allowed-mode collection is read and changed in place by the list, the add
     * selector and save.
     */
    private final Map map;

    public EditorMapAllowedModesLayout(Map map, EditorFacade.EditorLayout parent) {
        super(String.format("Editor > Edit %s Arena", map.getIdentifier()), parent);
        this.map = map;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The grid starts at slot 10 and is 7 wide, with ceil((n + 1) / 7) rows and at least 1.
        // The extra one leaves room for the add item. For example, 7 allowed modes give ceil(8 /
        // 7) = 2 rows, and 0 give 1 row.
        SimplePaginatedList<String> list = new SimplePaginatedList<>(
                SlotCompound.fromGrid(
                        10,
                        Math.max(
                                1,
                                (int) Math.ceil((double) (map.getAllowedModeIds().size() + 1) / 7)
                        ),
                        7
                ),
                new PagingData(
                        PaginationSettings.ItemsAlign.LEFT,
                        InventoryUtil.getPositionRaw(1, 2),
                        InventoryUtil.getPositionRaw(9, 2)
                ),
                (viewContext) -> map.getAllowedModeIds()
        );

        list.setOnItemRender((context, slot, item, allowedModeId) -> {
            // This returns null when the identifier does not match any mode the modes manager
            // knows.
            Mode mode = Duels.getModesManager().getModeOrNull(allowedModeId);

            if (mode == null) {
                item.withItem(Material.BARRIER)
                        .withDisplayName(String.format("§cUnknown mode §7(Id: %s)", allowedModeId))
                        .withLore(
                                ClickActionsFacade.applyActions(
                                        this,
                                        Lists.newArrayList(
                                                t(Translatable.key("editor.maps.allowed-modes.invalid-mode.description"))
                                        ),
                                        getItemClickActions(allowedModeId)
                                ));
                return;
            }

            item.withItem(mode.getDisplayIcon())
                    .withDisplayName(String.format("§a%s §7(Id: %s)", mode.getDisplayName(), mode.getIdentifier()))
                    .withLore(
                            ClickActionsFacade.applyActions(
                                    this,
                                    Lists.newArrayList(t(Translatable.key("editor.maps.allowed-modes.valid-mode.description"))),
                                    getItemClickActions(allowedModeId)
                            ));
        });

        list.setOnItemClick((context, slot, allowedModeId) -> {
            // Only a left click removes an entry, which matches the single action shown in the
            // lore.
            if (!context.isLeftClick()) {
                return;
            }

            // The entry is removed by value, then saved, then the view is refreshed so the list
            // and row count are rebuilt.
            map.getAllowedModeIds().remove(allowedModeId);
            save(context.getContainerView());
            context.getContainerView().updateView();
        });

        list.setAddItemSlot(prepareAddItem());

        addComponent(view, list);
    }

    /**
     * Collects every known mode identifier and removes the allowed ones. It returns true if any
     * remain. Allowed identifiers with no matching mode do not change the result.
     */
    private boolean moreAvailableModes() {
        Set<String> notAllowedModes = new HashSet<>();
        for (Mode mode : Duels.getModesManager().getModes()) {
            notAllowedModes.add(mode.getIdentifier());
        }

        for (String allowedMode : map.getAllowedModeIds()) {
            notAllowedModes.remove(allowedMode);
        }

        return !notAllowedModes.isEmpty();
    }

    /**
     * Every entry, valid or not, gets the same single left-click "Remove mode" action.
     */
    private List<ClickAction> getItemClickActions(String allowedModeId) {
        return Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Remove mode"));
    }

    private VirtualItem prepareAddItem() {
        // When every known mode is already allowed, the add slot becomes air. This is worked out
        // when the list is prepared.
        if (!moreAvailableModes()) {
            return VirtualItem.from(Material.AIR);
        }

        return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                .withDisplayName(t("editor.maps.allowed-modes.allow-mode.title")[0])
                .withLore(ClickActionsFacade.applyActions(this, Lists.newArrayList(t("editor.maps.allowed-modes.allow-mode.description")[0]), Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Allow arena mode"))))
                .whenClick((context) -> {
                    Player viewer = context.getViewer();

                    List<SelectOptionMenu.OptionItem<Mode>> modes = new ArrayList<>();
                    for (Mode mode : Duels.getModesManager().getModes()) {
                        // Modes that are already allowed are skipped, so the selector offers only
                        // new ones.
                        if (map.getAllowedModeIds().contains(mode.getIdentifier())) {
                            continue;
                        }

                        List<String> description = new ArrayList<>();
                        for (String line : mode.getDisplayDescription()) {
                            // Each description line has its '&' color codes translated and is
                            // prefixed with gray.
                            description.add("§7" + ChatColor.translateAlternateColorCodes('&', line));
                        }

                        description = ClickActionsFacade.applyActions(this, description, ClickAction.legacy(ClickAction.ClickType.LEFT, "Allow arena mode"));
                        modes.add(new SelectOptionMenu.OptionItem<>(mode, mode.getDisplayIcon(), String.format("§a%s §7(Id: %s)", Translations.r(mode.getDisplayName()), mode.getIdentifier()), description));
                    }

                    SelectOptionMenu<Mode> selectOptionMenu = new SelectOptionMenu<>(this.plugin, "Arena Mode Selector", modes, mode -> {
                        // The chosen mode's identifier is added and saved. This callback does not
                        // refresh the view.
                        map.getAllowedModeIds().add(mode.getIdentifier());
                        save(context.getContainerView());
                    });
                    // Going back from the selector reopens this layout for the viewer.
                    selectOptionMenu.setBackConsumer((v) -> open(viewer));
                    selectOptionMenu.open(viewer);
                });
    }

    /**
     * Persists the map and reports any exception to the view's viewer instead of throwing it.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            MapsManager mapsManager = Duels.getMapsManager();

            // An unregistered map is registered instead, and the early return means saveMap is not
            // called as well.
            if (!map.isRegistered()) {
                mapsManager.registerMap(map, true);
                return;
            }

            mapsManager.saveMap(map);
        } catch (Exception ex) {
            Translations.error(player, ex);
        }
    }
}
