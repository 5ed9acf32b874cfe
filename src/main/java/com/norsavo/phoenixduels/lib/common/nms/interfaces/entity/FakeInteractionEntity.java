package com.norsavo.phoenixduels.lib.common.nms.interfaces.entity;

/**
 * A fake entity that shows as an interaction entity (an invisible hit box).
 */
public interface FakeInteractionEntity extends FakeEntity {
}
