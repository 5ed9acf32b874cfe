package com.norsavo.phoenixduels.managers.maps.schematic.blockdiff;

/**
 * Packs a pair of chunk coordinates (negative ones too) into one long, x in the high 32 bits and
 * z in the low 32 bits, for maps keyed by chunk.
 */
public final class ChunkOffsetKey {

    private ChunkOffsetKey() {
    }

    public static long of(int x, int z) {
        // The mask stops a negative z from sign-extending over x: of(1, -1) is 0x00000001FFFFFFFF.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    public static int x(long key) {
        // The arithmetic shift restores a negative x.
        return (int) (key >> 32);
    }

    public static int z(long key) {
        return (int) key;
    }
}
