// Stand-in for Minecraft's class_1320 (not served here): only what Melrovex calls.
package net.minecraft;

/** An attribute: a named number with a default value and bounds. */
public class class_1320 {
    private final String descriptionId;
    private final double defaultValue;
    private final double minValue;
    private final double maxValue;

    public class_1320(String descriptionId, double defaultValue, double minValue, double maxValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double defaultValue() {
        return defaultValue;
    }

    public double sanitize(double value) {
        // Every attribute clamps here; in Minecraft only ranged attributes do.
        return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value));
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
