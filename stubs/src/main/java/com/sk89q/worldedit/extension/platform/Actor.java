// Stand-in for WorldEdit's Actor: someone who uses WorldEdit and has a session.
package com.sk89q.worldedit.extension.platform;

import java.util.UUID;

public interface Actor {
    UUID getUniqueId();
}
