// Stand-in for Minecraft's class_7701 (not served here): only what Melrovex calls.
package net.minecraft;

/** FeatureFlags */
public final class class_7701 {
    /** VANILLA_SET */
    public static final class_7699 field_40182 = class_7699.VANILLA;

    private class_7701() {
    }
}
