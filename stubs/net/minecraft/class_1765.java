// Stand-in for Minecraft's class_1765 (not served here): only what Melrovex calls.
package net.minecraft;

/** DoubleHighBlockItem: places a two-block-high block; the block's own placement sets the upper half. */
public class class_1765 extends class_1747 {
    public class_1765(class_2248 block, class_1792.class_1793 properties) {
        super(block, properties);
    }
}
