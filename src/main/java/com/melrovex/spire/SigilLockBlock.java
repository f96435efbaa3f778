/*
 * A horizontally facing lock block that stores which sigil it wants in FLOOR and whether it has
 * been opened in OPEN. FLOOR values 0–4 select a floor sigil and 5 selects the great seal. Using a
 * matching SpireSigilItem on a closed lock calls open on the server. open marks the lock open and
 * flood-fills outward through touching SPIRE_SEAL blocks, turning each one to air. Using the lock
 * with the wrong item or an empty hand instead tells the player which sigil it needs. FLOOR is
 * also an index into SpireSigilItem.FLOORS, so the two must stay in step.
 */
package com.melrovex.spire;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_9062;

/** Wears the sigil of the floor it guards. */
public class SigilLockBlock extends class_2383 {
    public static final MapCodec<SigilLockBlock> CODEC = method_54094(SigilLockBlock::new);
    /**
     * Values 0–4 index SpireSigilItem.FLOORS, while 5 is matched against a sigil whose floor() is
     * -1.
     */
    public static final class_2758 FLOOR = class_2758.method_11867("floor", 0, 5);
    public static final class_2746 OPEN = class_2746.method_11825("open");

    public SigilLockBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664()
                .method_11657(field_11177, class_2350.field_11043).method_11657(FLOOR, 0).method_11657(OPEN, false));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, FLOOR, OPEN);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // The lock faces back toward the player, using the opposite of the horizontal direction
        // the player is looking.
        return method_9564().method_11657(field_11177, context.method_8042().method_10153());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(field_11177, rotation.method_10503(state.method_11654(field_11177)));
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // An opened lock ignores items, and the plain use handler below also does nothing once
        // OPEN is set.
        if (state.method_11654(OPEN)) return class_9062.field_47731;
        int floor = state.method_11654(FLOOR);
        // Lock floor 5 is compared with sigil floor -1, and floors 0–4 are compared as they are.
        // For example, FLOOR 2 accepts only a sigil whose floor() is 2.
        boolean right = stack.method_7909() instanceof SpireSigilItem sigil && sigil.floor() == (floor == 5 ? -1 : floor);
        // A wrong item falls through to the plain use handler, which names the wanted sigil.
        if (!right) return class_9062.field_47731;
        if (level instanceof class_3218 server) open(server, pos, state);
        // The result uses the client flag on each side, while the opening itself was done only on
        // the server above.
        return class_9062.method_55644(level.field_9236);
    }

    /** Tells the player which sigil this lock wants. */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        if (!level.field_9236 && !state.method_11654(OPEN)) {
            // For f = 2 the wanted key is item.melrovex.dock_hall_sigil, and f = 5 uses the great
            // seal key instead.
            int f = state.method_11654(FLOOR);
            class_2561 want = class_2561.method_43471(
                    f == 5 ? "item.melrovex.great_seal" : "item.melrovex." + SpireSigilItem.FLOORS[f] + "_sigil");
            player.method_7353(class_2561.method_43469(
                    "message.melrovex.sigil_lock.wants", new Object[]{want}).method_27692(class_124.field_1076), true);
            level.method_8396(null, pos, class_3417.field_26982, class_3419.field_15245, 0.8f, 0.6f);
        }
        return class_1269.method_29236(level.field_9236);
    }

    /** Opens the lock and clears the connected seal blocks around it — runs server-side only. */
    public static void open(class_3218 level, class_2338 pos, class_2680 state) {
        // Flag 3 updates neighbours and syncs clients. OPEN is set first, so later item uses are
        // ignored.
        level.method_8652(pos, state.method_11657(OPEN, true), 3);
        level.method_8396(null, pos, class_3417.field_43154, class_3419.field_15245, 1.4f, 0.8f);
        level.method_8396(null, pos, ModSounds.SPIRE_CLEARED, class_3419.field_15245, 0.8f, 1.3f);
        // This is a breadth-first fill: seen stops a position being tested twice, and only cleared
        // seal blocks are queued, so the fill follows connected seals only.
        Set<class_2338> seen = new HashSet<>();
        ArrayDeque<class_2338> todo = new ArrayDeque<>();
        todo.add(pos);
        while (!todo.isEmpty()) {
            class_2338 p = todo.poll();
            for (class_2350 d : class_2350.values()) {
                class_2338 n = p.method_10093(d);
                // The reach is a Manhattan distance measured from the lock, not from the current
                // block: 12 for the great seal lock and 4 otherwise. For example, a seal at offset
                // (2,1,1) is 4 away and cleared, but one at (3,1,1) is 5 away and stays even if it
                // is connected.
                if (n.method_19455(pos) <= (state.method_11654(FLOOR) == 5 ? 12 : 4) && seen.add(n)
                        && level.method_8320(n).method_27852(ModBlocks.SPIRE_SEAL)) {
                    level.method_8652(n, class_2246.field_10124.method_9564(), 3);
                    level.method_14199(ModParticles.CHOIR_GLASS, n.method_10263() + 0.5, n.method_10264() + 0.5, n.method_10260() + 0.5,
                            4, 0.3, 0.3, 0.3, 0.05);
                    // The pitch varies from 0.8 up to 1.1 for each block, so the breaking sounds
                    // differ.
                    level.method_8396(null, n, class_3417.field_15081, class_3419.field_15245, 0.5f, 0.8f + level.field_9229.method_43057() * 0.3f);
                    todo.add(n);
                }
            }
        }
    }
}
