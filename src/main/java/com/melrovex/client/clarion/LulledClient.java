package com.melrovex.client.clarion;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Which entities this client shows as lulled, and until what game time.
 */
@Environment(EnvType.CLIENT)
public final class LulledClient {

    /** Colour multiplier for lulled entities. */
    public static final int TINT = 0x94A8DC;

    /**
     * Entity id to the game time its lull ends.
     */
    private static final Map<Integer, Long> UNTIL = new HashMap<>();

    public static void lull(int entity, long until) {
        UNTIL.put(entity, until);
    }

    public static void wake(int entity) {
        UNTIL.remove(entity);
    }

    public static boolean lulled(int entity) {
        Long until = UNTIL.get(entity);
        class_310 mc = class_310.method_1551();
        // With no world the entry is kept; expired ones are removed when queried.
        if (until == null || mc.field_1687 == null) {
            return false;
        }
        if (mc.field_1687.method_8510() >= until) {
            UNTIL.remove(entity);
            return false;
        }
        return true;
    }

    /** Multiplies a packed ARGB colour's RGB by {@link #TINT}, keeping its alpha. */
    public static int tint(int argb) {
        // Unsigned shift keeps alpha in 0 to 255.
        int a = argb >>> 24;
        // Integer division truncates: red 200 becomes 200 * 0x94 / 255 = 116.
        int r = (argb >> 16 & 0xff) * (TINT >> 16) / 255;
        int g = (argb >> 8 & 0xff) * (TINT >> 8 & 0xff) / 255;
        int b = (argb & 0xff) * (TINT & 0xff) / 255;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private LulledClient() {
    }
}
