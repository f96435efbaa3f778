/*
 * Gives each piece of furniture four precomputed shapes, one per horizontal facing. The
 * constructor builds them once by running turn on a single north-facing shape, and shapeOf looks
 * them up on every shape query. Placement sets the facing opposite to the player's look and
 * refuses the spot when a hanging piece has nothing to hang from. Afterwards the neighbour-update
 * hook removes a hanging piece once its support above is gone. Use shows a random lore line, plays
 * the kneeler's sound and motes, or does nothing, and the display tick spawns particles chosen by
 * the Effect.
 */
package com.melrovex.furnish;

import com.mojang.serialization.MapCodec;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.registry.ModParticles;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * A piece of furniture: a shaped block that faces the player who placed it. Its shape is given
 * facing north (back against the south side) and turned with the facing. A piece with lore shows
 * one of its lines when used; its {@link Effect} gives it a little ambient life. A hanging piece
 * hangs from the block above and falls away without it.
 */
public class FurnishingBlock extends class_2383 {
    /**
     * The codec builds a piece with an empty shape and no effect, lore or hanging, so a piece
     * rebuilt from it alone has none of its real settings.
     */
    public static final MapCodec<FurnishingBlock> CODEC = method_54094(
            p -> new FurnishingBlock(p, class_259.method_1077(), Effect.NONE, null, 0, false));

    /** What a piece does besides standing there. */
    public enum Effect {
        NONE, LATTICE, VOTIVE, CENSER, STAR_CHART, KNEELER, LANTERN, TANK
    }

    /**
     * Filled once in the constructor for the four horizontal facings only; any other facing would
     * make shapeOf return null.
     */
    private final Map<class_2350, class_265> shapes = new EnumMap<>(class_2350.class);
    protected final Effect effect;
    @Nullable
    private final String loreKey;
    /**
     * The number of lines stored under loreKey; zero or less turns lore off, the same as a null
     * key.
     */
    private final int loreLines;
    private final boolean hanging;

    public FurnishingBlock(class_4970.class_2251 properties, class_265 shape, Effect effect,
                           @Nullable String loreKey, int loreLines, boolean hanging) {
        super(properties);
        this.effect = effect;
        this.loreKey = loreKey;
        this.loreLines = loreLines;
        this.hanging = hanging;
        // All four turns are built up front, so shape queries never rotate boxes at run time.
        for (class_2350 d : new class_2350[]{class_2350.field_11043, class_2350.field_11035,
                class_2350.field_11034, class_2350.field_11039}) {
            shapes.put(d, turn(shape, d));
        }
        // The default state faces north, which matches the unturned shape.
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
    }

    /** Turns a north-facing shape to face {@code facing}. */
    protected static class_265 turn(class_265 shape, class_2350 facing) {
        // Starts from an empty shape and unions each turned box into it, so a shape made of
        // several boxes keeps all of them.
        class_265 out = class_259.method_1073();
        for (class_238 b : shape.method_1090()) {
            double x0 = b.field_1323, y0 = b.field_1322, z0 = b.field_1321;
            double x1 = b.field_1320, y1 = b.field_1325, z1 = b.field_1324;
            class_265 box;
            // South is a half turn, so x and z are both mirrored: a box at z 0.5..1.0 moves to z
            // 0.0..0.5.
            if (facing == class_2350.field_11035) {
                box = class_259.method_1081(1 - x1, y0, 1 - z1, 1 - x0, y1, 1 - z0);
            } else if (facing == class_2350.field_11034) {
                // East swaps the axes: the new x comes from the mirrored z, and the new z from x.
                // A box at z 0.5..1.0 becomes x 0.0..0.5, with its back against the west side.
                box = class_259.method_1081(1 - z1, y0, x0, 1 - z0, y1, x1);
            } else if (facing == class_2350.field_11039) {
                // West also swaps the axes: the new x is the z range as it stands, and the new z
                // comes from the mirrored x. A box at z 0.5..1.0 becomes x 0.5..1.0, with its back
                // against the east side.
                box = class_259.method_1081(z0, y0, 1 - x1, z1, y1, 1 - x0);
            } else {
                // North, and any other direction, keeps the box unchanged.
                box = class_259.method_1081(x0, y0, z0, x1, y1, z1);
            }
            out = class_259.method_1084(out, box);
        }
        return out;
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // The opposite of the player's facing turns the front toward the player.
        class_2680 state = method_9564().method_11657(field_11177, context.method_8042().method_10153());
        // Null rejects the placement; only a hanging piece with no support above can hit this.
        return method_9558(state, context.method_8045(), context.method_8037()) ? state : null;
    }

