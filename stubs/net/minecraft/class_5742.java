// Stand-in for Minecraft's class_5742 (not served here): only what Melrovex calls.
package net.minecraft;

/** Quart positions (4-block cells, the biome grid). */
public final class class_5742 {
    private class_5742() {
    }

    /** fromBlock */
    public static int method_33100(int block) {
        return block >> 2;
    }

    /** toBlock */
    public static int method_33101(int quart) {
        return quart << 2;
    }
}
