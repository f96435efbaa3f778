package com.melrovex.fading;

import com.melrovex.MelrovexConfig;

import net.minecraft.class_1291;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_4081;

/**
 * The {@code fading} status effect — a player's Fading stage, shown in the inventory like a real
 * effect. Amplifier N is stage N+1 (see {@link Fading}). From stage 2 on it adds food exhaustion
 * every tick.
 */
public class FadingEffect extends class_1291 {

    public FadingEffect() {
        super(class_4081.field_18272, 0xB9C3CA); // a pale grey
    }

    // Hunger only from stage 2 (amplifier 1) up.
    @Override
    public boolean method_5552(int duration, int amplifier) {
        // Checked every tick; amplifier 0 (stage 1) never ticks, so stage 1 costs no food.
        return amplifier >= 1;
    }

    @Override
    public boolean method_5572(class_1309 entity, int amplifier) {
        if (entity instanceof class_1657 player) {
            // Exhaustion is added every tick the effect ticks; non-player entities carrying the
            // effect are unaffected.
            player.method_7322(MelrovexConfig.get().fadingHungerExhaustionPerTick);
        }
        return true;
    }
}
