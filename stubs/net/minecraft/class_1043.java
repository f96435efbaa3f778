// Stand-in for Minecraft's class_1043 (not served here): only what Melrovex calls.
package net.minecraft;

/** A texture whose pixels the code writes: an image, uploaded (counted) on request. */
public class class_1043 extends class_1044 {
    private final class_1011 pixels;
    private int uploads;

    public class_1043(int width, int height, boolean clear) {
        this.pixels = new class_1011(width, height, clear);
    }

    /** The pixels. */
    public class_1011 method_4525() {
        return pixels;
    }

    /** Uploads the pixels. */
    public void method_4524() {
        // Only counted; no pixels reach a GPU.
        uploads++;
    }

    /** How many times the pixels were uploaded. */
    public int uploads() {
        return uploads;
    }

    @Override
    public void close() {
        pixels.close();
    }
}
