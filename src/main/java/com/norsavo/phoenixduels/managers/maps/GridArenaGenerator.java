/*
 * Lays out copies of a map's template in an xAmount by zAmount grid and adds each copy to the map
 * as a new arena. Cells are spaced by the template region's size plus a gap. generateGrid checks
 * the request, queues every target location in a deque and opens an undo batch. generateNext then
 * takes one location per call: it registers the arena, records a snapshot for undo, pastes the
 * template and reschedules itself on the main thread. A failed paste removes that arena and stops
 * the run, and earlier arenas stay in place.
 */
package com.norsavo.phoenixduels.managers.maps;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WEClipboard;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.hooks.worldedit.WorldEdit;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffCaptureService;
import com.norsavo.phoenixduels.managers.maps.template.TemplateRegion;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class GridArenaGenerator {

    /**
     * Delay in scheduler ticks between one paste finishing and the next location being handled, so
     * pastes run one at a time.
     */
    private static final long TICKS_BETWEEN_PASTES = 10L;

    private final MapsManager manager;

    public GridArenaGenerator(MapsManager manager) {
        this.manager = manager;
    }

    public void generateGrid(Map map, Location startPoint, int distanceBetweenArenas, int xAmount, int zAmount, Player admin) {
        if (Duels.getEdition() != Edition.PREMIUM) {
            admin.sendMessage(Translations.t("plans.limit.grid")[0]);
            return;
        }

        // Runs before any location is computed, so if it throws, nothing is added and no undo
        // batch is opened.
        try {
            this.manager.generateBlobFile(map);
        } catch (Exception exception) {
            admin.sendMessage(new String[]{"§cFailed to capture the arena template:", exception.getMessage()});
            return;
        }

        TemplateRegion region = map.getTemplate() == null ? null : map.getTemplate().getUniversalRegion();
        if (region == null) {
            admin.sendMessage("§cThis map has no universal region defined yet.");
            return;
        }

        // Step between cells: a template region 30 wide on X with a gap of 10 gives 40, so the
        // cell at x = 2 sits 80 blocks from startPoint.
        double regionWidth = region.getX() + distanceBetweenArenas;
        double regionLength = region.getZ() + distanceBetweenArenas;
        // True when startPoint is in the same world as the first arena and within 5 blocks of its
        // reference, meaning the origin cell is already filled.
        boolean replaceOriginal = !map.getArenas().isEmpty()
                && Objects.equals(startPoint.getWorld(), map.getArenas().get(0).getReference().toLocation().getWorld())
                && startPoint.distance(map.getArenas().get(0).getReference().toLocation()) < 5.0D;

        this.manager.beginGridUndoBatch(admin.getUniqueId());
        Deque<Location> pendingLocations = new ArrayDeque<>();
        for (int z = 0; z < zAmount; z++) {
            for (int x = 0; x < xAmount; x++) {
                // Skips only the origin cell, so a 3 by 2 grid over an existing arena queues 5
                // instances instead of 6.
                if (replaceOriginal && x == 0 && z == 0) {
                    continue;
                }

                pendingLocations.add(startPoint.clone().add(x * regionWidth, 0.0D, z * regionLength));
            }
        }

        admin.sendMessage("§eGenerating " + pendingLocations.size() + " arena instance(s)...");
        generateNext(map, pendingLocations, admin, 0, pendingLocations.size());
    }

    private void generateNext(Map map, Deque<Location> pendingLocations, Player admin, int completed, int total) {
        // Base case, reached after the last successful paste, or at once when nothing was queued,
        // such as a 1 by 1 grid over the original arena.
        if (pendingLocations.isEmpty()) {
            GridProgressUtil.sendProgress(admin, completed, total);
            admin.sendMessage("§aGrid generation complete (" + completed + "/" + total + " new instances).");
            if (this.manager.hasPendingGridUndo(admin.getUniqueId())) {
                admin.spigot().sendMessage(createUndoClickableMessage());
            }
            return;
        }

        GridProgressUtil.sendProgress(admin, completed, total);
        Location location = pendingLocations.poll();
        // getBlockX floors, so 10.7 snaps to 10.0 and -3.2 snaps to -4.0. Yaw and pitch are zeroed
        // so every instance shares one orientation.
        location.setX((double) location.getBlockX());
        location.setY((double) location.getBlockY());
        location.setZ((double) location.getBlockZ());
        location.setYaw(0.0F);
        location.setPitch(0.0F);

        VirtualArena instance = new VirtualArena(ArenaLocation.from(location));
        // Added and saved before pasting, which is why the failure branch must remove it and save
        // again.
        map.getArenas().add(instance);
        this.manager.saveMap(map);

        PhysicalArena physicalArena = new PhysicalArena(map, instance);
        Region paperUniversal = physicalArena.getUniversalRegion();
        // Starts complete, so the paste proceeds at once when there is no universal region or the
        // WorldEdit path runs.
        CompletableFuture<Void> snapshotFuture = CompletableFuture.completedFuture(null);
        if (paperUniversal != null) {
            // WorldEdit reads the clipboard synchronously, while other engines capture
            // asynchronously and record when the capture finishes. Either way the snapshot comes
            // before the paste.
            if (map.getRegenEngine() == RegenEngine.WORLDEDIT) {
                WEClipboard clipboard = WorldEdit.getApi().readClipboard(paperUniversal, location);
                if (clipboard != null) {
                    this.manager.recordGridArenaSchematicSnapshot(map, instance, clipboard, admin.getUniqueId());
                }
            } else {
                snapshotFuture = BlockDiffCaptureService.captureAsync(paperUniversal)
                        .thenAccept(beforeState -> this.manager.recordGridArenaBlockDiffSnapshot(map, instance, beforeState, admin.getUniqueId()));
            }
        }

        // An exception from either the capture or the paste arrives in whenComplete as throwable.
        snapshotFuture
                .thenCompose(ignored -> this.manager.pasteTemplate(map, physicalArena))
                .whenComplete((session, throwable) -> {
                    if (throwable != null) {
                        map.getArenas().remove(instance);
                        this.manager.saveMap(map);

                        Duels.getLogger().error("Failed to paste grid arena instance for map \"" + map.getIdentifier() + "\"", throwable);
                        admin.sendMessage(new String[]{"§cGrid generation stopped after " + completed + "/" + total + " instances:", throwable.getMessage()});
                        return;
                    }

                    // whenComplete may run off the main thread, so the next step goes back through
                    // the synchronous scheduler.
                    Duels.getScheduler().runSync(
                            () -> generateNext(map, pendingLocations, admin, completed + 1, total),
                            TICKS_BETWEEN_PASTES
                    );
                });
    }

    private TextComponent createUndoClickableMessage() {
        TextComponent message = new TextComponent(TextComponent.fromLegacyText(Translations.t("actions.undo-grid.message")[0]));
        message.setHoverEvent(new HoverEvent(
                HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(Translations.t("actions.undo-grid.when-hover")[0]).create()
        ));
        message.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/phoenixduels undogrid"));
        return message;
    }
}
