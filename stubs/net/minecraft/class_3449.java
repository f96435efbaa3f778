// Stand-in for Minecraft's class_3449 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** A generated structure: the structure, the chunk it started in and its pieces. */
public final class class_3449 {
    /** INVALID_START: no structure. */
    public static final class_3449 field_16713 = new class_3449(null, null, List.of());

    @Nullable
    private final class_3195 structure;
    @Nullable
    private final class_1923 chunkPos;
    private final List<class_3443> pieces;

    public class_3449(@Nullable class_3195 structure, @Nullable class_1923 chunkPos, List<class_3443> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = List.copyOf(pieces);
    }

    /** isValid: whether it has pieces. */
    public boolean method_16657() {
        return !pieces.isEmpty();
    }

    /** getStructure */
    public class_3195 method_16656() {
        return structure;
    }

    /** getPieces */
    public List<class_3443> method_14963() {
        return pieces;
    }

    @Nullable
    public class_1923 getChunkPos() {
        return chunkPos;
    }

    /** getBoundingBox: the box around every piece (a new box). */
    public class_3341 method_14969() {
        if (pieces.isEmpty()) {
            // A start with no pieces gives a zero box here; Minecraft throws instead.
            return new class_3341(0, 0, 0, 0, 0, 0);
        }
        class_3341 box = pieces.get(0).getBoundingBox();
        for (class_3443 piece : pieces) {
            box.method_35413(piece.getBoundingBox());
        }
        return box;
    }

    /** Whether a piece's box holds the position. */
    public boolean hasPieceAt(class_2338 pos) {
        for (class_3443 piece : pieces) {
            if (piece.getBoundingBox().method_14662(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * placeInChunk: each piece that meets the box places its part inside it (the whole structure at once
     * when the box is {@link #method_14969()}).
     */
    public void placeInChunk(class_5281 level, class_5138 structureManager, class_2794 generator,
            class_5819 random, class_3341 chunkBox, class_1923 chunkPos) {
        if (pieces.isEmpty()) {
            return;
        }
        class_3341 whole = method_14969();
        // The pivot is the whole box's min corner here; Minecraft takes the first piece's centre x
        // and z at its lowest y.
        class_2338 pivot = new class_2338(whole.method_35415(), whole.method_35416(), whole.method_35417());
        for (class_3443 piece : pieces) {
            if (piece.getBoundingBox().method_14657(chunkBox)) {
                piece.method_14931(level, structureManager, generator, random, chunkBox, chunkPos, pivot);
            }
        }
    }

    @Override
    public String toString() {
        return structure == null ? "StructureStart[invalid]"
                : "StructureStart[" + structure + " at " + chunkPos + ", " + pieces.size() + " pieces]";
    }
}
