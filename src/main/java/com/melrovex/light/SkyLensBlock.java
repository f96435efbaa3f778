package com.melrovex.light;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

/**
 * Sky lens: catches the sky above it and casts it out of its {@link #FACING} face, sunlight by day
 * and moonlight by night. Under a roof it casts nothing.
 */
public class SkyLensBlock extends class_2237 {

    public static final MapCodec<SkyLensBlock> CODEC = method_54094(SkyLensBlock::new);

    /** The face the beam leaves by. */
    public static final class_2753 FACING = class_2741.field_12525;

    public SkyLensBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    /** The light the lens catches now, or null when it sees no sky. */
    @Nullable
    public static BeamLight.Kind skyLight(class_3218 level, class_2338 pos) {
        // Only the cell directly above the lens is asked whether it sees the sky. Anything
        // blocking that cell's sky gives null, day or night.
        if (!level.method_8311(pos.method_10084())) return null;
        return level.method_8530() ? BeamLight.Kind.SUN : BeamLight.Kind.MOON;
    }

    /** The sky state the lens answers to (light caught and rain over it); a change means a new beam. */
    public static int skyKey(class_3218 level, class_2338 pos) {
        BeamLight.Kind kind = skyLight(level, pos);
        // The key is 0 for no light, otherwise ordinal + 1, so SUN and MOON both stay apart from
        // "no sky".
        int light = kind == null ? 0 : kind.ordinal() + 1;
        // key = light * 2 + rain, so each (light, rain) pair gets its own value; for example,
        // light 1 with rain gives 3. Rain starting or stopping changes the key even when the light
        // does not.
        return light * 2 + (level.method_8520(pos.method_10084()) ? 1 : 0);
    }

    @Override
    protected MapCodec<SkyLensBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    /** Placed casting the way the player looks. */
    @Override
    public class_2680 method_9605(class_1750 context) {
        // The lens can face any of the six directions, up and down included.
        return method_9564().method_11657(FACING, context.method_7715());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new LightSourceBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // Both sides tick: the client through the replaceable clientTick hook, the server through
        // serverTick.
        return level.field_9236
                ? method_31618(type, ModBlockEntities.LIGHT_SOURCE, (l, p, s, be) -> LightSourceBlockEntity.clientTick.accept(be))
                : method_31618(type, ModBlockEntities.LIGHT_SOURCE, LightSourceBlockEntity::serverTick);
    }
}
