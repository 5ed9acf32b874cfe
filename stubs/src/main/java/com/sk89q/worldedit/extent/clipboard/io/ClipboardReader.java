// Stand-in for WorldEdit's ClipboardReader: reads a clipboard from a schematic.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.Closeable;
import java.io.IOException;

import com.sk89q.worldedit.extent.clipboard.Clipboard;

public interface ClipboardReader extends Closeable {
    Clipboard read() throws IOException;
}
