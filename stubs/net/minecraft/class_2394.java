// Stand-in for Minecraft's class_2394 (not served here): only what Melrovex calls.
package net.minecraft;

/** What a particle is spawned with: at least its type. */
public interface class_2394 {
    /** getType */
    class_2396<?> method_10295();
}
