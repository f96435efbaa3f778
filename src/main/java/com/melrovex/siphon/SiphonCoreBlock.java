/*
 * Defines the siphon core block, which carries a DRAINING state flag and a SiphonCoreBlockEntity
 * ticked on both sides. On the server the entity's tick starts the drain; on the client it reads
 * DRAINING to pick the ring spin speed. When the block is replaced by a different block on the
 * server, the removal hook switches the core's operation to blooming, starts the stored pylon's
 * collapse if there is one, and plays particles and a sound before the base class handles removal.
 */
package com.melrovex.siphon;

import com.mojang.serialization.MapCodec;
import com.melrovex.pylon.PylonCollapse;
import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

/** The siphon core block: its block entity starts a drain, and removing the block starts the bloom. */
public class SiphonCoreBlock extends class_2237 {
    /**
     * Codec built from the constructor, returned by the codec getter below.
     */
    public static final MapCodec<SiphonCoreBlock> CODEC = method_54094(SiphonCoreBlock::new);

    /** Drives the ring's spin speed on the client. */
    public static final class_2746 DRAINING = class_2746.method_11825("draining");

    public SiphonCoreBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state has DRAINING set true, so a newly placed core reads as draining to the
        // client tick.
        method_9590(field_10647.method_11664().method_11657(DRAINING, true));
    }

    @Override
    protected MapCodec<SiphonCoreBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Registers DRAINING; without it the constructor could not set that property on the
        // default state.
        builder.method_11667(DRAINING);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        // Render type for the block's model rather than the base class's choice.
        return class_2464.field_11458;
    }

    @Override
    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Each core gets a fresh entity; radius and pylon stay unset until callers set them.
        return new SiphonCoreBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(
            class_1937 level, class_2680 state, class_2591<T> type) {
        // Chooses the tick by side; the helper yields a ticker only when the requested type is the
        // siphon core entity type, otherwise null.
        return level.field_9236
                ? method_31618(type, ModBlockEntities.SIPHON_CORE, (l, p, s, be) -> SiphonCoreBlockEntity.clientTick(l, p, s, be))
                : method_31618(type, ModBlockEntities.SIPHON_CORE, (l, p, s, be) -> SiphonCoreBlockEntity.serverTick(l, p, s, be));
    }

    @Override
    protected void method_9536(
            class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean movedByPiston) {
        // Fires on every state replacement, so this check skips changes that keep this block, such
        // as flipping DRAINING, and any client-side call.
        if (level instanceof class_3218 server && !newState.method_27852(this)) {
            // Removed: the operation at this core starts blooming.
            SiphonData.get(server).startBloom(server, pos);
            // A core with an activation pylon also starts that pylon's collapse.
            if (level.method_8321(pos) instanceof SiphonCoreBlockEntity core && core.pylon() != null) {
                PylonCollapse.get(server).start(server, core.pylon());
            }
            // Burst of 40 block particles centred on the block, spread 0.6 on each axis at speed
            // 0.15.
            server.method_14199(
                    new class_2388(class_2398.field_11217, class_2246.field_10033.method_9564()),
                    pos.method_10263() + 0.5,
                    pos.method_10264() + 0.5,
                    pos.method_10260() + 0.5,
                    40,
                    0.6, 0.6, 0.6,
                    0.15);
            // A null player means no nearby player is excluded; volume 1.2, pitch 0.7.
            server.method_8396(
                    null,
                    pos,
                    class_3417.field_15081,
                    class_3419.field_15245, 1.2F, 0.7F);
        }
        // Base handling runs last so the block entity is still readable above when the pylon is
        // checked.
        super.method_9536(state, level, pos, newState, movedByPiston);
    }
}
