/*
 * Finds and describes a rectangular interior of empty blocks framed by FoldStoneBlock and standing
 * in a vertical plane along the X or Z axis. find() starts from an empty block and drops to the
 * floor. It then walks left to the inner corner, measures the width along right() and the height
 * upward, and checks the frame on all four sides, with each walk bounded by foldGateMaxSize. The
 * resulting record's contains() and inside() test or list interior positions relative to that
 * corner.
 */
package com.melrovex.lift;

import com.melrovex.MelrovexConfig;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2350;

/** A complete fold gate: the bottom-left interior block, the axis the gate lies along, and the
 *  size of its empty interior inside a frame of fold stone. */
public record FoldGateShape(class_2338 corner, class_2350.class_2351 axis, int width, int height) {

    public static final int MIN_WIDTH = 2, MIN_HEIGHT = 3;

    /**
     * Width runs east for an X-axis gate and south for a Z-axis gate; find() uses the same rule.
     */
    public class_2350 right() {
        return axis == class_2350.class_2351.field_11048 ? class_2350.field_11034 : class_2350.field_11035;
    }

    public boolean contains(class_2338 p) {
        // along is the offset in the width direction, and across must be zero, so only the gate's
        // own plane counts. For an X gate with corner (0,64,5), width 2 and height 3, (1,66,5) is
        // inside, but (2,64,5) and (1,64,6) are not.
        int along = axis == class_2350.class_2351.field_11048 ? p.method_10263() - corner.method_10263() : p.method_10260() - corner.method_10260();
        int across = axis == class_2350.class_2351.field_11048 ? p.method_10260() - corner.method_10260() : p.method_10263() - corner.method_10263();
        int up = p.method_10264() - corner.method_10264();
        return across == 0 && along >= 0 && along < width && up >= 0 && up < height;
    }

    public Iterable<class_2338> inside() {
        // Box from the corner to the top far corner, covering width times height positions.
        return class_2338.method_10097(corner, corner.method_10079(right(), width - 1).method_10086(height - 1));
    }

    /** Finds a gate around the empty block {@code start}, trying the X axis first, then Z. */
    public static FoldGateShape find(class_1922 level, class_2338 start) {
        FoldGateShape s = find(level, start, class_2350.class_2351.field_11048);
        return s != null ? s : find(level, start, class_2350.class_2351.field_11051);
    }

    public static FoldGateShape find(class_1922 level, class_2338 start, class_2350.class_2351 axis) {
        int max = MelrovexConfig.get().foldGateMaxSize;
        class_2350 right = axis == class_2350.class_2351.field_11048 ? class_2350.field_11034 : class_2350.field_11035;
        class_2350 left = right.method_10153();
        if (!empty(level, start)) return null;

        // Drop to the bottom of the interior, then walk to its left edge.
        class_2338 p = start;
        int n = 0;
        // Steps down at most max times. The block under the lowest empty one must be frame, so an
        // interior that never reaches a floor within that limit is rejected.
        while (n < max && empty(level, p.method_10074())) { p = p.method_10074(); n++; }
        if (!frame(level, p.method_10074())) return null;

        n = 0;
        // Walks left only while the next block is empty and still has frame beneath it, so the
        // walk follows the floor.
        while (n < max && empty(level, p.method_10093(left)) && frame(level, p.method_10093(left).method_10074())) {
            p = p.method_10093(left);
            n++;
        }
        // The block past the left edge must be frame, which forms the left pillar.
        if (!frame(level, p.method_10093(left))) return null;

        class_2338 corner = p;
        int width = 0;
        // Can count up to max + 1, so an interior wider than max is caught and rejected by the
        // check below.
        while (width <= max && empty(level, corner.method_10079(right, width))
                && frame(level, corner.method_10079(right, width).method_10074())) width++;
        // Also requires a frame block just past the last interior column, the right pillar.
        if (width < MIN_WIDTH || width > max || !frame(level, corner.method_10079(right, width))) return null;

        // Count empty rows that are framed on both sides.
        int height = 0;
        // Each row needs every column empty plus frame at both ends. Like the width, the height
        // can count one past max so that overflow is detected.
        while (height <= max) {
            boolean row = true;
            for (int i = 0; i < width; i++) {
                if (!empty(level, corner.method_10079(right, i).method_10086(height))) { row = false; break; }
            }
            if (row && frame(level, corner.method_10093(left).method_10086(height))
                    && frame(level, corner.method_10079(right, width).method_10086(height))) height++;
            else break;
        }
        if (height < MIN_HEIGHT || height > max) return null;
        // The row above the interior must be frame across its full width, forming the top.
        for (int i = 0; i < width; i++) {
            if (!frame(level, corner.method_10079(right, i).method_10086(height))) return null;
        }
        return new FoldGateShape(corner.method_10062(), axis, width, height);
    }

    private static boolean empty(class_1922 level, class_2338 p) {
        return level.method_8320(p).method_26215();
    }

    static boolean frame(class_1922 level, class_2338 p) {
        return level.method_8320(p).method_26204() instanceof FoldStoneBlock;
    }
}
