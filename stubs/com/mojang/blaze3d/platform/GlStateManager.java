// Stand-in for Minecraft's com.mojang.blaze3d.platform.GlStateManager (not served here): only what Melrovex calls.
package com.mojang.blaze3d.platform;

/** Raw GL calls: no GPU here; the frame-buffer bindings are kept and blits are counted. */
public final class GlStateManager {
    private static int readFramebuffer;
    private static int drawFramebuffer;
    private static int blits;

    private GlStateManager() {
    }

    /** Binds a frame buffer to a target (GL_FRAMEBUFFER 36160, GL_READ 36008, GL_DRAW 36009). */
    public static void _glBindFramebuffer(int target, int framebuffer) {
        if (target == 36008 || target == 36160) readFramebuffer = framebuffer;
        if (target == 36009 || target == 36160) drawFramebuffer = framebuffer;
    }

    /** Copies a rectangle from the read frame buffer to the draw frame buffer. */
    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0,
            int dstX1, int dstY1, int mask, int filter) {
        // All ten arguments are ignored here; Minecraft hands them to glBlitFramebuffer.
        blits++;
    }

    /** The frame buffers bound for reading and drawing, and the blits so far (for reading back). */
    public static int[] state() {
        return new int[] {readFramebuffer, drawFramebuffer, blits};
    }
}
