// Stand-in for Minecraft's class_287 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Builds a mesh: keeps the vertices written, each with its position, colour, uv, overlay, light and normal. */
public class class_287 implements class_4588 {
    private final class_293.class_5596 mode;
    private final class_293 format;
    private final List<float[]> vertices = new ArrayList<>();
    private float[] current;
    private boolean built;

    public class_287(class_293.class_5596 mode, class_293 format) {
        this.mode = mode;
        this.format = format;
    }

    private float[] current() {
        if (current == null) throw new IllegalStateException("Not building a vertex");
        return current;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        if (built) throw new IllegalStateException("Mesh already built");
        // x y z, r g b a, u v, overlay u v, light u v, normal x y z
        current = new float[] {x, y, z, 1, 1, 1, 1, 0, 0, 0, 10, 0, 0, 0, 1, 0};
        vertices.add(current);
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        float[] v = current();
        v[3] = red / 255.0F;
        v[4] = green / 255.0F;
        v[5] = blue / 255.0F;
        v[6] = alpha / 255.0F;
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        float[] at = current();
        at[7] = u;
        at[8] = v;
        return this;
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        float[] at = current();
        at[9] = u;
        at[10] = v;
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        float[] at = current();
        at[11] = u;
        at[12] = v;
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        float[] at = current();
        at[13] = x;
        at[14] = y;
        at[15] = z;
        return this;
    }

    /** The vertices written so far (each a copy). */
    public List<float[]> vertices() {
        List<float[]> copy = new ArrayList<>();
        for (float[] v : vertices) copy.add(v.clone());
        return copy;
    }

    /** Ends the mesh: null when no vertex was written. */
    public class_9801 method_60800() {
        if (built) throw new IllegalStateException("Mesh already built");
        built = true;
        current = null;
        if (vertices.isEmpty()) return null;
        return new class_9801(format, mode, vertices());
    }
}
