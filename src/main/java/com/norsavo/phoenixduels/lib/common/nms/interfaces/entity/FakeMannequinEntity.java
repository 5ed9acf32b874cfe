package com.norsavo.phoenixduels.lib.common.nms.interfaces.entity;

/**
 * A fake entity that shows as a mannequin (Minecraft 1.21.9 or newer).
 */
public interface FakeMannequinEntity extends FakeEntity {
}
