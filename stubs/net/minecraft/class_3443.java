// Stand-in for Minecraft's class_3443 (not served here): only what Melrovex calls.
package net.minecraft;

/**
 * A structure piece: its type, generation depth and bounding box. Subclasses save their own data and
 * place their blocks chunk by chunk (postProcess, clipped to the chunk's box).
 */
public abstract class class_3443 {
    private final class_3773 type;
    protected int genDepth;
    protected class_3341 boundingBox;

    protected class_3443(class_3773 type, int genDepth, class_3341 boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    /** Loads the common part of a saved piece ({@link #save}). */
    protected class_3443(class_3773 type, class_2487 tag) {
        this(type, tag.method_10550("GD"), box(tag.method_10561("BB")));
    }

    private static class_3341 box(int[] bb) {
        return bb.length == 6 ? new class_3341(bb[0], bb[1], bb[2], bb[3], bb[4], bb[5])
                : new class_3341(0, 0, 0, 0, 0, 0);
    }

    /** addAdditionalSaveData: the subclass's own data. */
    protected abstract void method_14943(class_6625 context, class_2487 tag);

    /** postProcess: places the part of the piece inside the chunk's box. */
    public abstract void method_14931(class_5281 level, class_5138 structureManager, class_2794 generator,
            class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot);

    public class_3773 getType() {
        return type;
    }

    public int getGenDepth() {
        return genDepth;
    }

    /** The piece's box (a copy). */
    public class_3341 getBoundingBox() {
        // This returns a copy, unlike Minecraft, whose piece hands back its own box, so changes
        // here never reach the piece.
        return new class_3341(boundingBox.method_35415(), boundingBox.method_35416(), boundingBox.method_35417(),
                boundingBox.method_35418(), boundingBox.method_35419(), boundingBox.method_35420());
    }

    /** The piece as a tag: type id, depth, box, then the subclass's data. */
    public final class_2487 save(class_6625 context) {
        class_2487 tag = new class_2487();
        class_2960 id = class_7923.field_41146.method_10221(type);
        tag.method_10582("id", String.valueOf(id));
        tag.method_10569("GD", genDepth);
        tag.method_10539("BB", new int[] {boundingBox.method_35415(), boundingBox.method_35416(),
                boundingBox.method_35417(), boundingBox.method_35418(), boundingBox.method_35419(),
                boundingBox.method_35420()});
        method_14943(context, tag);
        return tag;
    }

    /** Loads a piece saved by {@link #save}, through its registered type. */
    public static class_3443 load(class_6625 context, class_2487 tag) {
        class_2960 id = class_2960.method_12829(tag.method_10558("id"));
        class_3773 type = id == null ? null : class_7923.field_41146.method_10223(id);
        if (type == null) {
            throw new IllegalArgumentException("Unknown structure piece type " + tag.method_10558("id"));
        }
        return type.load(context, tag);
    }
}
