// Stand-in for WorldEdit's SessionManager: one session per actor.
package com.sk89q.worldedit.session;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.extension.platform.Actor;

public class SessionManager {
    private final Map<UUID, LocalSession> sessions = new ConcurrentHashMap<>();

    /** The actor's session, made on first use. */
    public LocalSession get(Actor actor) {
        return sessions.computeIfAbsent(actor.getUniqueId(), id -> new LocalSession());
    }
}
