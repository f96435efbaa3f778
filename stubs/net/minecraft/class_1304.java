// Stand-in for Minecraft's class_1304 (not served here): only what Melrovex calls.
package net.minecraft;

/** Where an item is worn or held. */
public enum class_1304 {
    /**
     * Minecraft also has a BODY slot.
     */
    field_6173(false),
    field_6171(false),
    field_6166(true),
    field_6172(true),
    field_6174(true),
    field_6169(true);

    private final boolean armour;

    class_1304(boolean armour) {
        this.armour = armour;
    }

    /** Whether this is one of the four armour slots. */
    public boolean isArmour() {
        return armour;
    }
}
