// Stand-in for Minecraft's class_3829 (not served here): only what Melrovex calls.
package net.minecraft;

/** Clearable */
public interface class_3829 {
    /** clearContent */
    void method_5448();
}
