package com.melrovex.clarion;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_9274;
import net.minecraft.class_9279;
import net.minecraft.class_9285;
import net.minecraft.class_9300;
import net.minecraft.class_9334;

/**
 * The Clarion — an unbreakable sword. Its custom data counts halo strikes toward the
 * Awakening and, once awake, gathers resonance, shown on the item bar.
 * Main-hand use opens the Heavens. Every count lives in MelrovexConfig.
 */
public class ClarionItem extends class_1829 {

    /**
     * Keys in the stack's custom data, read across this package.
     */
    static final String HALOS = "ClarionHalos";
    static final String AWAKE = "ClarionAwake";
    static final String RESONANCE = "ClarionResonance";

    public ClarionItem(class_1792.class_1793 properties) {
        // attributes() runs when the item is constructed, so later config changes do not reach
        // this default.
        super(class_1834.field_22033, properties
                // Unbreakable, with attributes read from the config.
                .method_57349(class_9334.field_49630, new class_9300(false))
                .method_57348(attributes()));
    }

    /** Suppress the equip "bob" animation when the stack's components change. */
    @Override
    public boolean allowComponentsUpdateAnimation(class_1657 player, class_1268 hand, class_1799 oldStack, class_1799 newStack) {
        return false;
    }

    /**
     * Damage 8 gives a +7 modifier (1 + 7 = 8), and speed 1.6 gives -2.4. Reach is added as
     * configured.
     */
    static class_9285 attributes() {
        MelrovexConfig c = MelrovexConfig.get();
        // The config values are the displayed totals, so the player's base damage (1)
        // and attack speed (4) are subtracted.
        return class_9285.method_57480()
                .method_57487(class_5134.field_23721, new class_1322(field_8006,
                        c.clarionDamage - 1.0, class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57487(class_5134.field_23723, new class_1322(field_8001,
                        c.clarionAttackSpeed - 4.0, class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57487(class_5134.field_47759, new class_1322(Melrovex.id("clarion_reach"),
                        c.clarionReach, class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57486();
    }

    /**
     * A stack without custom data reads as an empty compound, so counts read 0 and the flag reads
     * false.
     */
    static class_2487 data(class_1799 stack) {
        class_9279 d = stack.method_57824(class_9334.field_49628);
        return d == null ? new class_2487() : d.method_57461();
    }

    /** Awake when marked so, or once enough halo strikes are counted. */
    public static boolean awake(class_1799 stack) {
        class_2487 t = data(stack);
        // Lowering clarionAwakenHalos awakens stacks that already hold enough strikes; a value of
        // 0 makes every stack awake.
        return t.method_10577(AWAKE)
                || t.method_10550(HALOS) >= MelrovexConfig.get().clarionAwakenHalos;
    }

    public static int halos(class_1799 stack) {
        return data(stack).method_10550(HALOS);
    }

    /** Counts one halo strike. True only when this strike awakens it. */
    public static boolean countHalo(class_1799 stack) {
        // Halos keep counting after awakening. The result is true only on the strike that flips
        // awake from false to true.
        boolean was = awake(stack);
        class_9279.method_57452(class_9334.field_49628, stack,
                t -> t.method_10569(HALOS, t.method_10550(HALOS) + 1));
        return !was && awake(stack);
    }

    public static int resonance(class_1799 stack) {
        return data(stack).method_10550(RESONANCE);
    }

    /** Resonance is full. */
    public static boolean ready(class_1799 stack) {
        return resonance(stack) >= MelrovexConfig.get().clarionResonanceMax;
    }

    /** Adds resonance, capped at the maximum — only an awakened Clarion gathers. */
    public static void resonate(class_1799 stack, int amount) {
        // Non-positive amounts are ignored. With max 100, 95 + 10 stores 100.
        if (!awake(stack) || amount <= 0) return;
        int max = MelrovexConfig.get().clarionResonanceMax;
        class_9279.method_57452(class_9334.field_49628, stack,
                t -> t.method_10569(RESONANCE,
                        Math.min(max, t.method_10550(RESONANCE) + amount)));
    }

    /** Empties the resonance. */
    public static void spend(class_1799 stack) {
        class_9279.method_57452(class_9334.field_49628, stack,
                t -> t.method_10569(RESONANCE, 0));
    }

    /** The item bar shows resonance — only on an awakened Clarion. */
    @Override
    public boolean method_31567(class_1799 stack) {
        return awake(stack);
    }

    @Override
    public int method_31569(class_1799 stack) {
        // 13 bar steps; 50 of 100 gives round(6.5) = 7. The max(1) keeps a zero maximum from
        // dividing by zero.
        return Math.round(13.0f * resonance(stack)
                / Math.max(1, MelrovexConfig.get().clarionResonanceMax));
    }

    @Override
    public int method_31571(class_1799 stack) {
        // The colour differs once resonance is full.
        return ready(stack) ? 0xFFF4C8 : 0xF5A332;
    }

    /** Marks the stack awake. */
    public static class_1799 awakened(class_1799 stack) {
        class_9279.method_57452(class_9334.field_49628, stack, t -> t.method_10556(AWAKE, true));
        return stack;
    }

    /** Tooltip — awakened stacks show resonance, dormant ones their halo count. */
    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        tooltip.add(class_2561.method_43471("item.melrovex.clarion.desc").method_27692(class_124.field_1080));

        tooltip.add(class_2561.method_43471("item.melrovex.clarion.passive").method_27692(class_124.field_1063));
        tooltip.add(class_2561.method_43471("item.melrovex.clarion.use").method_27692(class_124.field_1063));

        if (awake(stack)) {
            tooltip.add(class_2561.method_43471("item.melrovex.clarion.awake").method_27692(class_124.field_1065));
            tooltip.add(class_2561.method_43471("item.melrovex.clarion.crescendo").method_27692(class_124.field_1063));
            tooltip.add(class_2561.method_43469("item.melrovex.clarion.resonance",
                    resonance(stack), MelrovexConfig.get().clarionResonanceMax)
                    .method_27692(class_124.field_1063));
        } else {
            tooltip.add(class_2561.method_43471("item.melrovex.clarion.dormant")
                    .method_27695(class_124.field_1064, class_124.field_1056));
            tooltip.add(class_2561.method_43469("item.melrovex.clarion.trial", halos(stack),
                    MelrovexConfig.get().clarionAwakenHalos).method_27692(class_124.field_1063));
        }
    }

    /**
     * Main-hand use while no song is playing goes to the Heavens; anything else passes.
     */
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // Off-hand use, or use while a song plays, passes.
        if (hand != class_1268.field_5808 || ClarionSong.playing(player)) return class_1271.method_22430(stack);
        // On the client the player is not a class_3222. use()'s result is ignored, so a main-hand
        // press returns the same way either way.
        if (player instanceof class_3222 sp) ClarionHeavens.use(sp);
        return class_1271.method_22428(stack);
    }

    @Override
    public boolean method_7886(class_1799 stack) {
        return false;
    }
}
