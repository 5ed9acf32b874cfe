/*
 * Restores an arena from a captured block-diff state rather than from a clipboard. It fetches the
 * state registered under the parent map's blob key and checks that the live region still has the
 * captured width, height and depth. It then hands the region and state to a restore task that is
 * throttled by two configured per-cycle limits. A missing state or a size mismatch comes back as
 * an already failed future, so callers see it through the same future path as a failed restore.
 */
package com.norsavo.phoenixduels.managers.maps.schematic;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffRestoreTask;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffState;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.concurrent.CompletableFuture;

import org.bukkit.util.Vector;

public class BlockDiffArenaSchematic implements ArenaSchematic {

    private final ArenaMatch match;

    public BlockDiffArenaSchematic(ArenaMatch match) {
        this.match = match;
    }

    @Override
    public CompletableFuture<Void> paste() {
        Region region = match.getArena().getUniversalRegion();
        Validate.isTrue(region != null, "Arena Region is null");

        // Arenas that share one parent map share this key, so they restore from the same captured
        // state.
        String mapKey = match.getArena().getParent().getBlobKey();
        BlockDiffState state = Duels.getRegenStateManager().getStateOrNull(mapKey);
        if (state == null) {
            CompletableFuture<Void> failed = new CompletableFuture<>();
            failed.completeExceptionally(new IllegalStateException("No INTERNAL state available for this arena"));
            return failed;
        }

        // Refuse the paste if the live region no longer has the captured dimensions
        Vector min = region.getMinimumPosition();
        Vector max = region.getMaximumPosition();
        // Bounds are inclusive, so a minimum X of 10 and a maximum X of 25 give a width of 16.
        int liveWidth = max.getBlockX() - min.getBlockX() + 1;
        int liveHeight = max.getBlockY() - min.getBlockY() + 1;
        int liveDepth = max.getBlockZ() - min.getBlockZ() + 1;
        if (liveWidth != state.getWidth() || liveHeight != state.getHeight() || liveDepth != state.getDepth()) {
            CompletableFuture<Void> failed = new CompletableFuture<>();
            failed.completeExceptionally(new IllegalStateException(
                    "Captured INTERNAL state dimensions no longer match this arena's region "
                            + "(the map template was likely resized since it was last captured) "
                            + "- recapture the state from the map editor's regeneration menu"));
            return failed;
        }

        return new BlockDiffRestoreTask(region, state,
                Duels.getConfiguration().getRegenInternalBlocksPerCycle(),
                Duels.getConfiguration().getRegenInternalMaxChunksPerCycle()
        ).start();
    }
}
