// Stand-in for the Bukkit API's Transformation: a display's translation, rotations and scale.
package org.bukkit.util;

import java.util.Objects;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Holds copies of a display's translation, two rotations and scale; this stub has only the
 * quaternion constructor, unlike Bukkit's Transformation, which also takes axis-angle rotations.
 */
public class Transformation {
    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        this.translation = new Vector3f(translation);
        this.leftRotation = new Quaternionf(leftRotation);
        this.scale = new Vector3f(scale);
        this.rightRotation = new Quaternionf(rightRotation);
    }

    public Vector3f getTranslation() {
        return translation;
    }

    public Quaternionf getLeftRotation() {
        return leftRotation;
    }

    public Vector3f getScale() {
        return scale;
    }

    public Quaternionf getRightRotation() {
        return rightRotation;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Transformation)) return false;
        Transformation other = (Transformation) o;
        return translation.equals(other.translation) && leftRotation.equals(other.leftRotation)
                && scale.equals(other.scale) && rightRotation.equals(other.rightRotation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(translation, leftRotation, scale, rightRotation);
    }

    @Override
    public String toString() {
        return "Transformation{translation=" + translation + ", leftRotation=" + leftRotation + ", scale=" + scale + ", rightRotation=" + rightRotation + "}";
    }
}
