// Stand-in for Minecraft's class_3481 (not served here): only what Melrovex calls.
package net.minecraft;

/** Vanilla block tags. */
public final class class_3481 {
    public static final class_6862<class_2248> field_15503 = create("leaves");
    public static final class_6862<class_2248> field_15475 = create("logs");
    public static final class_6862<class_2248> field_15466 = create("sand");
    public static final class_6862<class_2248> field_29822 = create("dirt");
    public static final class_6862<class_2248> field_25806 = create("base_stone_overworld");
    public static final class_6862<class_2248> field_36265 = create("terracotta");
    public static final class_6862<class_2248> field_33715 = create("mineable/pickaxe");

    private class_3481() {
    }

    private static class_6862<class_2248> create(String name) {
        return class_6862.method_40092(class_7924.field_41254, class_2960.method_60656(name));
    }
}
