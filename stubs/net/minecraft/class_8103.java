// Stand-in for Minecraft's class_8103 (not served here): only what Melrovex calls.
package net.minecraft;

/** Damage type tags the mod names. */
public final class class_8103 {
    public static final class_6862<class_8110> field_42242 = tag("bypasses_invulnerability");
    public static final class_6862<class_8110> field_42247 = tag("is_projectile");
    static final class_6862<class_8110> IS_FIRE = tag("is_fire");

    private static class_6862<class_8110> tag(String name) {
        return class_6862.method_40092(class_7924.field_42534, class_2960.method_60656(name));
    }

    private class_8103() {
    }
}
