/*
 * Shows the map's arenas as a paginated list of items, each labelled with the arena's state from
 * the map's pool, or as an invalid world when its world is not loaded. A left click teleports the
 * player to the arena. A shift-left click deletes the arena after a confirmation menu, except for
 * the first arena, which can never be deleted. An extra add slot clones a new arena at a location
 * the player picks, and the Lite edition caps a map at two arenas. Deleting and cloning report
 * progress and elapsed time in chat, and the map manager does the actual work.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableLocation;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.MapArenasPool;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorMapArenasLayout extends EditorFacade.EditorLayout {

    /**
     * Map whose arenas are listed, deleted and cloned; every callback below reads it rather than a
     * copy of its arena list.
     */
    private final Map map;

    public EditorMapArenasLayout(Map map, EditorFacade.EditorLayout parent) {
        // The %map% placeholder in the title key is replaced with the map's identifier.
        super(Translatable.key("editor.titles.maps.arena", "%map%", map.getIdentifier()), parent);
        this.map = map;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Items come from a supplier that calls map.getArenas() on the map itself, so the list
        // follows whatever arenas the map holds when the view reads it.
        addComponent(view,
            new SimplePaginatedList<>(
                SlotCompound.fromGrid(10, 3, 7),
                new PagingData(
                    PaginationSettings.ItemsAlign.LEFT,
                    InventoryUtil.getPositionRaw(1, 3),
                    InventoryUtil.getPositionRaw(9, 3)),
                    (instanceView) -> map.getArenas())
                .setOnItemRender((context, index, display, instance) -> {
                    // State comes from the map's arena pool for this instance and decides both the
                    // status label here and which clicks are allowed below.
                    MapArenasPool.InstanceState state = Duels.getMapsManager().getMapPool(map).getInstanceState(instance);
                    String displayedState = "";
                    // A missing world takes precedence over any pool state, so such an arena
                    // always shows the invalid-world label.
                    if (instance.getReference().getWorld() == null) {
                        displayedState = t("labels.invalid-world")[0];
                    } else {
                        switch (state) {
                            case AVAILABLE -> displayedState = t("labels.available")[0];
                            case RESERVED -> displayedState = t("labels.reserved")[0];
                            case BUSY -> displayedState = t("labels.busy")[0];
                            // Any state other than the three named ones falls back to its
                            // humanized enum name in dark gray.
                            default -> displayedState = "§8" + StringUtil.humanize(state);
                        }
                    }

                    // Numbering is 1-based for display: the item at index 0 is shown as "Arena
                    // #1".
                    display
                        .withItem(Material.HOPPER_MINECART)
                        .withDisplayName(String.format("§aArena #%d", index +  1))
                        .withLore(ClickActionsFacade.applyActions(
                            this,
                            Lists.newArrayList(
                                "§7This instance represents a",
                                "§7physical place of an arena.",
                                "",
                                "§fStatus: §a" + displayedState),
                        getItemClickActions(index, instance)));
                })
                .setOnItemClick((context, index, instance) -> {
                    // Right clicks and other non-left clicks do nothing on an arena item.
                    if (!context.isLeftClick())
                        return;

                    if (context.isShiftClick()) {
                        // The first arena is never deleted; a shift-click on index 0 just returns,
                        // which matches getItemClickActions offering no delete action for it.
                        if (index > 0) {
                            Player player = context.getViewer();
                            // The deletion is only wrapped here; it runs later, and only if the
                            // player confirms in the menu opened below.
                            Runnable runnable = () -> {
                                try {
                                    context.getViewer().sendMessage("§eDeleting arena. This might take a while.");
                                    // The speed hint is shown only when the map regenerates with
                                    // WorldEdit and the FastAsyncWorldEdit plugin is not loaded.
                                    if (map.getRegenEngine() == RegenEngine.WORLDEDIT && Bukkit.getServer().getPluginManager().getPlugin("FastAsyncWorldEdit") == null) {
                                        context.getViewer().sendMessage("§7(Using FastAsyncWorldEdit plugin makes this process faster)");
                                    }
                                    long start = System.currentTimeMillis();
                                    Duels.getMapsManager().deleteArena(map, instance, true, () -> {
                                        long end = System.currentTimeMillis();
                                        long elapsed = end - start;
                                        // Elapsed time is clamped to at least 1 ms before it is
                                        // divided by 1000; for example 1500 ms is passed to
                                        // DECIMAL_FORMAT as 1.5 seconds.
                                        if (elapsed == 0) elapsed = 1;
                                        context.getViewer().sendMessage("§aDeleted successfully (" + Constants.DECIMAL_FORMAT.format(elapsed / 1000D) + "s).");
                                    });
                                    // The view is refreshed as soon as deleteArena returns, so it
                                    // may redraw before the completion callback above has reported
                                    // success.
                                    updateView(context.getContainerView());
                                } catch (Exception e) {
                                    Translations.error(player, e);
                                }
                            };

                            // The state is read again at click time, and a RESERVED arena is
                            // refused before any confirmation is shown.
                            MapArenasPool.InstanceState instanceState = Duels.getMapsManager().getMapPool(map).getInstanceState(instance);
                            if (instanceState == MapArenasPool.InstanceState.RESERVED) {
                                view.getViewer().sendMessage("§cNot possible at this moment. Try again later.");
                                return;
                            }

                            // A BUSY arena gets a warning that its running match will be
                            // cancelled; every other state gets the generic cannot-be-undone text.
                            List<String> lore = instanceState == MapArenasPool.InstanceState.BUSY ?
                                Lists.newArrayList(
                                    "§7This instance have a match in progress",
                                    "§7so erasing it, will cancel the match.") :
                                Lists.newArrayList(
                                    "§7This action cannot be undone.");

                            // Confirming runs the deletion runnable; the last callback reopens
                            // this layout on the original view.
                            ConfirmationMenu confirmation = new ConfirmationMenu(
                                (ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"),
                                "Confirmation - Arena Deletion",
                                lore,
                                runnable,
                                () -> this.open(view));
                            confirmation.open(player);
                        }
                        return;
                    }

                    // Teleporting is refused when the arena's world is not loaded, and the message
                    // names the stored world name.
                    if (instance.getReference().getWorld() == null) {
                        context.getViewer().sendMessage("§cArena world \"" + instance.getReference().getWorldName() + "\" is unknown, are you sure it exists?");
                        return;
                    }

                    // The arena is wrapped as a PhysicalArena only to get its position reference;
                    // the layout is then reopened for the player.
                    PhysicalArena arena = new PhysicalArena(map, instance);
                    Duels.getScheduler().teleport(context.getViewer(), arena.getPositionReference());
                    this.open(context.getContainerView());
                })
                .setAddItemSlot((ctx) -> prepareAddItem()));
    }

    /**
     * The lore actions mirror the click handler: index 0 offers only teleport, and every later
     * index also offers shift-left delete.
     */
    private List<ClickAction> getItemClickActions(int index, VirtualArena instance) {
        if (index == 0) {
            return Lists.newArrayList(
                ClickAction.legacy(ClickAction.ClickType.LEFT, "Teleport to this arena"));
        }

        return Lists.newArrayList(
            ClickAction.legacy(ClickAction.ClickType.LEFT, "Teleport to this arena"),
            ClickAction.legacy(ClickAction.ClickType.SHIFT_LEFT, "Delete arena"));
    }

    /**
     * arenaCount is captured when the item is built and only drives its look. For example, Lite
     * with 1 arena shows "Add Arena (1/2)" plus a limit warning. With 2 arenas it glows, shows a
     * locked title and upgrade lines. Other editions show a plain title.
     */
    private VirtualItem prepareAddItem() {
        boolean lite = Duels.getEdition() == Edition.LITE;
        int arenaCount = map.getArenas().size();
        return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
            .withGlow(lite && arenaCount >= 2)
            .withDisplayName(lite && arenaCount >= 2 ?
                PremiumTeasers.lockedTitle("§aAdd Arena") :
                "§aAdd Arena" + (lite ? " §8(" + arenaCount + "/" + 2 + ")" : ""))
            .withLore(LoreBuilder.builder(this)
                .description(
                    "§7By clicking here you will be able",
                    "§7to add a new arena.")
                .actions(ClickAction.legacy(ClickAction.ClickType.LEFT, "Add Arena"))
                .error(
                    () -> map.getRegenEngine() == RegenEngine.WORLDEDIT && !PhoenixDuels.getLegacyInstance().isWorldEditInstalled(),
                    Translatable.literal("§cNew Arenas require WorldEdit/FAWE plugin"))
                .warning(
                    () -> lite && arenaCount < 2,
                    Translatable.key("plans.limit.arenas", "%limit%", 2))
                .error(() -> lite && arenaCount >= 2, PremiumTeasers.upgradeLine())
                .error(() -> lite && arenaCount >= 2, PremiumTeasers.lore())
                .build())
            .whenClick(context -> {
                // The arena count is read again at click time, so an item built before the limit
                // was reached still opens the upgrade teaser instead of adding.
                if (lite && map.getArenas().size() >= 2) {
                    PremiumTeasers.open(context.getViewer(), "unlimited-arenas");
                    return;
                }
                Player player = context.getViewer();
                player.sendMessage(t("actions.duplicate-arena"));

                // A temporary EditableLocation with no slots is linked to the view under a fixed
                // id; its value change, fired from its own click flow started at the end, supplies
                // the location used for the clone.
                EditableLocation temp = new EditableLocation(new SlotCompound(), null, null);
                temp.linkView(context.getContainerView(), "temp-spawn-location-component");
                temp.setOnValueChange(value -> {
                    try {
                        // The inventory is closed before cloning starts, so the player sees the
                        // chat progress messages.
                        context.getViewer().closeInventory();
                        context.getViewer().sendMessage("§eCloning arena. This might take a while.");
                        if (map.getRegenEngine() == RegenEngine.WORLDEDIT && Bukkit.getServer().getPluginManager().getPlugin("FastAsyncWorldEdit") == null) {
                            context.getViewer().sendMessage("§7(Using FastAsyncWorldEdit plugin makes this process faster)");
                        }

                        long start = System.currentTimeMillis();
                        Duels.getMapsManager().createArena(map, value, true, player, () -> {
                            long end = System.currentTimeMillis();
                            long elapsed = end - start;
                            if (elapsed == 0) elapsed = 1;
                            context.getViewer().sendMessage("§aCloned successfully (" + Constants.DECIMAL_FORMAT.format(elapsed / 1000D) + "s).");

                            // The clickable undo message is sent only when the manager holds a
                            // pending arena undo for this player's UUID.
                            if (Duels.getMapsManager().hasPendingArenaUndo(player.getUniqueId())) {
                                player.spigot().sendMessage(createUndoClickableMessage());
                            }
                            // After cloning finishes, the layout reopens for the viewer so the new
                            // arena appears in the list.
                            this.open(context.getViewer());
                        });
                    } catch (Exception e) {
                        Translations.error(player, e);
                    }
                });
                // Passing the original click context hands control to the location component,
                // which later fires the value-change callback above.
                temp.onClick(context);
            });
    }

    /**
     * Builds a chat message from the translated legacy text with a hover tooltip; clicking it runs
     * the undo-arena command as the player.
     */
    private TextComponent createUndoClickableMessage() {
        TextComponent component = new TextComponent(TextComponent.fromLegacyText(t("actions.undo-arena.message")[0]));
        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(t("actions.undo-arena.when-hover")[0]).create()));
        component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/phoenixduels undoarena"));
        return component;
    }

    /**
     * Registers the map when it is not yet registered and otherwise saves it; failures are
     * reported to the viewer through Translations.error instead of being thrown.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            MapsManager manager = Duels.getMapsManager();
            if (!map.isRegistered()) {
                manager.registerMap(map, true);
            }
            else {
                manager.saveMap(map);
            }
        } catch (Exception e) {
            Translations.error(player, e);
        }
    }
}
