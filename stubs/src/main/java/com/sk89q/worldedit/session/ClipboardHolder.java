// Stand-in for WorldEdit's ClipboardHolder: a clipboard ready to paste.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;

public class ClipboardHolder {
    private final Clipboard clipboard;

    public ClipboardHolder(Clipboard clipboard) {
        this.clipboard = clipboard;
    }

    public PasteBuilder createPaste(Extent target) {
        return new PasteBuilder(clipboard, target);
    }
}
