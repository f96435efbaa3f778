// Stand-in for Minecraft's class_1439 (not served here): only what Melrovex calls.
package net.minecraft;

/** An iron golem. */
public class class_1439 extends class_1314 {
    public class_1439(class_1299<? extends class_1439> type, class_1937 level) {
        super(type, level);
    }
}
