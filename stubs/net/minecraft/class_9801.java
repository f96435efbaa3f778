// Stand-in for Minecraft's class_9801 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;

/** A built mesh: its format, mode and vertices. Closing it frees nothing here. */
public class class_9801 implements AutoCloseable {
    private final class_293 format;
    private final class_293.class_5596 mode;
    private final List<float[]> vertices;

    public class_9801(class_293 format, class_293.class_5596 mode, List<float[]> vertices) {
        this.format = format;
        this.mode = mode;
        this.vertices = List.copyOf(vertices);
    }

    public int vertexCount() {
        return vertices.size();
    }

    @Override
    public String toString() {
        return "Mesh[" + format + " " + mode + " x" + vertices.size() + "]";
    }

    @Override
    public void close() {
    }
}
