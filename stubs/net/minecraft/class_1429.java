// Stand-in for Minecraft's class_1429 (not served here): only what Melrovex calls.
package net.minecraft;

/** An animal. */
public abstract class class_1429 extends class_1314 {
    protected class_1429(class_1299<? extends class_1429> type, class_1937 level) {
        super(type, level);
    }
}
