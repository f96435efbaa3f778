// Stand-in for Minecraft's class_6367 (not served here): only what Melrovex calls.
package net.minecraft;

/** An off-screen render target of a fixed size. */
public class class_6367 extends class_276 {
    public class_6367(int width, int height, boolean useDepth, boolean clearError) {
        super(useDepth);
        method_1234(width, height, clearError);
    }
}
