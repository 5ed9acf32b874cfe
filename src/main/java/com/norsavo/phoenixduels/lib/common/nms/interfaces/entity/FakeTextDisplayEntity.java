package com.norsavo.phoenixduels.lib.common.nms.interfaces.entity;

import java.awt.Color;
import java.util.List;

/**
 * A fake entity that shows as a text display.
 */
public interface FakeTextDisplayEntity extends FakeDisplayEntity {

    /**
     * The lines it shows, one under the other, and their style.
     */
    void setText(List<String> lines, Color backgroundColor, Billboard billboard, float scale);
}
