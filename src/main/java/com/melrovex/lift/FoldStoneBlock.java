/*
 * Lights and styles Folding Gate frames. Using a Grace cell on a stone looks for a gate shape from
 * the block on the clicked face, charges the configured Grace on the server, and hands the shape
 * to FoldGates.light. That call fills the opening and uses dress to set each frame stone's part
 * and axis. Breaking a gate calls dress with lit false, which turns the stones plain again.
 */
package com.melrovex.lift;

import com.mojang.serialization.MapCodec;
import com.melrovex.MelrovexConfig;
import com.melrovex.grace.GraceCellItem;
import com.melrovex.grace.GraceStorage;

import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_3218;
import net.minecraft.class_3542;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_9062;

/**
 * One stone of a Folding Gate frame. Using a Grace cell on it lights the gate
 * it frames; its part and axis are set by {@link #dress}.
 */
public class FoldStoneBlock extends class_2248 {

    public static final MapCodec<FoldStoneBlock> CODEC = method_54094(FoldStoneBlock::new);

    /**
     * What a stone looks like on a frame it belongs to.
     */
    public enum Part implements class_3542 {
        PLAIN, PILLAR, BASE, SILL, LINTEL, KEYSTONE, KEY_LEFT, KEY_RIGHT;

        @Override
        public String method_15434() {
            // The saved state name is the constant in lower case, so KEY_LEFT becomes "key_left".
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final class_2754<Part> PART = class_2754.method_11850("part", Part.class);
    public static final class_2754<class_2350.class_2351> AXIS = class_2741.field_12529;

    public FoldStoneBlock(class_4970.class_2251 properties) {
        super(properties);
        // New stones start as PLAIN so that they only take a frame part once dress runs on a lit
        // gate.
        method_9590(field_10647.method_11664().method_11657(PART, Part.PLAIN)
                .method_11657(AXIS, class_2350.class_2351.field_11048));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(PART, AXIS);
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level,
                                            class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Any other item returns the same result as when no frame shape is found.
        if (!(stack.method_7909() instanceof GraceCellItem)) return class_9062.field_47731;
        // The search starts from the neighbour on the clicked face, so it starts on the opening
        // side of the stone.
        FoldGateShape shape = FoldGateShape.find(level, pos.method_10093(hit.method_17780()));
        if (shape == null) return class_9062.field_47731;
        // Only the server lights the gate; the client just returns the side-dependent success
        // result.
        if (level instanceof class_3218 server) light(server, shape, player);
        return class_9062.method_55644(level.field_9236);
    }

    /**
     * Pays the configured Grace to open the gate. Returns false, and tells the
     * player, if they cannot pay.
     */
    public static boolean light(class_3218 level, FoldGateShape shape, class_1657 player) {
        int cost = MelrovexConfig.get().foldGateLightGrace;
        // Grace is taken before the gate opens, so a player who cannot pay changes nothing.
        if (!GraceStorage.tryConsume(player, cost)) {
            player.method_7353(class_2561.method_43469("message.melrovex.fold_gate.no_grace", cost), true);
            return false;
        }
        FoldGates.light(level, shape, player);
        return true;
    }

    /**
     * Sets the parts of the frame stones around the opening: pillars, sill,
     * base, lintel and keystone when lit, plain stone otherwise.
     */
    static void dress(class_1937 level, FoldGateShape s, boolean lit) {
        class_2350 right = s.right();
        class_2350 left = right.method_10153();
        int w = s.width();
        int h = s.height();
        // The pillars stand one block left of the corner and width blocks to its right, covering
        // heights 0 to h-1.
        for (int y = 0; y < h; y++) {
            set(level, s.corner().method_10093(left).method_10086(y), lit ? Part.PILLAR : Part.PLAIN, s.axis());
            set(level, s.corner().method_10079(right, w).method_10086(y), lit ? Part.PILLAR : Part.PLAIN, s.axis());
        }
        // Running i from -1 to w also covers the pillar columns, which take LINTEL above and BASE
        // below. With w=3 the KEYSTONE is at i=1, and with w=4 KEY_LEFT is at i=1 and KEY_RIGHT at
        // i=2.
        for (int i = -1; i <= w; i++) {
            boolean end = i < 0 || i == w;
            Part top = end ? Part.LINTEL
                    : w % 2 == 1 ? (i == w / 2 ? Part.KEYSTONE : Part.LINTEL)
                    : (i == w / 2 - 1 ? Part.KEY_LEFT : i == w / 2 ? Part.KEY_RIGHT : Part.LINTEL);
            set(level, s.corner().method_10079(right, i).method_10086(h), lit ? top : Part.PLAIN, s.axis());
            set(level, s.corner().method_10079(right, i).method_10074(), lit ? (end ? Part.BASE : Part.SILL) : Part.PLAIN, s.axis());
        }
    }

    private static void set(class_1937 level, class_2338 p, Part part, class_2350.class_2351 axis) {
        class_2680 state = level.method_8320(p);
        // Only fold stones are changed, and only when the part or axis differs, so other blocks in
        // the frame are left alone.
        if (state.method_26204() instanceof FoldStoneBlock
                && (state.method_11654(PART) != part || state.method_11654(AXIS) != axis)) {
            level.method_8652(p, state.method_11657(PART, part).method_11657(AXIS, axis), 18);
        }
    }
}
