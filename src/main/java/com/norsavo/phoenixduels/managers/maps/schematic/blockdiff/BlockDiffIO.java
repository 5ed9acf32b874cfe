/*
 * Saves and loads a BlockDiffState as a Deflate-compressed binary file. The layout starts with a
 * magic number and format version, then the world name, width, height and depth. Next comes the
 * palette as a count followed by strings, and then the buckets as a count followed by a key, an
 * entry count and the entries for each. read consumes fields in exactly the order write produces
 * them, so a change to one side must be mirrored on the other.
 */
package com.norsavo.phoenixduels.managers.maps.schematic.blockdiff;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class BlockDiffIO {

    /**
     * read rejects a file whose first two ints differ from these values before it parses anything
     * else.
     */
    private static final int MAGIC = 1346650694;
    private static final int VERSION = 1;

    private BlockDiffIO() {
    }

    public static void write(File file, BlockDiffState state) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        // Closing the stream at the end of the try finishes the Deflater output; a file left
        // unclosed would be missing its compressed tail and would fail to read.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new DeflaterOutputStream(new FileOutputStream(file), new Deflater(Deflater.BEST_SPEED))))) {
            out.writeInt(MAGIC);
            out.writeInt(VERSION);
            // writeUTF is used for the world name and the palette strings, so each must encode to
            // at most 65535 bytes or the write throws.
            out.writeUTF(state.getWorldName());
            out.writeInt(state.getWidth());
            out.writeInt(state.getHeight());
            out.writeInt(state.getDepth());

            List<String> palette = state.getPalette();
            out.writeInt(palette.size());
            for (String entry : palette) {
                out.writeUTF(entry);
            }

            Map<Long, int[]> buckets = state.getChunkPacked();
            out.writeInt(buckets.size());
            // Bucket order in the file follows the map's iteration order; the reader puts buckets
            // back into a map, so the order does not matter.
            for (Map.Entry<Long, int[]> entry : buckets.entrySet()) {
                out.writeLong(entry.getKey());
                int[] values = entry.getValue();
                out.writeInt(values.length);
                for (int value : values) {
                    out.writeInt(value);
                }
            }
        }
    }

    public static BlockDiffState read(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new InflaterInputStream(new FileInputStream(file))))) {
            int magic = in.readInt();
            if (magic != MAGIC) {
                throw new IOException("Invalid INTERNAL state file (bad magic): " + file.getName());
            }
            int version = in.readInt();
            if (version != VERSION) {
                throw new IOException("Unsupported INTERNAL state version " + version + " in " + file.getName());
            }

            String worldName = in.readUTF();
            int width = in.readInt();
            int height = in.readInt();
            int depth = in.readInt();

            int paletteSize = in.readInt();
            List<String> palette = new ArrayList<>(paletteSize);
            for (int i = 0; i < paletteSize; i++) {
                palette.add(in.readUTF());
            }

            int chunkCount = in.readInt();
            // The stored bucket count is used as the initial map capacity.
            Map<Long, int[]> chunkPacked = new HashMap<>(chunkCount);
            for (int i = 0; i < chunkCount; i++) {
                long chunkKey = in.readLong();
                int entryCount = in.readInt();
                int[] values = new int[entryCount];
                for (int j = 0; j < entryCount; j++) {
                    values[j] = in.readInt();
                }
                chunkPacked.put(chunkKey, values);
            }

            return new BlockDiffState(palette, chunkPacked, worldName, width, height, depth);
        }
    }
}
