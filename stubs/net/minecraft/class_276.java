// Stand-in for Minecraft's class_276 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A render target: a size and the ids of its frame buffer and colour/depth textures. No GPU
 * here: the ids are handed out in order, and binding, copying and freeing only keep state.
 */
public abstract class class_276 {
    private static final AtomicInteger IDS = new AtomicInteger(1);

    /** Width in pixels. */
    public int field_1482;
    /** Height in pixels. */
    public int field_1481;
    /** The frame buffer id. */
    public int field_1476 = -1;
    private final boolean useDepth;
    private int colorTexture = -1;
    private int depthTexture = -1;
    private boolean bound;
    private boolean destroyed;

    public class_276(boolean useDepth) {
        this.useDepth = useDepth;
    }

    /** (Re)creates the buffers at a size. */
    public void method_1234(int width, int height, boolean clearError) {
        this.field_1482 = width;
        this.field_1481 = height;
        this.field_1476 = IDS.getAndIncrement();
        this.colorTexture = IDS.getAndIncrement();
        this.depthTexture = useDepth ? IDS.getAndIncrement() : -1;
        this.destroyed = false;
    }

    /** Frees the buffers. */
    public void method_1238() {
        this.field_1476 = -1;
        this.colorTexture = -1;
        this.depthTexture = -1;
        this.destroyed = true;
    }

    /** Binds this target for writing (and sets the viewport when asked). */
    public void method_1235(boolean setViewport) {
        this.bound = true;
    }

    /** Copies another target's depth buffer into this one. */
    public void method_29329(class_276 other) {
        // Minecraft's copies the depth buffer; this only throws once freed.
        if (destroyed) throw new IllegalStateException("Render target freed");
    }

    /** The colour texture id. */
    public int method_30277() {
        return colorTexture;
    }

    /** The depth texture id. */
    public int method_30278() {
        return depthTexture;
    }
}
