// Stand-in for Minecraft's class_2738 (not served here): only what Melrovex calls.
package net.minecraft;

/** Where a wall-mounted block hangs: floor, wall or ceiling. */
public enum class_2738 implements class_3542 {
    field_12475("floor"),
    field_12471("wall"),
    field_12473("ceiling");

    private final String name;

    class_2738(String name) {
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
