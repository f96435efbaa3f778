// Stand-in for Minecraft's class_1480 (not served here): only what Melrovex calls.
package net.minecraft;

/** A creature of the water. */
public abstract class class_1480 extends class_1314 {
    protected class_1480(class_1299<? extends class_1480> type, class_1937 level) {
        super(type, level);
    }
}
