package com.norsavo.phoenixduels.lib.common.nms.interfaces.entity;

/**
 * A fake entity that shows as an item display.
 */
public interface FakeItemDisplayEntity extends FakeDisplayEntity {
}
