// Stand-in for Minecraft's class_293 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;

/** A vertex format: the names of its elements, in order. */
public class class_293 {
    private final String name;
    private final List<String> elements;

    public class_293(String name, List<String> elements) {
        this.name = name;
        this.elements = List.copyOf(elements);
    }

    @Override
    public String toString() {
        return name + elements;
    }

    /** How vertices make primitives, with the vertex count of one primitive. */
    public enum class_5596 {
        field_27377(2),
        field_27382(4);

        private final int primitiveLength;

        class_5596(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }
}
