// Stand-in for Minecraft's class_6544 (not served here): only what Melrovex calls.
package net.minecraft;

/** Climate: the noise values that choose biomes. */
public final class class_6544 {
    private class_6544() {
    }

    /** Samples the climate at a quart cell; the stand-in's world has one flat climate. */
    public static final class class_6552 {
        private final long seed;

        public class_6552(long seed) {
            this.seed = seed;
        }

        public long seed() {
            return seed;
        }
    }
}
