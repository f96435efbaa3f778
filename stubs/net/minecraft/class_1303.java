// Stand-in for Minecraft's class_1303 (not served here): only what Melrovex calls.
package net.minecraft;

/** An orb of experience. */
public class class_1303 extends class_1297 {
    static final class_1299<class_1303> TYPE = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60656("experience_orb"), class_1299.class_1300
            .<class_1303>method_5903(class_1303::new, class_1311.field_17715).method_17687(0.5F, 0.5F)
            .method_5905("experience_orb"));

    private int value;

    public class_1303(class_1299<? extends class_1303> type, class_1937 level) {
        super(type, level);
    }

    public class_1303(class_1937 level, double x, double y, double z, int value) {
        this(TYPE, level);
        method_5814(x, y, z);
        this.value = value;
    }

    /** Drops orbs worth the given amount at a position. */
    public static void method_31493(class_3218 level, class_243 pos, int amount) {
        if (amount > 0) {
            // Spawns one orb holding the whole amount, while Minecraft's award splits it into
            // several orbs of set sizes.
            level.method_8649(new class_1303(level, pos.field_1352, pos.field_1351, pos.field_1350, amount));
        }
    }

    public int value() {
        return value;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5749(class_2487 tag) {
    }

    @Override
    protected void method_5652(class_2487 tag) {
    }
}
