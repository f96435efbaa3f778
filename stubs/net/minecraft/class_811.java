// Stand-in for Minecraft's class_811 (not served here): only what Melrovex calls.
package net.minecraft;

/** Where an item is being drawn: held (first or third person, either hand), in the GUI, on the ground, in a frame. */
public enum class_811 {
    /** No particular place (thrown items, worn devices). */
    field_4315(false),
    /** On the head. */
    field_4316(false),
    /** In a GUI slot. */
    field_4317(false),
    /** On the ground. */
    field_4318(false),
    /** In an item frame. */
    field_4319(false),
    /** Held in the right hand, third person. */
    field_4320(false),
    /** Held in the left hand, first person. */
    field_4321(true),
    /** Held in the right hand, first person. */
    field_4322(true),
    /** Held in the left hand, third person. */
    field_4323(false);

    private final boolean firstPerson;

    class_811(boolean firstPerson) {
        this.firstPerson = firstPerson;
    }

    /** Whether the item is drawn in the first-person hand. */
    public boolean method_29998() {
        return firstPerson;
    }
}
