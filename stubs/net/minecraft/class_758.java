// Stand-in for Minecraft's class_758 (not served here): only what Melrovex calls.
package net.minecraft;

/** Fog set-up: there is no fog here. */
public class class_758 {
    /** Turns fog off. */
    public static void method_23792() {
    }
}
