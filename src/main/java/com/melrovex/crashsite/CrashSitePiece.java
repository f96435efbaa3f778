/*
 * Stores one crash site's variant, seed and anchor (cx, gy, cz), writes them to a tag and reads
 * them back under the same keys, and builds a fresh CrashSiteLayout from them each time a chunk is
 * painted. The box given to the superclass comes from CrashSiteLayout.bounds with those same
 * values, so the stored bounds and the painted layout share one anchor. The tag constructor and
 * the save method must keep their keys in step.
 */
package com.melrovex.crashsite;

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
 * The single piece of a crash site; the layout is planned again from the saved variant, seed and
 * anchor in each chunk that paints it.
 */
public class CrashSitePiece extends class_3443 {
    private final CrashSiteStructure.Variant variant;
    private final long seed;
    private final int cx, gy, cz;

    public CrashSitePiece(CrashSiteStructure.Variant variant, long seed, int cx, int gy, int cz) {
        // Bounds are taken from the same variant and anchor that method_14931 later hands to the
        // layout, so the two cannot disagree.
        super(ModStructures.CRASH_SITE_PIECE, 0, CrashSiteLayout.bounds(variant, cx, gy, cz));
        this.variant = variant;
        this.seed = seed;
        this.cx = cx;
        this.gy = gy;
        this.cz = cz;
    }

    public CrashSitePiece(class_2487 tag) {
        super(ModStructures.CRASH_SITE_PIECE, tag);
        // A missing or unknown name falls through byName to LANDER rather than failing.
        this.variant = CrashSiteStructure.Variant.byName(tag.method_10558("variant"));
        this.seed = tag.method_10537("seed");
        this.cx = tag.method_10550("cx");
        this.gy = tag.method_10550("gy");
        this.cz = tag.method_10550("cz");
    }

    @Override
    protected void method_14943(class_6625 context, class_2487 tag) {
        tag.method_10582("variant", variant.method_15434());
        tag.method_10544("seed", seed);
        tag.method_10569("cx", cx);
        tag.method_10569("gy", gy);
        tag.method_10569("cz", cz);
    }

    @Override
    public void method_14931(class_5281 level, class_5138 structureManager, class_2794 generator,
                             class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        // The chunk box is passed down so this call writes only into the chunk being painted.
        new CrashSiteLayout(variant, seed, cx, gy, cz).place(level, chunkBox, random);
    }
}
