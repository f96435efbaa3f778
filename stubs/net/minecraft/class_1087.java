// Stand-in for Minecraft's class_1087 (not served here): only what Melrovex calls.
package net.minecraft;

/** A baked block or item model. Models carry no geometry here, only their display transforms. */
public interface class_1087 {

    /** How the model is placed in each display context. */
    class_809 method_4709();

    /** Whether the model is built in, drawn by code (parent {@code builtin/entity}); not Minecraft's name. */
    default boolean builtin() {
        return false;
    }
}
