// Stand-in for Minecraft's class_2586 (not served here): only what Melrovex calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Data kept at a block position beside the block state: its type, level, position and state, saved
 * to and loaded from NBT through {@link #method_11007} / {@link #method_11014}.
 */
public abstract class class_2586 {
    private final class_2591<?> field_11864;
    @Nullable
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    protected boolean field_11865;
    private class_2680 field_11866;
    private boolean changed;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.field_11864 = type;
        this.field_11867 = pos.method_10062();
        this.field_11866 = state;
    }

    public class_2591<?> method_11017() {
        return field_11864;
    }

    @Nullable
    public class_1937 method_10997() {
        return field_11863;
    }

    public void method_31662(class_1937 level) {
        this.field_11863 = level;
    }

    public boolean method_11002() {
        return field_11863 != null;
    }

    public class_2338 method_11016() {
        return field_11867;
    }

    public class_2680 method_11010() {
        return field_11866;
    }

    public void method_31664(class_2680 state) {
        this.field_11866 = state;
    }

    /** Marks the block entity changed (its chunk must be saved). */
    public void method_5431() {
        changed = true;
        // Only flags the chunk for saving; Minecraft's setChanged also updates comparators reading
        // this block.
        if (field_11863 != null) field_11863.method_8500(field_11867).method_12008(true);
    }

    /** Whether it changed since this was last cleared (the stand-in's save point). */
    public boolean changedSinceSave() {
        return changed;
    }

    public void clearChanged() {
        changed = false;
    }

    public boolean method_11015() {
        return field_11865;
    }

    public void method_11012() {
        this.field_11865 = true;
    }

    public void method_10996() {
        this.field_11865 = false;
    }

    public boolean method_11004(int id, int param) {
        return false;
    }

    // ----- NBT -----

    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
    }

    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
    }

    /** Loads the block entity's own data from a tag. */
    public final void method_58690(class_2487 tag, class_7225.class_7874 registries) {
        method_11014(tag, registries);
    }

    /** The block entity's own data, without id or position. */
    public final class_2487 method_38244(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        method_11007(tag, registries);
        return tag;
    }

    /** The data with the type id and position, as a chunk saves it. */
    public final class_2487 method_38242(class_7225.class_7874 registries) {
        class_2487 tag = method_38244(registries);
        class_2960 id = class_7923.field_41181.method_10221(field_11864);
        // An unregistered type is saved without an id; Minecraft throws instead.
        if (id != null) tag.method_10582("id", id.toString());
        tag.method_10569("x", field_11867.method_10263());
        tag.method_10569("y", field_11867.method_10264());
        tag.method_10569("z", field_11867.method_10260());
        return tag;
    }

    /** Makes a block entity from a saved tag (its id names the type), or null if the id is unknown. */
    @Nullable
    public static class_2586 method_11005(class_2338 pos, class_2680 state, class_2487 tag,
            class_7225.class_7874 registries) {
        class_2960 id = class_2960.method_12829(tag.method_10558("id"));
        if (id == null) return null;
        class_2591<?> type = class_7923.field_41181.method_10223(id);
        if (type == null) return null;
        class_2586 made = type.method_11032(pos, state);
        // An exception while loading propagates here; Minecraft's loader catches it, logs it and
        // returns null.
        if (made != null) made.method_58690(tag, registries);
        return made;
    }

    /** What a client gets when the chunk is sent: nothing beyond the state by default. */
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return new class_2487();
    }

    /** The packet that updates clients, if the block entity sends one. */
    @Nullable
    public class_2596<class_2602> method_38235() {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + field_11867;
    }
}
