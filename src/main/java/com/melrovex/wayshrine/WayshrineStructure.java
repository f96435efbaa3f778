/*
 * Decides where a wayshrine may start at the centre block of a candidate chunk. It finds the
 * ground height there and rejects the spot if it is too near the world bottom, too uneven at the
 * pad's rim, or holds fluid at the footing. Otherwise it yields one WayshrinePiece that carries
 * the configured variant and a seed drawn from the context's random. The variant is read by the
 * codec next to the common structure settings. Variant gives each shape the name used to save it.
 */
package com.melrovex.wayshrine;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.melrovex.registry.ModStructures;

import java.util.Optional;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_3542;
import net.minecraft.class_4966;
import net.minecraft.class_7151;

/**
 * A wayshrine: one small piece at a chunk's centre, on flat and dry ground, in
 * the shape given by its variant.
 */
public class WayshrineStructure extends class_3195 {

    public static final MapCodec<WayshrineStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            method_42697(instance),
            Variant.CODEC.fieldOf("variant").forGetter(structure -> structure.variant)
    ).apply(instance, WayshrineStructure::new));

    private final Variant variant;

    public WayshrineStructure(class_3195.class_7302 settings, Variant variant) {
        super(settings);
        this.variant = variant;
    }

    @Override
    protected Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
        class_1923 chunk = context.comp_568();
        int x = chunk.method_33940();
        int z = chunk.method_33942();

        class_2794 generator = context.comp_562();
        // The WORLD_SURFACE_WG heightmap gives the first free y above the surface, so subtracting
        // one gives the top ground block.
        int y = generator.method_18028(x, z, class_2902.class_2903.field_13194,
                context.comp_569(), context.comp_564()) - 1;
        // With a minimum build height of -64, the ground must be above -48.
        if (y <= context.comp_569().method_31607() + 16) {
            return Optional.empty();
        }

        // Flat enough for the whole pad: the eight rim points must lie within two
        // blocks of the centre's height.
        int r = WayshrineLayout.RADIUS;
        // Only these eight points are sampled. With the centre at y 70, a rim point at 72 passes
        // and one at 73 rejects the spot.
        for (int[] d : new int[][]{{r, r}, {-r, r}, {r, -r}, {-r, -r}, {r, 0}, {-r, 0}, {0, r}, {0, -r}}) {
            int h = generator.method_18028(x + d[0], z + d[1], class_2902.class_2903.field_13194,
                    context.comp_569(), context.comp_564()) - 1;
            if (Math.abs(h - y) > 2) {
                return Optional.empty();
            }
        }

        // The footing and the block above it must hold no fluid.
        class_4966 column = generator.method_26261(x, z, context.comp_569(), context.comp_564());
        // Both the footing at y and the block above it are read from the generator's base column,
        // before any features are added.
        if (!column.method_32892(y).method_26227().method_15769() || !column.method_32892(y + 1).method_26227().method_15769()) {
            return Optional.empty();
        }

        // The seed is drawn once here and saved with the piece, so the rotation stays fixed across
        // chunks and reloads.
        long seed = context.comp_566().method_43055();
        return Optional.of(new class_3195.class_7150(new class_2338(x, y, z),
                builder -> builder.method_35462(new WayshrinePiece(variant, seed, x, y, z))));
    }

    @Override
    public class_7151<?> method_41618() {
        return ModStructures.WAYSHRINE;
    }

    public enum Variant implements class_3542 {
        ARCH("arch"),
        STELAE("stelae"),
        GROTTO("grotto");

        /**
         * Each variant is encoded by the name that method_15434 returns.
         */
        public static final Codec<Variant> CODEC = class_3542.method_28140(Variant::values);

        private final String name;

        Variant(String name) {
            this.name = name;
        }

        @Override
        public String method_15434() {
            return name;
        }

        static Variant byName(String name) {
            for (Variant v : values()) {
                if (v.name.equals(name)) {
                    return v;
                }
            }
            // An unknown name yields ARCH rather than null, so a tag with a bad variant still
            // loads.
            return ARCH;
        }
    }
}
