package com.norsavo.phoenixduels.lib.common.nms.interfaces.particles;

/**
 * Particles by a name that does not change between server versions; each version adapter maps
 * them to its own particle type.
 */
public enum Particle {
    /**
     * The green sparkle of a villager trade (HAPPY_VILLAGER since 1.20.5).
     */
    VILLAGER_HAPPY
}
