/*
 * Snapshots every block in a region as a palette of block-state strings plus packed per-block
 * entries. The entries are grouped into 16 by 16 column buckets measured from the region's minimum
 * corner. capture reads the world directly, so captureAsync runs it on the scheduler thread for
 * the region's anchor and reports the state or the error through a future. The result keeps the
 * world name and dimensions so that a restore can check them later.
 */
package com.norsavo.phoenixduels.managers.maps.schematic.blockdiff;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public final class BlockDiffCaptureService {

    private BlockDiffCaptureService() {
    }

    public static BlockDiffState capture(Region region) {
        World world = region.getWorld();
        Vector min = region.getMinimumPosition();
        Vector max = region.getMaximumPosition();

        int minX = min.getBlockX(), minY = min.getBlockY(), minZ = min.getBlockZ();
        int maxX = max.getBlockX(), maxY = max.getBlockY(), maxZ = max.getBlockZ();

        // Each distinct block-state string gets the next palette id in first-seen order, so the
        // first block read always gets id 0.
        Map<String, Integer> paletteLookup = new HashMap<>();
        List<String> palette = new ArrayList<>();
        Map<Long, List<Integer>> chunkPacked = new HashMap<>();

        // Blocks are grouped into 16x16 buckets relative to the region's minimum corner
        for (int y = minY; y <= maxY; y++) {
            int relativeY = y - minY;
            // Relative Y is packed into 9 bits, which makes 512 layers (0 to 511) the limit; a
            // taller region fails on its 513th layer.
            if (relativeY > 511) {
                throw new IllegalStateException("Region is taller than 512 blocks - too large for the INTERNAL engine to capture");
            }
            for (int x = minX; x <= maxX; x++) {
                int dx = x - minX;
                for (int z = minZ; z <= maxZ; z++) {
                    int dz = z - minZ;

                    Block block = world.getBlockAt(x, y, z);
                    String state = block.getBlockData().getAsString(false);

                    Integer paletteId = paletteLookup.get(state);
                    if (paletteId == null) {
                        paletteId = palette.size();
                        // Palette ids are packed into 15 bits, so ids 0 to 32767 fit and the
                        // 32769th distinct state fails.
                        if (paletteId > 32767) {
                            throw new IllegalStateException("Region has more than 32768 distinct block states - too many for the INTERNAL engine to capture");
                        }
                        palette.add(state);
                        paletteLookup.put(state, paletteId);
                    }

                    // With dx 37 and dz 5, the block lands in bucket (2, 0) at local offsets (5,
                    // 5).
                    long bucketKey = ChunkOffsetKey.of(dx >> 4, dz >> 4);
                    List<Integer> packedEntries = chunkPacked.computeIfAbsent(bucketKey, ignored -> new ArrayList<>());
                    packedEntries.add(BlockDiffState.pack(dx & 15, dz & 15, relativeY, paletteId));
                }
            }
        }

        // Boxed lists are copied into plain int arrays, which is the form BlockDiffState and the
        // file format store.
        Map<Long, int[]> finalized = new HashMap<>();
        for (Map.Entry<Long, List<Integer>> entry : chunkPacked.entrySet()) {
            List<Integer> values = entry.getValue();
            int[] array = new int[values.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = values.get(i);
            }
            finalized.put(entry.getKey(), array);
        }

        return new BlockDiffState(palette, finalized, world.getName(), maxX - minX + 1, maxY - minY + 1, maxZ - minZ + 1);
    }

    public static CompletableFuture<BlockDiffState> captureAsync(Region region) {
        CompletableFuture<BlockDiffState> result = new CompletableFuture<>();
        Vector min = region.getMinimumPosition();
        Location anchor = new Location(region.getWorld(), min.getBlockX(), min.getBlockY(), min.getBlockZ());
        // The world is read on the scheduler thread for the region's anchor location
        Duels.getScheduler().execute(anchor, () -> {
            try {
                result.complete(capture(region));
            } catch (Throwable ex) {
                result.completeExceptionally(ex);
            }
        });
        return result;
    }
}
