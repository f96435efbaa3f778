// Stand-in for Minecraft's class_1011 (not served here): only what Melrovex calls.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** An image in memory: width × height pixels, each an ABGR int (alpha high, red low). */
public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        // The clear flag is ignored: a Java array always starts zeroed, so the pixels are always
        // cleared.
        this.pixels = new int[width * height];
    }

    /** Reads a PNG. */
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) throw new IOException("Not an image");
        class_1011 image = new class_1011(read.getWidth(), read.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = read.getRGB(x, y);
                image.pixels[y * image.width + x] = argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF;
            }
        }
        return image;
    }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image closed");
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        }
        return y * width + x;
    }

    /** The ABGR pixel at (x, y). */
    public int method_4315(int x, int y) {
        return pixels[index(x, y)];
    }

    /** Sets the ABGR pixel at (x, y). */
    public void method_4305(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    /** Width. */
    public int method_4307() {
        return width;
    }

    /** Height. */
    public int method_4323() {
        return height;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
