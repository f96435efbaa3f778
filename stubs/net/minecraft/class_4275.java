// Stand-in for Minecraft's class_4275 (not served here): only what Melrovex calls.
package net.minecraft;

/** A block that tints a beacon's beam (stained glass and panes): its dye colour. */
public interface class_4275 {
    class_1767 method_10622();
}
