// Stand-in for Minecraft's class_7871 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Optional;

/** Looks registered values up by key. */
public interface class_7871<T> {
    /** get */
    Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key);

    /** getOrThrow */
    default class_6880.class_6883<T> method_46747(class_5321<T> key) {
        return method_46746(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
    }
}
