// Stand-in for Minecraft's class_5539 (not served here): only what Melrovex calls.
package net.minecraft;

/** Something with a vertical build range (levels, chunks, worldgen): lowest y and the y above the top. */
public interface class_5539 {

    /** getMinBuildHeight: the lowest y. */
    int method_31607();

    /** getMaxBuildHeight: the first y above the range. */
    int method_31600();

    /** A fixed range (for worldgen without a level). */
    static class_5539 of(int minY, int maxY) {
        return new class_5539() {
            @Override
            public int method_31607() {
                return minY;
            }

            @Override
            public int method_31600() {
                return maxY;
            }
        };
    }
}
