// Stand-in for Minecraft's class_1264 (not served here): only what Melrovex calls.
package net.minecraft;

/** Containers: dropping stacks into the world as item entities. */
public final class class_1264 {
    private class_1264() {
    }

    /** dropContents: every slot of the container, at the block. */
    public static void method_5451(class_1937 level, class_2338 pos, class_1263 container) {
        for (int i = 0; i < container.method_5439(); i++) {
            method_5449(level, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                    container.method_5441(i));
        }
    }

    /** dropItemStack: the stack as item entities (at most a stack's worth each) at the point. */
    public static void method_5449(class_1937 level, double x, double y, double z, class_1799 stack) {
        while (!stack.method_7960()) {
            // The game splits off 10 to 30 at a time, at random spots inside the block.
            class_1799 part = stack.method_7971(Math.max(1, Math.min(stack.method_7947(), stack.method_7914())));
            class_1542 entity = new class_1542(level, x, y, z, part);
            entity.method_18800(level.field_9229.method_43059() * 0.05, level.field_9229.method_43059() * 0.05 + 0.2,
                    level.field_9229.method_43059() * 0.05);
            level.method_8649(entity);
        }
    }
}
