// Stand-in for WorldEdit's ClipboardFormats: finds the format of a schematic file.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;

public final class ClipboardFormats {
    private ClipboardFormats() {
    }

    /** The format of the file, or null when no known format reads it. */
    public static ClipboardFormat findByFile(File file) {
        for (BuiltInClipboardFormat format : BuiltInClipboardFormat.values())
            if (format.isFormat(file))
                return format;
        return null;
    }
}
