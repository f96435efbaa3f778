// Stand-in for Minecraft's class_2428 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/**
 * A note block: its instrument comes from the block below, its note (0..24) steps on each use, and
 * playing it sends a block event that {@link #method_9592} answers with the note's sound.
 */
public class class_2428 extends class_2248 {
    public static final MapCodec<class_2428> CODEC = method_54094(class_2428::new);
    public static final class_2754<class_2766> field_11325 = class_2741.NOTEBLOCK_INSTRUMENT;
    public static final class_2758 field_11324 = class_2741.NOTE;
    public static final class_2746 field_11326 = class_2741.field_12484;

    public class_2428(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(field_11325, class_2766.field_12648).method_11657(field_11324, 0)
                .method_11657(field_11326, false));
    }

    @Override
    protected MapCodec<? extends class_2428> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11325, field_11324, field_11326);
    }

    private class_2680 withInstrument(class_1936 level, class_2338 pos, class_2680 state) {
        class_2680 below = level.method_8320(pos.method_10074());
        return state.method_11657(field_11325, below.method_26204().properties.instrument);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return withInstrument(context.method_8045(), context.method_8037(), method_9564());
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState,
            class_1936 level, class_2338 pos, class_2338 neighborPos) {
        // Only a change below re-reads the instrument here; Minecraft's note block also reacts to
        // the block above, whose mob head can set the instrument.
        return direction == class_2350.field_11033 ? withInstrument(level, pos, state) : state;
    }

    /** Plays the note when the block above leaves room for the sound. */
    private void playNote(class_1937 level, class_2338 pos) {
        // Any non-air block above silences it here, whatever the instrument; in Minecraft,
        // instruments that work above a note block, such as mob heads, play regardless.
        if (level.method_8320(pos.method_10084()).method_26215()) {
            level.method_8427(pos, this, 0, 0);
        }
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
            class_3965 hit) {
        if (level.field_9236) return class_1269.field_5812;
        class_2680 next = state.method_28493(field_11324);
        level.method_8652(pos, next, 3);
        playNote(level, pos);
        return class_1269.field_21466;
    }

    @Override
    protected void method_9606(class_2680 state, class_1937 level, class_2338 pos, class_1657 player) {
        if (!level.field_9236) playNote(level, pos);
    }

    /** The note's pitch: two to the power of (note - 12) / 12. */
    public static float method_49818(int note) {
        return (float) Math.pow(2.0, (note - 12) / 12.0);
    }

    @Override
    protected boolean method_9592(class_2680 state, class_1937 level, class_2338 pos, int id, int param) {
        class_2766 instrument = state.method_11654(field_11325);
        float pitch = instrument.method_47889() ? method_49818(state.method_11654(field_11324)) : 1.0F;
        class_3414 sound = class_3414.method_47908(class_2960.method_60656("block.note_block."
                + instrument.method_15434()));
        level.method_43128(null, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound,
                class_3419.field_15247, 3.0F, pitch);
        return true;
    }
}
