/*
 * Wraps the whole foundry as one structure piece, whose bounding box comes from
 * FoundryLayout.bounds for its origin and rotation. It writes origin, rotation and land into the
 * piece tag and restores them from it on reload. For each chunk it generates into, it passes that
 * chunk's box and the three values to FoundryLayout.place.
 */
package com.melrovex.foundry;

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
 * The Sun Foundry as a single structure piece: it keeps the origin, the
 * rotation and the land, and hands each chunk's placement to {@link FoundryLayout}.
 */
public class FoundryPiece extends class_3443 {
    private final class_2338 origin;
    private final class_2470 rotation;
    private final FoundryLayout.Land land;

    public FoundryPiece(class_2338 origin, class_2470 rotation, FoundryLayout.Land land) {
        // Chain depth 0 marks it as the first piece; FoundryStructure adds no other.
        super(ModStructures.FOUNDRY_PIECE, 0, FoundryLayout.bounds(origin, rotation));
        this.origin = origin;
        this.rotation = rotation;
        this.land = land;
    }

    public FoundryPiece(class_2487 tag) {
        super(ModStructures.FOUNDRY_PIECE, tag);
        // A tag without an origin falls back to the world origin instead of failing.
        this.origin = class_2512.method_10691(tag, "origin").orElse(class_2338.field_10980);
        // Rotation and land are stored as ordinals, and floorMod wraps any out-of-range value: a
        // stored 5 with four rotations gives index 1. Reordering either enum changes what existing
        // saves load as.
        this.rotation = class_2470.values()[Math.floorMod(tag.method_10550("rotation"), class_2470.values().length)];
        FoundryLayout.Land[] lands = FoundryLayout.Land.values();
        this.land = lands[Math.floorMod(tag.method_10550("land"), lands.length)];
    }

    public class_2338 origin() { return origin; }

    public class_2470 rotation() { return rotation; }

    public FoundryLayout.Land land() { return land; }

    @Override
    protected void method_14943(class_6625 context, class_2487 tag) {
        tag.method_10566("origin", class_2512.method_10692(origin));
        tag.method_10569("rotation", rotation.ordinal());
        tag.method_10569("land", land.ordinal());
    }

    @Override
    public void method_14931(class_5281 level, class_5138 structureManager, class_2794 generator,
                             class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        FoundryLayout.place(level, chunkBox, origin, rotation, land);
    }
}
