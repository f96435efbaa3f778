// Stand-in for Minecraft's class_4966 (not served here): only what Melrovex calls.
package net.minecraft;

/** One column of block states as a chunk generator would make it, from a lowest y upwards. */
public final class class_4966 {
    private final int minY;
    private final class_2680[] column;

    public class_4966(int minY, class_2680[] column) {
        this.minY = minY;
        this.column = column;
    }

    /** The state at the height; air outside the column. */
    public class_2680 method_32892(int y) {
        int i = y - minY;
        return i >= 0 && i < column.length ? column[i] : class_2246.field_10124.method_9564();
    }
}
