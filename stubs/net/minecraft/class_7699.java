// Stand-in for Minecraft's class_7699 (not served here): only what Melrovex calls.
package net.minecraft;

/** FeatureFlagSet: the set of enabled game features; this game knows only the vanilla set. */
public final class class_7699 {
    public static final class_7699 VANILLA = new class_7699();

    private class_7699() {
    }
}
