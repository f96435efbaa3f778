// Stand-in for Minecraft's class_5658 (not served here): only what Melrovex calls.
package net.minecraft;

/** NumberProvider: a number rolled for a loot context. */
public interface class_5658 {
    float getFloat(class_47 context);

    default int getInt(class_47 context) {
        return Math.round(getFloat(context));
    }
}
