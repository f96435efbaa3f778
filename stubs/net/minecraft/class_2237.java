// Stand-in for Minecraft's class_2237 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import org.jetbrains.annotations.Nullable;

/** A block with a block entity. Drawn by its block-entity renderer unless it says otherwise. */
public abstract class class_2237 extends class_2248 implements class_2343 {
    protected class_2237(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected abstract MapCodec<? extends class_2237> method_53969();

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    /** Block events go on to the block entity. */
    @Override
    protected boolean method_9592(class_2680 state, class_1937 level, class_2338 pos, int id, int param) {
        super.method_9592(state, level, pos, id, param);
        class_2586 blockEntity = level.method_8321(pos);
        return blockEntity != null && blockEntity.method_11004(id, param);
    }

    /** The ticker when the block entity is of the expected type, else null. */
    @Nullable
    @SuppressWarnings("unchecked")
    protected static <E extends class_2586, A extends class_2586> class_5558<A> method_31618(class_2591<A> type,
            class_2591<E> expected, class_5558<? super E> ticker) {
        return expected == type ? (class_5558<A>) ticker : null;
    }
}
