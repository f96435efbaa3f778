/*
 * Eating the plum works only on the logical server, where the world's client flag is false. There
 * it heals the user by the configured amount and adds Regeneration when configured. Players also
 * have their Fading cleared, and server players record a codex discovery. Every user gets the
 * vivid effect and a sound. The base item behaviour then runs on both sides, and its returned
 * stack is what the caller receives.
 */
package com.melrovex.fading;

import com.melrovex.MelrovexConfig;
import com.melrovex.codex.Codex;
import com.melrovex.registry.ModEffects;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * The Vesper Plum. Eating one heals, optionally grants Regeneration, clears all Fading and grants the
 * {@code vivid} effect.
 */
public class VesperPlumItem extends class_1792 {

    public VesperPlumItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        if (!world.field_9236) {
            MelrovexConfig c = MelrovexConfig.get();
            user.method_6025(c.vesperPlumHeal);
            // A regen duration of zero or less skips Regeneration entirely; the configured level
            // is used as the amplifier, so 0 gives Regeneration I.
            if (c.vesperPlumRegenTicks > 0) {
                user.method_6092(new class_1293(class_1294.field_5924, c.vesperPlumRegenTicks, c.vesperPlumRegenLevel));
            }
            if (user instanceof class_1657 player) {
                Fading.clear(player); // also clears the deep stage's Weakness on top of the fading effect/exposure
            }
            // The codex needs the server-player type, a narrower check than the one above; a
            // non-player user gets only the heal, regen, vivid and sound.
            if (user instanceof class_3222 player) {
                Codex.discover(player, "vesper_plum");
            }
            user.method_6092(new class_1293(ModEffects.VIVID, c.vesperPlumVividTicks, 0)); // holds Fading off while it lasts
            // The sound plays one block above the user's position with no excluded listener, at
            // volume 1.0 and pitch 1.5.
            world.method_43128(null, user.method_23317(), user.method_23318() + 1.0, user.method_23321(), class_3417.field_26980, class_3419.field_15248, 1.0f, 1.5f);
        }
        // Reached on the client too, where every step above is skipped.
        return super.method_7861(stack, world, user);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        tooltip.add(class_2561.method_43471("item.melrovex.vesper_plum.desc").method_27692(class_124.field_1080));
    }
}
