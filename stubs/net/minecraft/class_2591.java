// Stand-in for Minecraft's class_2591 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/** A kind of block entity: how to make one, and for which blocks. */
public final class class_2591<T extends class_2586> {
    private final class_5559<? extends T> factory;
    private final Set<class_2248> validBlocks;

    private class_2591(class_5559<? extends T> factory, Set<class_2248> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    @Nullable
    public T method_11032(class_2338 pos, class_2680 state) {
        return factory.create(pos, state);
    }

    public boolean method_20526(class_2680 state) {
        return validBlocks.contains(state.method_26204());
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public T method_24182(class_1922 level, class_2338 pos) {
        class_2586 blockEntity = level.method_8321(pos);
        return blockEntity != null && blockEntity.method_11017() == this ? (T) blockEntity : null;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41181.method_10221(this);
        return "BlockEntityType{" + id + "}";
    }

    /** Makes a block entity at a position for a state. */
    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }

    /** Builds a block entity type. */
    public static final class class_2592<T extends class_2586> {
        private final class_5559<? extends T> factory;
        private final Set<class_2248> validBlocks;

        private class_2592(class_5559<? extends T> factory, Set<class_2248> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends class_2586> class_2592<T> method_20528(class_5559<? extends T> factory,
                class_2248... blocks) {
            return new class_2592<>(factory, Set.of(blocks));
        }

        /** Builds the type; the data-fixer type (always null from the mod; DataFixerUpper's Type is not served) is
         * unused. */
        public class_2591<T> method_11034(@Nullable Object dataType) {
            return new class_2591<>(factory, validBlocks);
        }
    }
}
