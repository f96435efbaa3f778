package com.melrovex.crashsite;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.melrovex.MelrovexConfig;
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
 * A crash site: a lander come down at a chunk's centre, its crater and wreck shaped by the
 * variant. It keeps out of the starting area and only comes down on dry ground that is not too
 * broken.
 */
public class CrashSiteStructure extends class_3195 {

    /**
     * The shared structure settings plus a "variant" field, written by the variant's name, so one
     * structure entry serves one variant.
     */
    public static final MapCodec<CrashSiteStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            method_42697(instance),
            Variant.CODEC.fieldOf("variant").forGetter(structure -> structure.variant)
    ).apply(instance, CrashSiteStructure::new));

    private final Variant variant;

    public CrashSiteStructure(class_3195.class_7302 settings, Variant variant) {
        super(settings);
        this.variant = variant;
    }

    @Override
    protected Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
        class_1923 chunk = context.comp_568();
        int x = chunk.method_33940();
        int z = chunk.method_33942();

        // Hard floor from the origin.
        long minDistance = MelrovexConfig.get().crashSiteMinDistanceFromOrigin;
        // Squares are taken in long because x * x overflows int once x passes about 46341. A
        // minimum distance of 0 rejects nothing.
        if ((long) x * x + (long) z * z < minDistance * minDistance) {
            return Optional.empty();
        }

        // The site's ground level is the top solid block; the crater needs depth below it.
        class_2794 generator = context.comp_562();
        int y = generator.method_18028(x, z, class_2902.class_2903.field_13194,
                context.comp_569(), context.comp_564()) - 1;
        // The crater floor must sit more than 16 blocks above the level's lowest block. With a
        // minimum of -64 and a depth of 5, y must be at least -42.
        if (y - variant.craterDepth <= context.comp_569().method_31607() + 16) {
            return Optional.empty();
        }

        // Ground across the crater must not fall away too far from the centre.
        int r = variant.craterRadius;
        // Only four points on the axes at the crater radius are sampled, and diagonals are not
        // checked.
        for (int[] d : new int[][]{{r, 0}, {-r, 0}, {0, r}, {0, -r}}) {
            int h = generator.method_18028(x + d[0], z + d[1], class_2902.class_2903.field_13194,
                    context.comp_569(), context.comp_564()) - 1;
            // Math.abs rejects ground that rises above the centre as well as ground that falls
            // away. For LANDER, depth 5, up to 7 blocks either way is allowed.
            if (Math.abs(h - y) > variant.craterDepth + 2) {
                return Optional.empty();
            }
        }

        // Never on a fluid.
        class_4966 column = generator.method_26261(x, z, context.comp_569(), context.comp_564());
        // Both the top block and the block above it must hold no fluid.
        if (!column.method_32892(y).method_26227().method_15769()
                || !column.method_32892(y + 1).method_26227().method_15769()) {
            return Optional.empty();
        }

        // One long drawn here fixes the whole layout. The piece stores it so every later rebuild
        // gives the same wreck.
        long seed = context.comp_566().method_43055();
        return Optional.of(new class_3195.class_7150(new class_2338(x, y, z),
                builder -> builder.method_35462(new CrashSitePiece(variant, seed, x, y, z))));
    }

    @Override
    public class_7151<?> method_41618() {
        return ModStructures.CRASH_SITE;
    }

    /** The shape of a crash: crater, hull, how it broke up, and what lies around. */
    public enum Variant implements class_3542 {
        /** A small lander broken in two. */
        SMALL("small", 7, 3, 9, 5, 5, 0, 3, 3, 1, 0.25, 0.15),
        /** A lander that skidded in, broken in three, with a furrow behind it ending in a cache. */
        TRAIL("trail", 9, 4, 13, 7, 6, 28, 5, 4, 2, 0.3, 0.2),
        /** A full lander, burst into five sections around a deep crater. */
        LANDER("lander", 12, 5, 17, 9, 8, 0, 7, 6, 2, 0.2, 0.2);

        /**
         * Encodes each variant by its name: "small", "trail" or "lander".
         */
        public static final Codec<Variant> CODEC = class_3542.method_28140(Variant::values);

        private final String name;
        /** Scar radius and depth of the crater. */
        public final int craterRadius, craterDepth;
        /** Hull length along the wreck axis, width across it, height. */
        public final int length, width, height;
        /** Length of the furrow behind the wreck; 0 for none. */
        public final int trailLength;
        /** Crystals grown on the hull and scattered on the crater floor. */
        public final int hullCrystals, floorCrystals;
        /** Caches at the site; a second one lies on the floor when there is no trail. */
        public final int caches;
        /** Chance a hull block is cracked, and a seam flickers. */
        public final double crackedChance, flickerChance;

        /**
         * Arguments run in field order. TRAIL reads: radius 9, depth 4, hull 13 by 7 by 6, trail
         * 28, crystals 5 and 4, 2 caches, chances 0.3 and 0.2.
         */
        Variant(String name, int craterRadius, int craterDepth, int length, int width, int height, int trailLength,
                int hullCrystals, int floorCrystals, int caches, double crackedChance, double flickerChance) {
            this.name = name;
            this.craterRadius = craterRadius;
            this.craterDepth = craterDepth;
            this.length = length;
            this.width = width;
            this.height = height;
            this.trailLength = trailLength;
            this.hullCrystals = hullCrystals;
            this.floorCrystals = floorCrystals;
            this.caches = caches;
            this.crackedChance = crackedChance;
            this.flickerChance = flickerChance;
        }

        @Override
        public String method_15434() {
            return name;
        }

        /**
         * Unknown or null names fall back to LANDER rather than failing the load.
         */
        static Variant byName(String name) {
            for (Variant v : values()) {
                if (v.name.equals(name)) {
                    return v;
                }
            }
            return LANDER;
        }
    }
}
