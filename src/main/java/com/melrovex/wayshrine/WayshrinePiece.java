/*
 * Stores a wayshrine's variant, seed and ground centre as a structure piece, and writes them to a
 * tag and reads them back under the keys variant, seed, cx, gy and cz. Each time the piece is
 * placed into a chunk, it rebuilds a WayshrineLayout from those five values and lets the layout
 * place only the blocks inside that chunk's box. The rotation comes from the saved seed, so every
 * chunk rebuilds the same plan. The keeper pilgrim is spawned here, not in the layout.
 */
package com.melrovex.wayshrine;

import com.melrovex.pilgrim.WaywardPilgrim;
import com.melrovex.registry.ModStructures;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/**
 * The single piece of a wayshrine; the layout is rebuilt from the saved variant,
 * seed and centre.
 */
public class WayshrinePiece extends class_3443 {
    private final WayshrineStructure.Variant variant;
    private final long seed;
    private final int centreX;
    private final int groundY;
    private final int centreZ;

    public WayshrinePiece(WayshrineStructure.Variant variant, long seed, int centreX, int groundY, int centreZ) {
        // The piece box is the layout bounds with its floor raised to groundY + 1. For groundY 64,
        // the bounds run from y 59 to 75 and the box from y 65 to 75.
        super(ModStructures.WAYSHRINE_PIECE, 0,
                terrain(WayshrineLayout.bounds(centreX, groundY, centreZ), groundY + 1));
        this.variant = variant;
        this.seed = seed;
        this.centreX = centreX;
        this.groundY = groundY;
        this.centreZ = centreZ;
    }

    public WayshrinePiece(class_2487 tag) {
        super(ModStructures.WAYSHRINE_PIECE, tag);
        // These keys match the ones written in method_14943. The seed is read back as a long, so
        // the same rotation is chosen again.
        this.variant = WayshrineStructure.Variant.byName(tag.method_10558("variant"));
        this.seed = tag.method_10537("seed");
        this.centreX = tag.method_10550("cx");
        this.groundY = tag.method_10550("gy");
        this.centreZ = tag.method_10550("cz");
    }

    /** The box with its floor raised to {@code base}. */
    static class_3341 terrain(class_3341 box, int base) {
        // The top keeps the larger of base and the old top, so the box stays at least one block
        // tall even if base is above the old top.
        return new class_3341(box.method_35415(), base, box.method_35417(), box.method_35418(),
                Math.max(base, box.method_35419()), box.method_35420());
    }

    protected void method_14943(class_6625 context, class_2487 tag) {
        tag.method_10582("variant", variant.method_15434());
        tag.method_10544("seed", seed);
        tag.method_10569("cx", centreX);
        tag.method_10569("gy", groundY);
        tag.method_10569("cz", centreZ);
    }

    @Override
    public void method_14931(class_5281 level, class_5138 structureManager, class_2794 generator,
                            class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        // A new layout is built on every chunk call and is not kept between calls.
        WayshrineLayout layout = new WayshrineLayout(variant, seed, centreX, groundY, centreZ);
        layout.place(level, chunkBox, random);

        // Only the chunk holding the keeper's spot spawns the keeper.
        class_2338 keeper = layout.keeperSpot();
        // This check lets only the chunk call whose box holds the keeper's spot spawn the keeper,
        // not every chunk the piece touches.
        if (chunkBox.method_14662(keeper)) {
            WaywardPilgrim.spawnKeeper(level, keeper, layout.centre());
        }
    }
}
