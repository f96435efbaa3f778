// Stand-in for Minecraft's class_8251 (not served here): only what Melrovex calls.
package net.minecraft;

import org.joml.Vector3f;

/** How translucent vertices are ordered: a sort key per vertex (smaller first). */
@FunctionalInterface
public interface class_8251 {
    float key(Vector3f vertex);

    /** Orthographic sort along z. */
    class_8251 field_43360 = vertex -> -vertex.z();
}
