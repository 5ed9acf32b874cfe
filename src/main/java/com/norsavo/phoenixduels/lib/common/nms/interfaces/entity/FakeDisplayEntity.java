package com.norsavo.phoenixduels.lib.common.nms.interfaces.entity;

/**
 * A fake display entity (block, item or text display).
 */
public interface FakeDisplayEntity extends FakeEntity {

    /**
     * How the display turns to face its viewer.
     */
    enum Billboard {
        /**
         * The same four modes as the billboard setting of vanilla display entities.
         */
        FIXED,
        VERTICAL,
        HORIZONTAL,
        CENTER
    }
}
