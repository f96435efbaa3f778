// Stand-in for Minecraft's class_286 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.concurrent.atomic.AtomicInteger;

/** Uploads and draws a mesh with the current shader: nothing is drawn here; draws are counted. */
public class class_286 {
    private static final AtomicInteger DRAWN = new AtomicInteger();

    /** Draws a mesh and frees it (a null mesh, from an empty builder, is skipped). */
    public static void method_43433(class_9801 mesh) {
        if (mesh == null) return;
        DRAWN.incrementAndGet();
        mesh.close();
    }

    /** How many meshes were drawn so far. */
    public static int drawn() {
        return DRAWN.get();
    }
}
