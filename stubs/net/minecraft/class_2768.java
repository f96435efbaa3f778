// Stand-in for Minecraft's class_2768 (not served here): only what Melrovex calls.
package net.minecraft;

/** The lie of a rail. */
public enum class_2768 implements class_3542 {
    field_12665("north_south"),
    /**
     * Only two; Minecraft, ten.
     */
    field_12674("east_west");

    private final String name;

    class_2768(String name) {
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
