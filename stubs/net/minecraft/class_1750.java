// Stand-in for Minecraft's class_1750 (not served here): only what Melrovex calls.
package net.minecraft;

/**
 * Placing a block: the use context plus where the block goes (the clicked block itself when it can be
 * replaced, else the block beside the clicked face).
 */
public class class_1750 extends class_1838 {
    private final class_2338 relativePos;
    protected boolean field_7904 = true;

    public class_1750(class_1838 context) {
        this(context.method_8045(), context.method_8036(), context.method_20287(), context.method_8041(),
                context.hitResult());
    }

    public class_1750(class_1937 level, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        super(level, player, hand, stack, hit);
        this.relativePos = hit.method_17777().method_10093(hit.method_17780());
        this.field_7904 = level.method_8320(hit.method_17777()).method_26166(this);
    }

    @Override
    public class_2338 method_8037() {
        return field_7904 ? super.method_8037() : relativePos;
    }

    /** Whether the block can go where it would be placed. */
    public boolean method_7716() {
        return field_7904 || method_8045().method_8320(method_8037()).method_26166(this);
    }

    public boolean method_7717() {
        return field_7904;
    }

    /** The direction the player looks most along (north without a player). */
    public class_2350 method_7715() {
        class_1657 player = method_8036();
        if (player == null) return class_2350.field_11043;
        class_243 look = player.method_5720();
        return class_2350.method_10142(look.field_1352, look.field_1351, look.field_1350);
    }

    /** The directions ordered by how much the player looks along them. */
    public class_2350[] method_7718() {
        class_1657 player = method_8036();
        class_243 look = player == null ? new class_243(0, 0, -1) : player.method_5720();
        class_2350[] all = class_2350.values().clone();
        java.util.Arrays.sort(all, (a, b) -> Double.compare(
                b.method_10148() * look.field_1352 + b.method_10164() * look.field_1351 + b.method_10165()
                        * look.field_1350,
                a.method_10148() * look.field_1352 + a.method_10164() * look.field_1351 + a.method_10165()
                        * look.field_1350));
        // Unlike Minecraft, the face opposite the clicked one is not moved to the front when the
        // clicked block is not replaced.
        return all;
    }
}
