package com.norsavo.phoenixduels.sdk.platforms.server.internal;

/**
 * Facts about the server software the plug-in runs on.
 */
public final class ServerUtilities {
    /**
     * Checked once, when the class is loaded, and kept for the run.
     */
    private static final boolean FOLIA = classExists("io.papermc.paper.threadedregions.RegionizedServer");

    private ServerUtilities() {
    }

    /**
     * Whether the server is Folia, which runs entities and regions on their own threads.
     */
    public static boolean isFoliaServer() {
        return FOLIA;
    }

    private static boolean classExists(String name) {
        try {
            // Passing false looks the class up without running its static code; a LinkageError
            // also counts as absent.
            Class.forName(name, false, ServerUtilities.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ex) {
            return false;
        }
    }
}
