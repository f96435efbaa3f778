// Stand-in for Minecraft's class_1769 (not served here): only what Melrovex calls.
package net.minecraft;

/** DyeItem: a dye of one colour. */
public class class_1769 extends class_1792 {
    private final class_1767 color;

    /**
     * Unlike Minecraft's, this dye cannot colour sheep.
     */
    public class_1769(class_1767 color, class_1792.class_1793 properties) {
        super(properties);
        this.color = color;
    }

    /** getDyeColor */
    public class_1767 method_7802() {
        return color;
    }
}
