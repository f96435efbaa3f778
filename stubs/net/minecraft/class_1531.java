// Stand-in for Minecraft's class_1531 (not served here): only what Melrovex calls.
package net.minecraft;

/** An armour stand. */
public class class_1531 extends class_1309 {
    public class_1531(class_1299<? extends class_1531> type, class_1937 level) {
        super(type, level);
    }
}
