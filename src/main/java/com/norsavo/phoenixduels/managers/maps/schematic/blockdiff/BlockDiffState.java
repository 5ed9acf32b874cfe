/*
 * Holds a captured region as a block-state palette and per-bucket packed block entries, plus the
 * source world name and dimensions. The static pack and unpack helpers define the 32-bit entry
 * layout that capture, restore and file storage share. air builds a state of the region's size
 * filled only with air.
 */
package com.norsavo.phoenixduels.managers.maps.schematic.blockdiff;

import com.norsavo.phoenixduels.lib.common.utils.objects.Region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.util.Vector;

/**
 * Lombok generates getters and a constructor that takes the fields in declaration order.
 */
@Getter
@AllArgsConstructor
public class BlockDiffState {

    private final List<String> palette;
    private final Map<Long, int[]> chunkPacked;
    private final String worldName;
    private final int width;
    private final int height;
    private final int depth;

    /**
     * Bits 28 to 31 hold local X, bits 24 to 27 local Z, bits 15 to 23 relative Y and bits 0 to 14
     * the palette id; pack(3, 5, 10, 7) gives 889520135. Out-of-range inputs are masked, not
     * rejected.
     */
    public static int pack(int localX, int localZ, int relativeY, int paletteId) {
        return ((localX & 0xF) << 28)
                | ((localZ & 0xF) << 24)
                | ((relativeY & 0x1FF) << 15)
                | (paletteId & 0x7FFF);
    }

    public static int unpackLocalX(int packed) {
        // A local X of 8 or more makes the packed int negative; unpacking still returns 8 to 15.
        return (packed >>> 28) & 0xF;
    }

    public static int unpackLocalZ(int packed) {
        return (packed >>> 24) & 0xF;
    }

    public static int unpackRelativeY(int packed) {
        return (packed >>> 15) & 0x1FF;
    }

    public static int unpackPaletteId(int packed) {
        return packed & 0x7FFF;
    }

    /**
     * Every block position gets palette id 0, so a restore from this state clears the region to
     * air; entries are bucketed the same way capture buckets them.
     */
    public static BlockDiffState air(Region region) {
        Vector min = region.getMinimumPosition();
        Vector max = region.getMaximumPosition();

        int minX = min.getBlockX(), minY = min.getBlockY(), minZ = min.getBlockZ();
        int maxX = max.getBlockX(), maxY = max.getBlockY(), maxZ = max.getBlockZ();

        List<String> palette = Collections.singletonList("minecraft:air");
        Map<Long, List<Integer>> chunkPacked = new HashMap<>();

        for (int y = minY; y <= maxY; y++) {
            int relativeY = y - minY;
            for (int x = minX; x <= maxX; x++) {
                int dx = x - minX;
                for (int z = minZ; z <= maxZ; z++) {
                    int dz = z - minZ;

                    long bucketKey = ChunkOffsetKey.of(dx >> 4, dz >> 4);
                    chunkPacked.computeIfAbsent(bucketKey, ignored -> new ArrayList<>())
                            .add(pack(dx & 15, dz & 15, relativeY, 0));
                }
            }
        }

        Map<Long, int[]> finalized = new HashMap<>();
        for (Map.Entry<Long, List<Integer>> entry : chunkPacked.entrySet()) {
            List<Integer> values = entry.getValue();
            int[] array = new int[values.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = values.get(i);
            }
            finalized.put(entry.getKey(), array);
        }

        return new BlockDiffState(palette, finalized, region.getWorld().getName(), maxX - minX + 1, maxY - minY + 1, maxZ - minZ + 1);
    }
}
