package com.norsavo.phoenixduels.lib.common.nms.interfaces.entity;

/**
 * The kinds of fake entity.
 */
public enum FakeEntityType {
    ARMOR_STAND(true),
    DROPPED_ITEM(true),
    PLAYER(true),
    BLOCK_DISPLAY(true),
    ITEM_DISPLAY(true),
    TEXT_DISPLAY(true),
    INTERACTION(true),
    /**
     * Mannequins came with Minecraft 1.21.9, so only the adapters of those versions support them.
     */
    MANNEQUIN(false);

    /**
     * Fixed per constant. False marks a type that some of the server versions the plug-in runs on
     * lack.
     */
    private final boolean supported;

    FakeEntityType(boolean supported) {
        this.supported = supported;
    }

    /**
     * Whether every server version the plug-in runs on (1.20.5 and newer, see ServerVersion) has
     * this entity.
     */
    public boolean isSupported() {
        return supported;
    }
}
