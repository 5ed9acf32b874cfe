// Stand-in for WorldEdit's WorldEditException: a WorldEdit operation failed.
package com.sk89q.worldedit;

public class WorldEditException extends Exception {
    public WorldEditException(String message) {
        super(message);
    }
}
