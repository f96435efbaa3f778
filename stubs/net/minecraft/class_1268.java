// Stand-in for Minecraft's class_1268 (not served here): only what Melrovex calls.
package net.minecraft;

/** InteractionHand */
public enum class_1268 {
    /** MAIN_HAND */
    field_5808,
    /** OFF_HAND */
    field_5810
}
