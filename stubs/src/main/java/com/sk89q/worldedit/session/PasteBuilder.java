// Stand-in for WorldEdit's PasteBuilder: builds the operation that pastes a clipboard so its origin lands on a position.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;

public class PasteBuilder {
    private final Clipboard clipboard;
    private final Extent target;
    private BlockVector3 to = BlockVector3.at(0, 0, 0);
    /**
     * Entity copying starts off here, whereas WorldEdit's PasteBuilder starts with it on.
     */
    private boolean copyEntities;
    private boolean copyBiomes;

    PasteBuilder(Clipboard clipboard, Extent target) {
        this.clipboard = clipboard;
        this.target = target;
    }

    public PasteBuilder to(BlockVector3 to) {
        this.to = to;
        return this;
    }

    public PasteBuilder copyEntities(boolean copyEntities) {
        this.copyEntities = copyEntities;
        return this;
    }

    public PasteBuilder copyBiomes(boolean copyBiomes) {
        this.copyBiomes = copyBiomes;
        return this;
    }

    public Operation build() {
        BlockVector3 min = clipboard.getRegion().getMinimumPoint();
        ForwardExtentCopy copy = new ForwardExtentCopy(clipboard, clipboard.getRegion(), target,
                to.add(min.subtract(clipboard.getOrigin())));
        copy.setCopyingEntities(copyEntities);
        copy.setCopyingBiomes(copyBiomes);
        return copy;
    }
}
