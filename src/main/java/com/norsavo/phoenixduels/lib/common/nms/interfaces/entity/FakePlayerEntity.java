package com.norsavo.phoenixduels.lib.common.nms.interfaces.entity;

/**
 * A fake entity that shows as a player (a profile with a skin).
 */
public interface FakePlayerEntity extends FakeEntity {
}
