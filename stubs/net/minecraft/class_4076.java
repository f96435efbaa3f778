// Stand-in for Minecraft's class_4076 (not served here): only what Melrovex calls.
package net.minecraft;

/** Section positions (16-block cubes). */
public final class class_4076 {
    private class_4076() {
    }

    /** blockToSectionCoord */
    public static int method_18675(int block) {
        return block >> 4;
    }
}
