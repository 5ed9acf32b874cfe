// Stand-in for WorldEdit's Operations: runs operations.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

/**
 * Runs the operation in a single call, whereas WorldEdit's Operations.complete keeps calling
 * resume until it returns null.
 */
public final class Operations {
    private Operations() {
    }

    public static void complete(Operation operation) throws WorldEditException {
        operation.run();
    }
}
