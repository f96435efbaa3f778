// Stand-in for Minecraft's class_1041 (not served here): only what Melrovex calls.
package net.minecraft;

/** The game window: a size only (nothing is shown). */
public class class_1041 {
    private int width;
    private int height;
    /**
     * Fixed at 2 to start; the game picks its scale from the options and window size.
     */
    private double guiScale = 2.0;

    public class_1041(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** getWidth (framebuffer pixels) */
    public int method_4489() {
        return width;
    }

    /** getHeight (framebuffer pixels) */
    public int method_4506() {
        return height;
    }

    /** The width in GUI pixels. */
    public int guiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    /** The height in GUI pixels. */
    public int guiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }

    public double guiScale() {
        return guiScale;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setGuiScale(double guiScale) {
        this.guiScale = guiScale;
    }
}
