// Stand-in for Minecraft's class_5138 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * A level's structures: the starts placed in it (see {@link #place}), looked up by position.
 */
public class class_5138 {
    private final List<class_3449> starts = new ArrayList<>();
    @Nullable
    private final class_1936 level;

    public class_5138() {
        this(null);
    }

    /** The structure manager of a level. */
    public class_5138(@Nullable class_1936 level) {
        this.level = level;
    }

    @Nullable
    public class_1936 getLevel() {
        return level;
    }

    /** Records a start as present in the level. */
    public synchronized void addStart(class_3449 start) {
        if (start.method_16657()) {
            starts.add(start);
        }
    }

    public synchronized List<class_3449> starts() {
        return List.copyOf(starts);
    }

    /**
     * Places every piece of the start into the level in one go (the chunk box being the structure's box
     * over the level's whole height)
     * and records it.
     */
    public void place(class_5281 level, class_3449 start, class_2794 generator, class_5819 random) {
        if (!start.method_16657()) {
            return;
        }
        class_3341 box = start.method_14969();
        class_1923 chunk = start.getChunkPos() != null ? start.getChunkPos()
                : new class_1923(box.method_35415() >> 4, box.method_35417() >> 4);
        // As a generated chunk's box, it spans the level's whole height: pieces place below their box too.
        class_3341 column = level instanceof class_1937 world
                ? new class_3341(box.method_35415(), world.method_31607(), box.method_35417(), box.method_35418(),
                        world.method_31600() - 1, box.method_35420())
                : box;
        start.placeInChunk(level, this, generator, random, column, chunk);
        addStart(start);
        if (level instanceof class_1937 world && start.method_16656() != null) {
            // The start chunk keeps the start, as generated chunks do.
            world.method_8497(chunk.field_9181, chunk.field_9180).method_12184(start.method_16656(), start);
        }
    }

    /** getStructureWithPieceAt: the first start the predicate accepts with a piece holding the position. */
    public class_3449 method_41413(class_2338 pos, Predicate<class_6880<class_3195>> predicate) {
        // Checks every recorded start in order; Minecraft checks only the starts that the
        // position's chunk references.
        for (class_3449 start : starts()) {
            if (predicate.test(class_6880.method_40223(start.method_16656())) && start.hasPieceAt(pos)) {
                return start;
            }
        }
        return class_3449.field_16713;
    }
}
