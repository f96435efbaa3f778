// Stand-in for Minecraft's class_6862 (not served here): only what Melrovex calls.
package net.minecraft;

/** A tag name inside one registry. */
public record class_6862<T>(class_5321<? extends class_2378<T>> registry, class_2960 location) {
    /** create */
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 location) {
        return new class_6862<>(registry, location);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.method_29177() + " / " + location + "]";
    }
}
