// Stand-in for Minecraft's class_284 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Arrays;

import org.joml.Matrix4f;

/** A shader uniform: keeps the values last set. */
public class class_284 {
    private final String name;
    private float[] values = new float[0];

    public class_284(String name) {
        this.name = name;
    }

    /** One float. */
    public void method_1251(float x) {
        values = new float[] {x};
    }

    /** Two floats. */
    public void method_1255(float x, float y) {
        values = new float[] {x, y};
    }

    /** Three floats. */
    public void method_1249(float x, float y, float z) {
        values = new float[] {x, y, z};
    }

    /** A matrix, column by column. */
    public void method_1250(Matrix4f matrix) {
        values = matrix.get(new float[16]);
    }

    /** The values last set (a copy). */
    public float[] values() {
        return values.clone();
    }

    @Override
    public String toString() {
        return name + Arrays.toString(values);
    }
}
