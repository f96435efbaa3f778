// Stand-in for Minecraft's class_6908 (not served here): only what Melrovex calls.
package net.minecraft;

/** Vanilla biome tags. */
public final class class_6908 {
    public static final class_6862<class_1959> field_37393 = create("is_overworld");

    private class_6908() {
    }

    private static class_6862<class_1959> create(String name) {
        return class_6862.method_40092(class_7924.field_41236, class_2960.method_60656(name));
    }
}
