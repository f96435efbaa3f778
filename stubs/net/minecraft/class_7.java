// Stand-in for Minecraft's class_7 (not served here): only what Melrovex calls.
package net.minecraft;

/** How a mob's path finding sees a block. */
public enum class_7 {
    field_22(-1.0F),
    field_7(0.0F),
    field_12(0.0F),
    field_14(16.0F),
    field_9(8.0F);

    private final float malus;

    class_7(float malus) {
        this.malus = malus;
    }

    public float method_50() {
        return malus;
    }
}
