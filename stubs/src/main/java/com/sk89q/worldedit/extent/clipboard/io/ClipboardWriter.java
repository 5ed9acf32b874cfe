// Stand-in for WorldEdit's ClipboardWriter: writes a clipboard as a schematic.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.Closeable;
import java.io.IOException;

import com.sk89q.worldedit.extent.clipboard.Clipboard;

public interface ClipboardWriter extends Closeable {
    void write(Clipboard clipboard) throws IOException;
}
