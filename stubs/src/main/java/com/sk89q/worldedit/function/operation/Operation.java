// Stand-in for WorldEdit's Operation: a task that changes blocks.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

public interface Operation {
    /** Runs the whole operation. */
    void run() throws WorldEditException;
}
