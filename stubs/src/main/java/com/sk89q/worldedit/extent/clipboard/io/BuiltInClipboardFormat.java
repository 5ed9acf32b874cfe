// Stand-in for WorldEdit's BuiltInClipboardFormat: the schematic formats WorldEdit ships.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.block.BlockState;

import org.bukkit.Bukkit;

/**
 * The stand-in writes its own line-based text (corners, origin, then "x y z block-data" per
 * block), not the real NBT layout.
 */
public enum BuiltInClipboardFormat implements ClipboardFormat {
    /**
     * The stub has only this constant, whereas WorldEdit's enum also lists other formats such as
     * MCEDIT_SCHEMATIC.
     */
    SPONGE_SCHEMATIC;

    private static final String HEADER = "standin-schematic 1";

    @Override
    public ClipboardReader getReader(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        return new ClipboardReader() {
            @Override
            public Clipboard read() throws IOException {
                if (!HEADER.equals(reader.readLine()))
                    throw new IOException("Not a schematic of this format");
                BlockVector3 min = vector(reader.readLine());
                BlockVector3 max = vector(reader.readLine());
                BlockArrayClipboard clipboard = new BlockArrayClipboard(new CuboidRegion(min, max));
                clipboard.setOrigin(vector(reader.readLine()));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty()) continue;
                    String[] parts = line.split(" ", 4);
                    clipboard.setBlock(BlockVector3.at(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])),
                            new BlockState(Bukkit.createBlockData(parts[3])));
                }
                return clipboard;
            }

            @Override
            public void close() throws IOException {
                reader.close();
            }
        };
    }

    @Override
    public ClipboardWriter getWriter(OutputStream outputStream) {
        Writer writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
        return new ClipboardWriter() {
            @Override
            public void write(Clipboard clipboard) throws IOException {
                writer.write(HEADER + "\n");
                writer.write(text(clipboard.getRegion().getMinimumPoint()) + "\n");
                writer.write(text(clipboard.getRegion().getMaximumPoint()) + "\n");
                writer.write(text(clipboard.getOrigin()) + "\n");
                for (BlockVector3 position : clipboard.getRegion()) {
                    BlockState block = clipboard.getBlock(position);
                    if (block != null)
                        writer.write(text(position) + " " + block.getAsString() + "\n");
                }
                writer.flush();
            }

            @Override
            public void close() throws IOException {
                writer.close();
            }
        };
    }

    @Override
    public boolean isFormat(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return HEADER.equals(new BufferedReader(reader).readLine());
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static String text(BlockVector3 vector) {
        return vector.getX() + " " + vector.getY() + " " + vector.getZ();
    }

    private static BlockVector3 vector(String line) throws IOException {
        if (line == null) throw new IOException("Schematic ends early");
        String[] parts = line.split(" ");
        return BlockVector3.at(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }
}
