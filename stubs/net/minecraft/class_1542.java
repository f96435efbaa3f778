// Stand-in for Minecraft's class_1542 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** An item stack lying in the world. */
public class class_1542 extends class_1297 {
    static final class_1299<class_1542> TYPE = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60656("item"), class_1299.class_1300
            .<class_1542>method_5903(class_1542::new, class_1311.field_17715).method_17687(0.25F, 0.25F)
            .method_5905("item"));

    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay;
    private int age;
    @Nullable
    private UUID target;
    private boolean extendedLifetime;

    public class_1542(class_1299<? extends class_1542> type, class_1937 level) {
        super(type, level);
    }

    public class_1542(class_1937 level, double x, double y, double z, class_1799 stack) {
        this(level, x, y, z, stack, 0.0, 0.2, 0.0);
    }

    public class_1542(class_1937 level, double x, double y, double z, class_1799 stack, double dx, double dy,
            double dz) {
        this(TYPE, level);
        method_5814(x, y, z);
        method_18800(dx, dy, dz);
        this.stack = stack;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    public class_1799 item() {
        return stack;
    }

    public void method_48349(@Nullable UUID target) {
        this.target = target;
    }

    @Nullable
    public UUID target() {
        return target;
    }

    public void method_35190() {
        this.extendedLifetime = true;
    }

    public void method_6982(int ticks) {
        this.pickupDelay = ticks;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        if (!method_5740()) {
            method_18799(method_18798().method_1031(0.0, -0.04, 0.0));
        }
        method_5784(class_1313.field_6308, method_18798());
        method_18799(method_18798().method_1021(0.98));
        age++;
        if (!extendedLifetime && age >= 6000 && !method_37908().field_9236) {
            method_31472();
        }
        if (stack.method_7960() && !method_37908().field_9236) {
            method_31472();
        }
    }

    /**
     * Reading saved data restores nothing in this stub, while Minecraft's item entity reads back
     * its stack, age and pickup delay.
     */
    @Override
    protected void method_5749(class_2487 tag) {
    }

    /**
     * Nothing is written here, unlike Minecraft, which saves the stack, age and pickup delay of
     * the item entity.
     */
    @Override
    protected void method_5652(class_2487 tag) {
    }
}
