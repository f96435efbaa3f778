// Stand-in for Minecraft's class_1278 (not served here): only what Melrovex calls.
package net.minecraft;

/** WorldlyContainer: a container whose slots hoppers and the like reach per side. */
public interface class_1278 extends class_1263 {
    /** getSlotsForFace */
    int[] method_5494(class_2350 side);

    /** canPlaceItemThroughFace */
    boolean method_5492(int slot, class_1799 stack, class_2350 side);

    /** canTakeItemThroughFace */
    boolean method_5493(int slot, class_1799 stack, class_2350 side);
}
