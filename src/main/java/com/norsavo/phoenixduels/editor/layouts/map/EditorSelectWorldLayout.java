/*
 * Shows every loaded server world as a paged inventory list so an editor can pick the world a map
 * uses for automatic generation. onPrepare builds the list from Bukkit's worlds sorted by name
 * without regard to case, and shows each world as a name tag with its environment. A click stores
 * that world's name on the map, saves the map through the maps manager and reopens the parent
 * layout for the same viewer. The map and parent are fixed at construction, and the click handler
 * reads both.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;

public class EditorSelectWorldLayout extends EditorFacade.EditorLayout {
    private final Map map;
    private final EditorFacade.EditorLayout parentLayout;

    public EditorSelectWorldLayout(Map map, EditorFacade.EditorLayout parent) {
        // The title key fills %map% with the map's identifier.
        super(Translatable.key( "editor.titles.maps.select-world", "%map%", map.getIdentifier()), parent);

        this.map = map;
        // Kept so the click handler can send the viewer back here once a world is chosen.
        this.parentLayout = parent;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // A 3 by 7 grid gives 21 world slots per page, with the paging controls at the two raw
        // positions below. Sorting ignores case, so "alpha" comes before "Beta".
        SimplePaginatedList<org.bukkit.World> listComponent = new SimplePaginatedList<>(
                SlotCompound.fromGrid(
                        InventoryUtil.getPositionRaw(2, 2), 3, 7),
                new PagingData(
                        PaginationSettings.ItemsAlign.LEFT,
                        InventoryUtil.getPositionRaw(1, 3),
                        InventoryUtil.getPositionRaw(9, 3)
                ),
                v ->  Bukkit.getWorlds().stream()
                        .sorted(Comparator.comparing(org.bukkit.World::getName, String.CASE_INSENSITIVE_ORDER))
                        .collect(Collectors.toList())
        );
        listComponent.setOnItemRender((context, index, display, world) -> {
            // Every world gets the same icon and differs only by name and environment.
            display.withMaterial(Material.NAME_TAG)
                    .withDisplayName("§e" + world.getName())
                    .withLore(
                            Arrays.asList(
                                    "§7Environment: §f" + world.getEnvironment().name(),
                                    "",
                                    "§6Left-Click: §eSelect this world."
                            )
                    );
        });
        // The map is saved before the parent reopens, so the choice is stored before the viewer
        // leaves this list.
        listComponent.setOnItemClick((context, index, world) -> {
            this.map.setAutoGenerationWorldName(world.getName());
            Duels.getMapsManager().saveMap(this.map);
            this.parentLayout.open(context.getViewer());
        });
        addComponent(view, listComponent);
    }
}
