// Stand-in for Minecraft's class_9169 (not served here): only what Melrovex calls.
package net.minecraft;

/** A kind of place where a mob may spawn. */
public interface class_9169 {
    /** On the ground. */
    class_9169 field_48745 = new class_9169() { };
}
