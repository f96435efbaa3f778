package com.melrovex.light;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModSounds;

import java.util.function.BiConsumer;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1767;
import net.minecraft.class_1769;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5819;
import net.minecraft.class_9062;

/**
 * Bellstone: rings when a beam it answers reaches it.
 *
 * <p>Which light it answers is its attunement, changed by using a dye or the attuning item on it.
 * While lit it gives a full redstone signal, and it goes dark once {@link LightNetwork} has found it
 * unlit on two checks in a row.
 */
public class BellstoneBlock extends class_2248 implements LightOptic {

    public static final MapCodec<BellstoneBlock> CODEC = method_54094(BellstoneBlock::new);

    /** Whether it is ringing; also drives its redstone signal. */
    public static final class_2746 LIT = class_2741.field_12548;

    /**
     * Which light the bellstone answers: 0 answers any light, 1–16 one dye colour (its id + 1),
     * 17 sunlight and 18 moonlight.
     */
    public static final class_2758 ATTUNE = class_2758.method_11867("attune", 0, 18);

    public static final int SUN = 17;
    public static final int MOON = 18;

    private static final class_265 SHAPE = class_2248.method_9541(1, 0, 1, 15, 16, 15);

    // Semitone offset of the ring for each attunement; 12 is the base pitch.
    private static final int[] NOTES = {12, 0, 2, 4, 7, 9, 12, 14, 16, 19, 21, 24, 2, 4, 7, 9, 14, 19, 7};

    public BellstoneBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(LIT, false).method_11657(ATTUNE, 0));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(LIT, ATTUNE);
    }

    // -- Answering -------------------------------------------------------------------

    /** Would this light say yes to this rung? Read from the state alone. */
    public static boolean answers(class_2680 state, BeamLight light) {
        int attune = state.method_11654(ATTUNE);
        if (attune == 0) return true;
        if (attune == SUN) return light.kind() == BeamLight.Kind.SUN;
        if (attune == MOON) return light.kind() == BeamLight.Kind.MOON;
        // Dye attunements store id + 1, so attunement 1 matches dye id 0. Unfiltered light never
        // matches a dye attunement.
        return light.colour() != null && light.colour().method_7789() == attune - 1;
    }

    @Override
    public Outcome interact(class_1937 level, class_2338 pos, class_2680 state, class_2350 travel, BeamLight light) {
        // Lit only by light it answers; any other light stops here.
        if (answers(state, light)) return Outcome.LIT;
        return Outcome.STOP;
    }

    // -- Ringing ---------------------------------------------------------------------

    /** Called whenever a bellstone starts ringing; does nothing by default. */
    public static BiConsumer<class_3218, class_2338> rang = (l, p) -> {};

    /** Set the lit state, playing the ring or the fade when it changes. */
    static void setLit(class_3218 level, class_2338 pos, boolean lit) {
        class_2680 state = level.method_8320(pos);
        if (!(state.method_26204() instanceof BellstoneBlock) || state.method_11654(LIT) == lit) return;
        // Flag 3 updates neighbours and clients, so the redstone signal changes along with LIT.
        level.method_8652(pos, state.method_11657(LIT, lit), 3);
        if (lit) {
            // This runs only on a change to lit, not on every beam that reaches a bellstone that
            // is already lit.
            rang.accept(level, pos);
            // NOTES has one entry per attunement from 0 to 18. The pitch is 2^((note - 12) / 12),
            // so 12 plays at 1.0, 0 at 0.5 and 24 at 2.0.
            float pitch = (float) Math.pow(2.0, (NOTES[state.method_11654(ATTUNE)] - 12) / 12.0);
            level.method_8396(null, pos, ModSounds.BELLSTONE_RING, class_3419.field_15245, 0.9f, pitch);
            // Start checking whether it is still being lit.
            level.method_39279(pos, state.method_26204(), 40);
        } else {
            level.method_8396(null, pos, ModSounds.BELLSTONE_FADE, class_3419.field_15245, 1.0f, 1.0f);
        }
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // A tick on an unlit bellstone ends the checking loop.
        if (!state.method_11654(LIT)) return;
        LightNetwork network = LightNetwork.get(level);
        long key = pos.method_10063();
        // suspects holds packed positions found unlit once. Being lit clears the mark.
        if (network.isLit(pos)) network.suspects.remove(key);
        else {
            // It only goes dark after two checks in a row find it unlit.
            if (network.suspects.remove(key)) {
                setLit(level, pos, false);
                return;
            }
            // The next check comes 40 ticks later, so a bellstone goes dark 40 to 80 ticks after
            // it stops being lit.
            network.suspects.add(key);
        }
        level.method_39279(pos, this, 40);
    }

    // -- Attuning --------------------------------------------------------------------

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        int attune = state.method_11654(ATTUNE);
        int to;
        // A dye sets its id + 1. The other item cycles from any or dye to sun, then moon, then
        // any.
        if (stack.method_7909() instanceof class_1769 dye) to = dye.method_7802().method_7789() + 1;
        else if (stack.method_31574(class_1802.field_8557)) to = attune == SUN ? MOON : attune == MOON ? 0 : SUN;
        else return class_9062.field_47731;

        if (to == attune) return class_9062.field_47732;
        // Only the server changes the state, plays the sound and sends the message. Both sides
        // return the same result type.
        if (!level.field_9236) {
            level.method_8652(pos, state.method_11657(ATTUNE, to), 3);
            level.method_8396(null, pos, ModSounds.BELLSTONE_ATTUNE, class_3419.field_15245, 1.0f, 1.0f);
            player.method_7353(class_2561.method_43469("message.melrovex.bellstone.attuned", attunementName(to)), true);
        }
        return class_9062.method_55644(level.field_9236);
    }

    public static class_2561 attunementName(int attune) {
        if (attune == 0) return class_2561.method_43471("message.melrovex.bellstone.any");
        if (attune == SUN) return class_2561.method_43471("message.melrovex.bellstone.sun");
        if (attune == MOON) return class_2561.method_43471("message.melrovex.bellstone.moon");
        // attune - 1 is the dye id, whose name builds the colour's translation key.
        return class_2561.method_43471("color.minecraft." + class_1767.method_7791(attune - 1).method_7792());
    }

    /** The colour shown for an attunement. */
    public static int tint(int attune) {
        if (attune == 0) return 0xF4F4FA;
        if (attune == SUN) return 0xFFE6A8;
        if (attune == MOON) return 0xA8C8FF;
        return class_1767.method_7791(attune - 1).method_7787() & 0xFFFFFF;
    }

    // -- Signal and shape ------------------------------------------------------------

    @Override
    protected boolean method_9506(class_2680 state) {
        return true;
    }

    @Override
    protected int method_9524(class_2680 state, class_1922 level, class_2338 pos, class_2350 direction) {
        // The signal is full strength on every side while lit, and none otherwise.
        return state.method_11654(LIT) ? 15 : 0;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }
}
