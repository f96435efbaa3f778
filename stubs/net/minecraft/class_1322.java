// Stand-in for Minecraft's class_1322 (not served here): only what Melrovex calls.
package net.minecraft;

/** An attribute modifier: an id, an amount and how it combines. */
public record class_1322(class_2960 comp_2447, double amount, class_1323 operation) {

    /** How a modifier combines with the base value. */
    public enum class_1323 {
        field_6328,
        field_6330,
        field_6331
    }

}
