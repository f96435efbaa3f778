// Stand-in for Minecraft's class_2766 (not served here): only what Melrovex calls.
package net.minecraft;

/** The sound a note block makes, chosen by the block below (or above, for mob heads). */
public enum class_2766 implements class_3542 {
    field_12648("harp", true),
    field_12653("basedrum", true),
    field_12645("hat", true),
    /**
     * Only four; Minecraft has many more instruments.
     */
    field_12651("bass", true);

    private final String name;
    private final boolean tunable;

    class_2766(String name, boolean tunable) {
        this.name = name;
        this.tunable = tunable;
    }

    @Override
    public String method_15434() {
        return name;
    }

    /** Whether the note block's pitch applies (instruments, not mob heads). */
    public boolean method_47889() {
        return tunable;
    }
}
