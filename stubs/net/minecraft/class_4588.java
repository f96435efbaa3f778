// Stand-in for Minecraft's class_4588 (not served here): only what Melrovex calls.
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Receives vertices one element at a time. Six core setters are abstract (the mod's own
 * wrappers override exactly those); every other form transforms or unpacks its arguments
 * for real and then calls a core setter.
 */
public interface class_4588 {
    /** Starts a vertex at a position. */
    class_4588 method_22912(float x, float y, float z);

    /** Colour as ints 0..255. */
    class_4588 method_1336(int red, int green, int blue, int alpha);

    /** Texture coordinates. */
    class_4588 method_22913(float u, float v);

    /** Overlay coordinates. */
    class_4588 method_60796(int u, int v);

    /** Light-map coordinates. */
    class_4588 method_22921(int u, int v);

    /** Normal. */
    class_4588 method_22914(float x, float y, float z);

    /** A vertex at a position transformed by a matrix. */
    default class_4588 method_22918(Matrix4f pose, float x, float y, float z) {
        Vector3f at = pose.transformPosition(x, y, z, new Vector3f());
        return method_22912(at.x(), at.y(), at.z());
    }

    /** A vertex at a position transformed by a pose. */
    default class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) {
        return method_22918(pose.method_23761(), x, y, z);
    }

    /** A vertex at a position transformed by a pose (a vector). */
    default class_4588 method_56825(class_4587.class_4665 pose, Vector3f at) {
        return method_56824(pose, at.x(), at.y(), at.z());
    }

    /** Colour as floats 0..1. */
    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return method_1336((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F),
                (int) (alpha * 255.0F));
    }

    /** Colour as one ARGB int. */
    default class_4588 method_39415(int argb) {
        return method_1336(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    /** Overlay as one packed int (u low, v high). */
    default class_4588 method_22922(int packedOverlay) {
        return method_60796(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF);
    }

    /** Light as one packed int (block low, sky high). */
    default class_4588 method_60803(int packedLight) {
        return method_22921(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }

    /** A normal transformed by a pose's normal matrix, then normalised. */
    default class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) {
        Matrix3f normal = pose.method_23762();
        Vector3f n = normal.transform(new Vector3f(x, y, z));
        if (n.lengthSquared() > 0.0F) n.normalize();
        return method_22914(n.x(), n.y(), n.z());
    }

    /** A whole vertex in one call. */
    default void method_23919(float x, float y, float z, int argb, float u, float v, int packedOverlay,
            int packedLight, float normalX, float normalY, float normalZ) {
        method_22912(x, y, z);
        method_39415(argb);
        method_22913(u, v);
        method_22922(packedOverlay);
        method_60803(packedLight);
        method_22914(normalX, normalY, normalZ);
    }
}
