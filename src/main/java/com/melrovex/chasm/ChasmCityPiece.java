/*
 * Stores the city's origin and rotation in one structure piece, saves and reloads both with the
 * chunk data, and has ChasmCityLayout place blocks for each chunk inside that chunk's box.
 */
package com.melrovex.chasm;

import com.melrovex.registry.ModStructures;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/** The chasm city as a single structure piece: it keeps the origin and the
 * rotation and hands each chunk's placement to {@link ChasmCityLayout}. */
public class ChasmCityPiece extends class_3443 {
    private final class_2338 origin;
    private final int turn;

    public ChasmCityPiece(class_2338 origin, int turn) {
        // The bounding box comes from the origin alone, so it does not change with turn.
        super(ModStructures.CHASM_CITY_PIECE, 0, ChasmCityLayout.bounds(origin));
        this.origin = origin;
        this.turn = turn;
    }

    public ChasmCityPiece(class_2487 tag) {
        super(ModStructures.CHASM_CITY_PIECE, tag);
        // A tag with no readable origin falls back to the default position constant.
        this.origin = class_2512.method_10691(tag, "origin").orElse(class_2338.field_10980);
        // floorMod keeps turn in 0..359 even for an odd saved value: -90 loads as 270 and 450 as
        // 90.
        this.turn = Math.floorMod(tag.method_10550("turn"), 360);
    }

    public class_2338 origin() { return origin; }

    public int turn() { return turn; }

    @Override
    protected void method_14943(class_6625 context, class_2487 tag) {
        // These keys must match the ones the tag constructor reads.
        tag.method_10566("origin", class_2512.method_10692(origin));
        tag.method_10569("turn", turn);
    }

    @Override
    public void method_14931(class_5281 level, class_5138 structureManager,
                             class_2794 generator, class_5819 random,
                             class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        // Every chunk passes the same origin and turn, and chunkBox limits each call to that
        // chunk's part of the city.
        ChasmCityLayout.place(level, chunkBox, origin, turn);
    }
}
