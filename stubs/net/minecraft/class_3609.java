// Stand-in for Minecraft's class_3609 (not served here): only what Melrovex calls.
package net.minecraft;

/** A fluid that flows (water, lava): it has a source state. */
public class class_3609 extends class_3611 {
    class_3609(String name) {
        super(name);
    }

    /** The fluid's source state (falling or not: the stand-in keeps no falling flag). */
    public class_3610 method_15729(boolean falling) {
        return method_15785();
    }
}
