package com.norsavo.phoenixduels.lib.common.nms.interfaces.entity;

/**
 * A fake entity that shows as an armor stand.
 */
public interface FakeArmorStandEntity extends FakeEntity {
}
