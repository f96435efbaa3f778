// Stand-in for Minecraft's class_5614 (not served here): only what Melrovex calls.
package net.minecraft;

/** Makes the renderer of a block entity type, given the renderers' context. */
@FunctionalInterface
public interface class_5614<T extends class_2586> {

    class_827<T> create(class_5615 context);

    /** What a block entity renderer is made with (the mod's renderers use nothing from it). */
    class class_5615 {
        public class_5615() {
        }
    }
}
