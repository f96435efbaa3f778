// Stand-in for Minecraft's class_1826 (not served here): only what Melrovex calls.
package net.minecraft;

/** SpawnEggItem: used on a block, spawns its mob on the face clicked. */
public class class_1826 extends class_1792 {
    private final class_1299<? extends class_1308> type;
    private final int backgroundColor;
    private final int highlightColor;

    public class_1826(class_1299<? extends class_1308> type, int backgroundColor, int highlightColor,
            class_1792.class_1793 properties) {
        super(properties);
        this.type = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    public class_1299<? extends class_1308> type() {
        return type;
    }

    /** The egg's tint for a layer: 0 the background, else the spots. */
    public int color(int layer) {
        return layer == 0 ? backgroundColor : highlightColor;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 level = context.method_8045();
        if (level.field_9236) {
            return class_1269.field_5812;
        }
        // Unlike Minecraft, this stub ignores a clicked spawner and the stack's entity data and
        // custom name.
        class_2338 at = context.method_8037().method_10093(context.method_8038());
        class_1308 mob = type.method_5883(level);
        if (mob == null) {
            return class_1269.field_5811;
        }
        mob.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5, 0.0F, 0.0F);
        level.method_8649(mob);
        class_1657 player = context.method_8036();
        if (player == null || !player.method_31549().field_7477) {
            context.method_8041().method_7934(1);
        }
        return class_1269.field_21466;
    }
}
