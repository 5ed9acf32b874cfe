// Stand-in for WorldEdit's WorldEdit: the entry point to edit sessions and player sessions.
package com.sk89q.worldedit;

import com.sk89q.worldedit.session.SessionManager;
import com.sk89q.worldedit.world.World;

public final class WorldEdit {
    private static final WorldEdit INSTANCE = new WorldEdit();

    private final SessionManager sessionManager = new SessionManager();

    private WorldEdit() {
    }

    public static WorldEdit getInstance() {
        return INSTANCE;
    }

    public EditSession newEditSession(World world) {
        return new EditSession(world);
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
