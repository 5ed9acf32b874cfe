/*
 * Tells whether a block's current state holds an inventory by testing it against Bukkit container
 * interfaces that are looked up by name. The static initializer loads the classes once, and a name
 * missing on the running server is skipped silently, so the set can hold zero, one or two classes.
 * With an empty set, isContainerBlock returns false for every block.
 */
package com.norsavo.phoenixduels.internal;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class BlockUtil {

    private static final Set<Class<?>> containerClasses = new HashSet<>();

    static {
        loadContainerClasses();
    }

    private static void loadContainerClasses() {
        try {
            containerClasses.add(Class.forName("org.bukkit.block.Container"));
        } catch (ClassNotFoundException ignored) {}

        try {
            containerClasses.add(Class.forName("org.bukkit.block.ContainerBlock"));
        } catch (ClassNotFoundException ignored) {}
    }

    public static boolean isContainerBlock(Block block) {
        BlockState state = block.getState();

        for (Class<?> containerClass : containerClasses) {
            if(containerClass.isInstance(state))
                return true;
        }

        return false;
    }

}
