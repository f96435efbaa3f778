// Stand-in for Minecraft's class_3486 (not served here): only what Melrovex calls.
package net.minecraft;

/** Vanilla fluid tags. */
public final class class_3486 {
    private static final class_5321<class_2378<class_3611>> FLUID_REGISTRY =
            class_5321.method_29180(class_2960.method_60656("fluid"));

    public static final class_6862<class_3611> field_15517 = class_6862.method_40092(FLUID_REGISTRY,
            class_2960.method_60656("water"));
    public static final class_6862<class_3611> LAVA = class_6862.method_40092(FLUID_REGISTRY,
            class_2960.method_60656("lava"));

    private class_3486() {
    }
}
