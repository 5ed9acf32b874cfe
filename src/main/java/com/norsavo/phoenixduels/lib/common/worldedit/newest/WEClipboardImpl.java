/*
 * Adapts a WorldEdit clipboard to WEClipboard by converting between Bukkit double vectors and
 * integer block vectors. unwrap returns the wrapped clipboard itself, so the API implementation
 * can write or paste it.
 */
package com.norsavo.phoenixduels.lib.common.worldedit.newest;

import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WEClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;

import org.bukkit.util.Vector;

public class WEClipboardImpl implements WEClipboard {
    private Clipboard clipboard;

    public WEClipboardImpl(Clipboard clipboard) {
        this.clipboard = clipboard;
    }

    @Override
    public void setOrigin(Vector newOrigin) {
        // BlockVector3.at floors each double, so -0.5 becomes -1.
        clipboard.setOrigin(BlockVector3.at(newOrigin.getX(), newOrigin.getY(), newOrigin.getZ()));
    }

    @Override
    public Vector getDimensions() {
        BlockVector3 vector = clipboard.getDimensions();
        return new Vector(vector.getX(), vector.getY(), vector.getZ());
    }

    @Override
    public Vector getOrigin() {
        BlockVector3 vector = clipboard.getOrigin();
        return new Vector(vector.getX(), vector.getY(), vector.getZ());
    }

    public Clipboard unwrap() {
        return clipboard;
    }
}
