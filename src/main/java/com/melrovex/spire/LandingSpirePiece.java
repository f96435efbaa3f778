/*
 * Places a Landing Spire footprint as a single structure piece. The piece keeps the origin and
 * rotation, saves both to NBT and restores them. For each chunk being generated, it asks
 * LandingSpireLayout to place blocks clipped to that chunk's box. Its bounding box is the layout's
 * bounds with the bottom moved to the origin's height.
 */
package com.melrovex.spire;

import com.melrovex.registry.ModStructures;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/**
 * The fill for a Landing Spire footprint.
 */
public class LandingSpirePiece extends class_3443 {
    private final class_2338 origin;
    private final class_2470 rotation;

    public LandingSpirePiece(class_2338 origin, class_2470 rotation) {
        super(ModStructures.LANDING_SPIRE_PIECE, 0,
                terrain(LandingSpireLayout.bounds(origin, rotation), origin.method_10264()));
        this.origin = origin;
        this.rotation = rotation;
    }

    public LandingSpirePiece(class_2487 tag) {
        super(ModStructures.LANDING_SPIRE_PIECE, tag);
        // A tag without "origin" loads as the zero position.
        origin = class_2512.method_10691(tag, "origin").orElse(class_2338.field_10980);
        // floorMod keeps any stored number in range: with four rotations, -1 maps to index 3 and 5
        // to index 1.
        rotation = class_2470.values()[Math.floorMod(tag.method_10550("rotation"), class_2470.values().length)];
    }

    public class_2338 origin() {
        return origin;
    }

    public class_2470 rotation() {
        return rotation;
    }

    static class_3341 terrain(class_3341 box, int base) {
        // The box keeps X and Z but its Y runs from base up: layout bounds 60..140 with base 64
        // become 64..140, and if the top is below base the box is just base.
        return new class_3341(box.method_35415(), base, box.method_35417(), box.method_35418(), Math.max(base, box.method_35419()), box.method_35420());
    }

    @Override
    protected void method_14943(class_6625 context, class_2487 tag) {
        tag.method_10566("origin", class_2512.method_10692(origin));
        // Saved as the ordinal, matching the index lookup in the tag constructor.
        tag.method_10569("rotation", rotation.ordinal());
    }

    @Override
    public void method_14931(class_5281 level, class_5138 structureManager, class_2794 generator,
                             class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        // The chunk box limits placement to the current chunk; the pivot and random are not used.
        LandingSpireLayout.place(level, chunkBox, origin, rotation);
    }
}
