// Stand-in for Minecraft's class_1314 (not served here): only what Melrovex calls.
package net.minecraft;

/** A mob that walks where it wants to. */
public abstract class class_1314 extends class_1308 {

    protected class_1314(class_1299<? extends class_1314> type, class_1937 level) {
        super(type, level);
    }

    public float method_6144(class_2338 pos, class_4538 level) {
        return 0.0F;
    }
}
