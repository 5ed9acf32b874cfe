/*
 * Restores an arena by pasting the parent map's clipboard blob at the arena instance's reference
 * location. The blob is fetched as a future, and a null blob becomes a failure. Otherwise the
 * paste runs on the async service when WorldEdit allows it, or inline on the completing thread
 * when it does not. Any failure along the way is logged, and the returned future ends
 * exceptionally.
 */
package com.norsavo.phoenixduels.managers.maps.schematic;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WEClipboard;
import com.norsavo.phoenixduels.limbo.hooks.worldedit.WorldEdit;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.bukkit.Location;

public class ClipboardArenaSchematic implements ArenaSchematic {

    private final ArenaMatch match;

    public ClipboardArenaSchematic(ArenaMatch match) {
        this.match = match;
    }

    @Override
    public CompletableFuture<Void> paste() {
        Region region = match.getArena().getRegenerationRegion();
        // The regeneration region is only checked here; the paste position comes from the instance
        // reference, not from this region.
        Validate.isTrue(region != null, "Arena Region is null");

        return Duels.getMapsManager().getArenaBlob(match.getArena().getParent())
                .thenCompose(clipboard -> {
                    if (clipboard == null) {
                        CompletableFuture<Void> failedFuture = new CompletableFuture<>();
                        failedFuture.completeExceptionally(new IllegalStateException("Clipboard is null - arena blob not available"));
                        return failedFuture;
                    }

                    Location reference = match.getArena().getInstance().getReference().toLocation();
                    if (WorldEdit.isAsyncAllowed()) {
                        return pasteAsync(clipboard, reference);
                    }

                    return pasteSync(clipboard, reference);
                }).exceptionally(ex -> {
                    Duels.getLogger().error("Failed to paste clipboard", ex);
                    throw new RuntimeException("Clipboard paste failed", ex);
                });
    }

    /**
     * Paste errors are logged here and complete the returned future exceptionally.
     */
    private CompletableFuture<Void> pasteSync(WEClipboard clipboard, Location reference) {
        try {
            WorldEdit.getApi().pasteClipboard(clipboard, reference);
        } catch (Exception e) {
            Duels.getLogger().error("Failed to paste clipboard", e);
            CompletableFuture<Void> failedFuture = new CompletableFuture<>();
            failedFuture.completeExceptionally(e);
            return failedFuture;
        }
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Success is signalled from the sync scheduler. A 30-second timer on the scheduler service
     * fails the future if that sync hop has not run by then. The isDone checks let whichever
     * completion comes first win and make the later one a no-op.
     */
    private CompletableFuture<Void> pasteAsync(WEClipboard clipboard, Location reference) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        Utilities.getAsyncService().execute(() -> {
            try {
                WorldEdit.getApi().pasteClipboard(clipboard, reference);
                // Completing on the sync scheduler means that dependent stages attached without an
                // executor also run there.
                Duels.getScheduler().runSync(() -> {
                    if (!future.isDone()) {
                        future.complete(null);
                    }
                });

                // The timer is armed only after the paste returns, so it bounds the wait for the
                // sync completion, not the paste itself.
                Utilities.getSchedulerService().schedule(() -> {
                    if (!future.isDone()) {
                        Duels.getLogger().warn("Clipboard paste future timed out after 30 seconds");
                        future.completeExceptionally(new TimeoutException("Clipboard paste operation timed out"));
                    }
                }, 30L, TimeUnit.SECONDS);
            } catch (Exception e) {
                Duels.getLogger().error("Failed to paste clipboard", e);
                if (!future.isDone()) {
                    future.completeExceptionally(e);
                }
            }
        });
        return future;
    }
}
