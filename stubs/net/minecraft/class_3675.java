// Stand-in for Minecraft's class_3675 (not served here): only what Melrovex calls.
package net.minecraft;

/** Input constants: the kinds of input a key mapping can be bound to. */
public final class class_3675 {

    /** The kind of input of a key (keyboard key, scan code, mouse button). */
    public enum class_307 {
        /** KEYSYM: a keyboard key by its GLFW key code. */
        field_1668,
        SCANCODE,
        MOUSE
    }

    private class_3675() {
    }
}
