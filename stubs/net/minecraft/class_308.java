// Stand-in for Minecraft's class_308 (not served here): only what Melrovex calls.
package net.minecraft;

/** Shader light directions for drawing items and entities: nothing is lit here. */
public class class_308 {
    /** Lights for the level. */
    public static void method_24211() {
    }

    /** Lights for entities in a GUI or a scene. */
    public static void method_34742() {
    }
}
