// Stand-in for Minecraft's class_3857 (not served here): only what Melrovex calls.
package net.minecraft;

/** A thrown projectile that shows as an item. */
public abstract class class_3857 extends class_1682 {
    private class_1799 item = class_1799.field_8037;

    protected class_3857(class_1299<? extends class_3857> type, class_1937 level) {
        super(type, level);
    }

    protected class_3857(class_1299<? extends class_3857> type, class_1309 owner, class_1937 level) {
        super(type, owner, level);
    }

    /** The item it shows when none was set. */
    protected abstract class_1792 method_16942();

}
