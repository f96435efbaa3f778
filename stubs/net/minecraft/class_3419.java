// Stand-in for Minecraft's class_3419 (not served here): only what Melrovex calls.
package net.minecraft;

/** Sound categories. */
public enum class_3419 {
    /**
     * There are no weather, ambient or voice constants, unlike Minecraft.
     */
    MASTER("master"),
    /** MUSIC */
    field_15253("music"),
    /** RECORDS */
    field_15247("record"),
    /** BLOCKS */
    field_15245("block"),
    /** HOSTILE */
    field_15251("hostile"),
    /** NEUTRAL */
    field_15254("neutral"),
    /** PLAYERS */
    field_15248("player");

    private final String name;

    class_3419(String name) {
        this.name = name;
    }
}
