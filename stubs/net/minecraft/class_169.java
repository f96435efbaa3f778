// Stand-in for Minecraft's class_169 (not served here): only what Melrovex calls.
package net.minecraft;

/** LootContextParam: a named value a loot context may carry. */
public final class class_169<T> {
    private final class_2960 name;

    public class_169(class_2960 name) {
        this.name = name;
    }

    public class_2960 name() {
        return name;
    }

    @Override
    public String toString() {
        return "<parameter " + name + ">";
    }
}
