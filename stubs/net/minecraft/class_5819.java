// Stand-in for Minecraft's class_5819 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Random;

/** A random source. Seeded sources repeat their sequence. */
public class class_5819 {
    private final Random random;

    protected class_5819(long seed) {
        this.random = new Random(seed);
    }

    /** create(): seeded from the clock. */
    public static class_5819 method_43047() {
        return new class_5819(System.nanoTime() ^ 0x5DEECE66DL);
    }

    /** create(seed) */
    public static class_5819 method_43049(long seed) {
        return new class_5819(seed);
    }

    /** setSeed */
    public void method_43052(long seed) {
        random.setSeed(seed);
    }

    /** nextInt(bound) */
    public int method_43048(int bound) {
        return random.nextInt(bound);
    }

    /** nextLong */
    public long method_43055() {
        return random.nextLong();
    }

    /** nextBoolean */
    public boolean method_43056() {
        return random.nextBoolean();
    }

    /** nextFloat */
    public float method_43057() {
        return random.nextFloat();
    }

    /** nextDouble */
    public double method_43058() {
        return random.nextDouble();
    }

    /** nextGaussian */
    public double method_43059() {
        return random.nextGaussian();
    }
}
