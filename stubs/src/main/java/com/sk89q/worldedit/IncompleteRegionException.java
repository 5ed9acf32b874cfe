// Stand-in for WorldEdit's IncompleteRegionException: the player has not selected both corners of a region.
package com.sk89q.worldedit;

public class IncompleteRegionException extends WorldEditException {
    public IncompleteRegionException() {
        super("Make a region selection first.");
    }
}
