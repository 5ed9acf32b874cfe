package com.norsavo.phoenixduels.lib.common.nms.interfaces.entity;

/**
 * A fake entity that shows as a text display.
 */
public interface FakeTextDisplayEntity extends FakeDisplayEntity {
}
