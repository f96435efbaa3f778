/*
 * Builds a structure piece for one pylon from five values: seed, centre X, ground Y, centre Z and
 * colour. It writes these five values to the saved tag and reads them back under the same keys.
 * Each time a chunk is generated, it rebuilds the whole PylonLayout from them and places only the
 * part that falls inside that chunk's box.
 */
package com.melrovex.pylon;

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

public class PylonPiece extends class_3443 {
    private final long seed;
    private final int cx, gy, cz, colour;

    public PylonPiece(long seed, int cx, int gy, int cz, int colour) {
        // The piece box is the layout bounds with the floor lifted to gy, so the fill below ground
        // (down to gy - 12) lies outside it.
        super(ModStructures.SIPHON_PYLON_PIECE, 0, terrain(PylonLayout.bounds(cx, gy, cz), gy));
        this.seed = seed;
        this.cx = cx;
        this.gy = gy;
        this.cz = cz;
        this.colour = colour;
    }

    public PylonPiece(class_2487 tag) {
        super(ModStructures.SIPHON_PYLON_PIECE, tag);
        // Keys must match those written in method_14943, or reloaded pieces rebuild a different
        // pylon.
        this.seed = tag.method_10537("seed");
        this.cx = tag.method_10550("cx");
        this.gy = tag.method_10550("gy");
        this.cz = tag.method_10550("cz");
        this.colour = tag.method_10550("colour");
    }

    /** The given box with its floor raised to {@code base}, keeping the top at least at {@code base}. */
    static class_3341 terrain(class_3341 box, int base) {
        // For example, with gy = 64 the bounds Y range 52..126 becomes 64..126; the max keeps the
        // box valid if the top were below base.
        return new class_3341(box.method_35415(), base, box.method_35417(),
                box.method_35418(), Math.max(base, box.method_35419()), box.method_35420());
    }

    @Override
    protected void method_14943(class_6625 context, class_2487 tag) {
        tag.method_10544("seed", seed);
        tag.method_10569("cx", cx);
        tag.method_10569("gy", gy);
        tag.method_10569("cz", cz);
        tag.method_10569("colour", colour);
    }

    @Override
    public void method_14931(class_5281 level, class_5138 structureManager, class_2794 generator,
                             class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        // The layout is rebuilt for every chunk; because it is seeded from the stored seed, every
        // chunk gets the same block map.
        PylonLayout layout = new PylonLayout(seed, cx, gy, cz, colour);
        layout.place(level, chunkBox, random);
    }
}
