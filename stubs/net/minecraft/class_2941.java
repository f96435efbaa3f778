// Stand-in for Minecraft's class_2941 (not served here): a kind of synched value.
package net.minecraft;

import java.util.function.UnaryOperator;

/** How a kind of synched value is copied. */
public final class class_2941<T> {
    private final String name;
    private final UnaryOperator<T> copier;

    class_2941(String name, UnaryOperator<T> copier) {
        this.name = name;
        this.copier = copier;
    }

    /** A copy of a value, so that later changes to the original don't leak in. */
    public T copy(T value) {
        return copier.apply(value);
    }

    @Override
    public String toString() {
        return "EntityDataSerializer[" + name + "]";
    }
}
