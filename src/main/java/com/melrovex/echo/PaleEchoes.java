package com.melrovex.echo;

import com.melrovex.MelrovexConfig;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.registry.ModItems;
import com.melrovex.siphon.SiphonBiomes;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Shared helpers for the echo mobs.
 */
public final class PaleEchoes {

    private PaleEchoes() {}

    /** Pale mote colours. */
    static final int PALE = 0xC8D2E2, PALE_DK = 0x8A96AE;

    /** A light source near the echo: the brightest block around it if it stands in enough
     *  block light, or a nearby player holding a glowing item. Returns where to flee FROM, else null. */
    static net.minecraft.class_243 light(class_3218 level, class_1309 echo) {
        MelrovexConfig c = MelrovexConfig.get();
        class_2338 at = echo.method_24515();
        // Block light at the feet takes priority over players carrying glowing items.
        if (level.method_8314(class_1944.field_9282, at) >= c.echoLightFlinch) {
            class_2338 best = at;
            int bright = -1;
            // Scans x and z from -3 to 3 and y from -1 to 2 around the feet; ties keep the first
            // block found.
            for (class_2338 p : class_2338.method_10097(at.method_10069(-3, -1, -3),
                    at.method_10069(3, 2, 3))) {
                int b = level.method_8314(class_1944.field_9282, p);
                if (b > bright) { bright = b; best = p.method_10062(); }
            }
            return net.minecraft.class_243.method_24953(best); // the brightest nearby block
        }
        // Only spectators are excluded here, so creative players holding a light still scare the
        // echo.
        for (class_1657 p : level.method_8390(class_1657.class, echo.method_5829()
                .method_1014(c.echoLightReach), p -> !p.method_7325())) {
            if (!(glows(p.method_6047()) || glows(p.method_6079()))) continue;
            // Returns the first matching player found, not the nearest.
            return p.method_19538().method_1031(0, 1, 0); // its hand's height
        }
        return null;
    }

    /** Grace items, or any block item whose block emits light of 10 or more. */
    static boolean glows(net.minecraft.class_1799 stack) {
        if (stack.method_7960()) return false;
        if (stack.method_31574(ModItems.GRACE_CELL) || stack.method_31574(ModItems.RAW_GRACE))
            return true;
        // Compares the block's default state's light emission; 10 or more counts.
        return stack.method_7909() instanceof class_1747 bi
                && bi.method_7711().method_9564().method_26213() >= 10;
    }

    /** Bloomed = the biome at its feet is no longer siphoned. */
    static boolean bloomed(class_3218 level, class_1309 echo) {
        return !SiphonBiomes.isSiphoned(level, echo.method_24515());
    }

    static void motes(class_3218 level, net.minecraft.class_243 at, int rgb, int n,
                       double spread, double speed) {
        level.method_14199(new LightMoteOptions(rgb), at.field_1352, at.field_1351,
                at.field_1350, n, spread, spread, spread, speed);
    }
}
