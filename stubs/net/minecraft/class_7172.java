// Stand-in for Minecraft's class_7172 (not served here): only what Melrovex calls.
package net.minecraft;

/** One option's value. */
public final class class_7172<T> {
    private final String key;
    private T value;

    public class_7172(String key, T value) {
        this.key = key;
        this.value = value;
    }

    /** get */
    public T method_41753() {
        return value;
    }

    public void set(T value) {
        // Unlike the game, no validation or change callback runs.
        this.value = value;
    }

    public String key() {
        return key;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