    /** The shape for this state (its facing). */
    protected class_265 shapeOf(class_2680 state) {
        return shapes.get(state.method_11654(field_11177));
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return shapeOf(state);
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        // Standing pieces may stand anywhere.
        if (!hanging) return true;
        class_2338 above = pos.method_10084();
        // A hanging piece needs the block above to be sturdy on its downward face, checked at that
        // block's position.
        return level.method_8320(above).method_26206(level, above, class_2350.field_11033);
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighbour,
                                     class_1936 level, class_2338 pos, class_2338 neighbourPos) {
        // Only updates coming from above are checked, so changes on the other sides never drop a
        // hanging piece.
        if (hanging && direction == class_2350.field_11036 && !method_9558(state, level, pos)) {
            return class_2246.field_10124.method_9564();
        }
        return super.method_9559(state, direction, neighbour, level, pos, neighbourPos);
    }

    /** A piece with lore shows one of its lines; a kneeler takes a moment of prayer. */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                      class_3965 hit) {
        // Without lore, only a kneeler reacts to use; every other piece returns field_5811 at once
        // with no effect.
        if (loreKey == null || loreLines <= 0) {
            if (effect != Effect.KNEELER) return class_1269.field_5811;
            // The server plays the sound and the client spawns the motes, so each side does only
            // its own part.
            if (!level.field_9236) {
                level.method_8396(null, pos, class_3417.field_26980, class_3419.field_15245, 0.6f, 0.6f);
            } else {
                // Six motes at the block centre, each drifting sideways by at most 0.025 and
                // rising at 0.04.
                for (int i = 0; i < 6; i++)
                    level.method_8406(ModParticles.CHOIR_MOTE, pos.method_10263() + 0.5, pos.method_10264() + 0.6,
                            pos.method_10260() + 0.5, (level.field_9229.method_43058() - 0.5) * 0.05, 0.04,
                            (level.field_9229.method_43058() - 0.5) * 0.05);
            }
            // Same result expression as the lore path, depending only on which side is running.
            return class_1269.method_29236(level.field_9236);
        }
        if (!level.field_9236) {
            // Picks a line from 0 to loreLines minus one; with 3 lines the key ends in .0, .1 or
            // .2 after loreKey.
            int line = level.field_9229.method_43048(loreLines);
            level.method_8396(null, pos, class_3417.field_26980, class_3419.field_15245, 0.8f, 0.8f);
            // The message is built only on the server and sent only to the player who used the
            // piece, styled with two formats.
            player.method_43496(class_2561.method_43471(loreKey + "." + line)
                    .method_27695(new class_124[]{class_124.field_1065, class_124.field_1056}));
        }
        // The client gets the same kind of result with nothing sent.
        return class_1269.method_29236(level.field_9236);
    }

    @Override
    public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 r) {
        // x and z are the block centre and y is the floor, so each effect picks its own height.
        double x = pos.method_10263() + 0.5, y = pos.method_10264(), z = pos.method_10260() + 0.5;
        switch (effect) {
            case LATTICE -> {
                // One chance in four per call.
                if (r.method_43048(4) == 0)
                    level.method_8406(ModParticles.CHOIR_MOTE, x + (r.method_43058() - 0.5) * 0.8,
                            y + r.method_43058(), z + (r.method_43058() - 0.5) * 0.8, 0, 0.01, 0);
            }
            case VOTIVE -> {
                // Two motes per call, spread by up to 0.35 in x and by up to 0.15 around z plus
                // 0.1.
                for (int i = 0; i < 2; i++)
                    level.method_8406(new LightMoteOptions(0xFFB25A), x + (r.method_43058() - 0.5) * 0.7,
                            y + 0.5, z + 0.1 + (r.method_43058() - 0.5) * 0.3, 0, 0.01, 0);
            }
            // One particle on every call, kept within 0.1 of the centre.
            case CENSER -> level.method_8406(class_2398.field_11251, x + (r.method_43058() - 0.5) * 0.2,
                    y + 0.2, z + (r.method_43058() - 0.5) * 0.2, 0, 0.02, 0);
            case STAR_CHART -> {
                // One chance in three per call.
                if (r.method_43048(3) == 0)
                    level.method_8406(class_2398.field_11207, x + (r.method_43058() - 0.5) * 0.8,
                            y + 0.7, z + (r.method_43058() - 0.5) * 0.8, 0, 0.005, 0);
            }
            // One mote from the centre at y plus 0.3, with only a tiny sideways drift.
            case LANTERN -> level.method_8406(new LightMoteOptions(0x7FE0D4), x, y + 0.3, z,
                    (r.method_43058() - 0.5) * 0.01, 0.01, (r.method_43058() - 0.5) * 0.01);
            // Spread by up to 0.35 across and through the lower half-block, rising at 0.03.
            case TANK -> level.method_8406(ModParticles.LIFT_MOTE, x + (r.method_43058() - 0.5) * 0.7,
                    y + r.method_43058() * 0.5, z + (r.method_43058() - 0.5) * 0.7, 0, 0.03, 0);
            // NONE and KNEELER spawn nothing here.
            default -> {
            }
        }
    }
}
