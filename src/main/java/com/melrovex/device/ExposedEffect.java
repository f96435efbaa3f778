package com.melrovex.device;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModEffects;

import net.fabricmc.fabric.api.tag.convention.v2.ConventionalEntityTypeTags;
import net.minecraft.class_1291;
import net.minecraft.class_1309;
import net.minecraft.class_4081;

/** Marks an entity so that it takes extra damage. */
public class ExposedEffect extends class_1291 {

    public ExposedEffect() {
        super(class_4081.field_18272, 0x6FF0DC);
    }

    /**
     * The damage hook behind Exposed: every source on a marked entity
     * bites harder, with a separate bonus for bosses.
     */
    public static float exposedDamage(class_1309 entity, float amount) {
        // Zero or negative damage, and entities without Exposed, pass through unchanged.
        if (amount <= 0 || !entity.method_6059(ModEffects.EXPOSED)) return amount;
        MelrovexConfig c = MelrovexConfig.get();
        // Bosses get their own bonus instead of the normal one, not added to it.
        double bonus = entity.method_5864().method_20210(ConventionalEntityTypeTags.BOSSES)
                ? c.foldExposedBossBonus : c.foldExposedBonus;
        // The bonus is a fraction. A bonus of 0.5 turns 10 damage into 15.
        return (float) (amount * (1.0 + bonus));
    }
}
