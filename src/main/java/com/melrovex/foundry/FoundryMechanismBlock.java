/*
 * Provides one block class for three animated foundry pieces, told apart by a Kind fixed at
 * construction, with a horizontal FACING state that turns with structure rotation. Each piece
 * carries an Entity holding an optional caught-sun position. The entity saves that position as a
 * packed long and sends its full tag to clients in both chunk data and update packets, so a
 * renderer can read sun() on the client.
 */
package com.melrovex.foundry;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2753;
import net.minecraft.class_4970;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * The foundry's animated set pieces, drawn whole by their renderer: the
 * great lens in the works arch, the cooling sheets falling down the cooling
 * spiral, and the grinding wheels of the grinding halls.
 */
public class FoundryMechanismBlock extends class_2237 {
    /** The codec rebuilds a grinding wheel; the kind lives in the registered block. */
    public static final MapCodec<FoundryMechanismBlock> CODEC =
            method_54094(p -> new FoundryMechanismBlock(Kind.WHEEL, p));
    /** Which way the piece faces (the lens window faces against it). */
    public static final class_2753 FACING = class_2383.field_11177;

    /**
     * Kind is a final field rather than a block state property, so each kind needs its own block
     * instance.
     */
    public enum Kind { LENS, SHEETS, WHEEL }

    public final Kind kind;

    public FoundryMechanismBlock(Kind kind, class_4970.class_2251 properties) {
        super(properties);
        this.kind = kind;
        // Pieces face north until rotate turns them.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // A structure rotation turns FACING with it. For example, a north-facing piece under a
        // clockwise quarter turn faces east.
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new Entity(pos, state);
    }

    /** The piece's link: the caught sun the great lens feeds. */
    public static class Entity extends class_2586 {
        @Nullable
        private class_2338 sun;

        public Entity(class_2338 pos, class_2680 state) {
            super(ModBlockEntities.FOUNDRY_MECHANISM, pos, state);
        }

        public void link(class_2338 sun) {
            this.sun = sun;
            method_5431();
            // The world is null before the entity is placed, and the resync is skipped then.
            // Otherwise flag 3 updates neighbours and sends the new link to clients.
            if (field_11863 != null) field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }

        @Nullable
        public class_2338 sun() {
            return sun;
        }

        @Override
        protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11007(tag, registries);
            if (sun != null) tag.method_10544("sun", sun.method_10063());
        }

        @Override
        protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11014(tag, registries);
            // A tag without a sun clears any earlier link rather than keeping it.
            sun = tag.method_10545("sun") ? class_2338.method_10092(tag.method_10537("sun")) : null;
        }

        @Override
        public class_2596<class_2602> method_38235() {
            return class_2622.method_38585(this);
        }

        @Override
        public class_2487 method_16887(class_7225.class_7874 registries) {
            // Initial chunk data carries the full saved tag, so a client that loads the chunk
            // already knows the linked sun.
            return method_38244(registries);
        }
    }
}
