// Stand-in for Minecraft's class_2756 (not served here): only what Melrovex calls.
package net.minecraft;

/** The two halves of a two-block-tall block. */
public enum class_2756 implements class_3542 {
    field_12609("upper"),
    field_12607("lower");

    private final String name;

    class_2756(String name) {
        this.name = name;
    }

    @Override
    public String method_15434() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
