// Stand-in for Minecraft's class_4538 (not served here): only what Melrovex calls.
package net.minecraft;

/** A readable world: blocks plus biomes, light, heights, chunk presence and collision checks. */
public interface class_4538 extends class_1922 {
    class_6880<class_1959> method_23753(class_2338 pos);

    int method_8624(class_2902.class_2903 type, int x, int z);

    int method_8314(class_1944 layer, class_2338 pos);

    boolean method_8393(int chunkX, int chunkZ);

    class_2791 method_22350(class_2338 pos);

    boolean method_8608();

    /** The brightest of sky light (less the darkening) and block light. */
    default int method_22335(class_2338 pos, int amount) {
        return Math.max(method_8314(class_1944.field_9284, pos) - amount, method_8314(class_1944.field_9282, pos));
    }

    default int method_22339(class_2338 pos) {
        return method_22335(pos, 0);
    }

    default class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
        return new class_2338(pos.method_10263(), method_8624(type, pos.method_10263(), pos.method_10260()),
                pos.method_10260());
    }

    default boolean method_22340(class_2338 pos) {
        return method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    /** Whether any block in the box holds a fluid. */
    default boolean method_22345(class_238 box) {
        int x0 = class_3532.method_15357(box.field_1323), x1 = (int) Math.ceil(box.field_1320);
        int y0 = class_3532.method_15357(box.field_1322), y1 = (int) Math.ceil(box.field_1325);
        int z0 = class_3532.method_15357(box.field_1321), z1 = (int) Math.ceil(box.field_1324);
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                for (int z = z0; z < z1; z++) {
                    if (!method_8320(new class_2338(x, y, z)).method_26227().method_15769()) return true;
                }
            }
        }
        return false;
    }

    /** Whether the box touches no block's collision shape. */
    default boolean method_8587(class_1297 entity, class_238 box) {
        // Only the collision shapes of blocks are tested in this stub, whereas Minecraft's version
        // also returns false when the box meets a collidable entity or, when an entity is given,
        // the world border.
        int x0 = class_3532.method_15357(box.field_1323 - 1.0E-7) - 1, x1 = class_3532.method_15357(box.field_1320
                + 1.0E-7) + 1;
        int y0 = class_3532.method_15357(box.field_1322 - 1.0E-7) - 1, y1 = class_3532.method_15357(box.field_1325
                + 1.0E-7) + 1;
        int z0 = class_3532.method_15357(box.field_1321 - 1.0E-7) - 1, z1 = class_3532.method_15357(box.field_1324
                + 1.0E-7) + 1;
        class_3726 context = entity == null ? class_3726.method_16194() : class_3726.method_16195(entity);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2680 state = method_8320(pos);
                    if (state.method_26215()) continue;
                    for (class_238 part : state.method_26194(this, pos, context).method_1090()) {
                        if (part.method_989(x, y, z).method_994(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    default boolean method_18026(class_238 box) {
        return method_8587(null, box);
    }
}
