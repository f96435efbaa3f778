// Stand-in for Minecraft's class_2769 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;
import java.util.Optional;

/** A block state property: a name and its finite list of values. */
public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected class_2769(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String method_11899() {
        return name;
    }

    public Class<T> method_11902() {
        return valueClass;
    }

    /** Every value this property may take, the first being the default. */
    public abstract List<T> method_11898();

    public abstract String method_11901(T value);

    public Optional<T> method_11900(String text) {
        for (T value : method_11898()) {
            if (method_11901(value).equals(text)) return Optional.of(value);
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        // Only the name; Minecraft's also shows class and values.
        return name;
    }
}
