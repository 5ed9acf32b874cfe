package com.norsavo.phoenixduels.lib.common.nms.interfaces.entity;

/**
 * A fake entity that shows as a dropped item.
 */
public interface FakeItemEntity extends FakeEntity {
}
