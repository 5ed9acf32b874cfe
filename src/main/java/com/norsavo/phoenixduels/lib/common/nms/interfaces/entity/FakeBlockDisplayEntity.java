package com.norsavo.phoenixduels.lib.common.nms.interfaces.entity;

/**
 * A fake entity that shows as a block display.
 */
public interface FakeBlockDisplayEntity extends FakeDisplayEntity {
}
