// Stand-in for Minecraft's class_7833 (not served here): only what Melrovex calls.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A rotation axis: turns an angle into a quaternion about a fixed unit vector. */
@FunctionalInterface
public interface class_7833 {
    /** The rotation by an angle in radians. */
    Quaternionf rotation(float radians);

    /** The rotation by an angle in degrees. */
    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }

    /** Negative x. */
    class_7833 field_40713 = radians -> new Quaternionf().rotationX(-radians);
    /** Positive x. */
    class_7833 field_40714 = radians -> new Quaternionf().rotationX(radians);
    /** Negative y. */
    class_7833 field_40715 = radians -> new Quaternionf().rotationY(-radians);
    /** Positive y. */
    class_7833 field_40716 = radians -> new Quaternionf().rotationY(radians);
    /** Negative z. */
    class_7833 field_40717 = radians -> new Quaternionf().rotationZ(-radians);
    /** Positive z. */
    class_7833 field_40718 = radians -> new Quaternionf().rotationZ(radians);

    /** An axis along a vector (taken as given, normalised here). */
    static class_7833 method_46356(Vector3f axis) {
        Vector3f unit = new Vector3f(axis).normalize();
        return radians -> new Quaternionf().rotationAxis(radians, unit.x, unit.y, unit.z);
    }
}
