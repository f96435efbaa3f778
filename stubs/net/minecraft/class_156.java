// Stand-in for Minecraft's class_156 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.function.Consumer;

/** Small utilities. */
public final class class_156 {
    private class_156() {
    }

    /** make: configures an object and answers it */
    public static <T> T method_654(T object, Consumer<? super T> setup) {
        setup.accept(object);
        return object;
    }

    /** prefix: a message consumer that puts a prefix first */
    public static Consumer<String> method_29188(String prefix, Consumer<String> consumer) {
        return message -> consumer.accept(prefix + message);
    }

    /** getMillis: a monotonic clock in milliseconds */
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }
}
