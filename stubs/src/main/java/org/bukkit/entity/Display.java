// Stand-in for the Bukkit API's Display: an entity that only shows something, moved by transformations.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {
    Transformation getTransformation();

    void setTransformation(Transformation transformation);

    /** Ticks over which a change of transformation is shown. */
    void setInterpolationDuration(int ticks);

    /** Ticks before an interpolation starts. */
    void setInterpolationDelay(int ticks);
}
