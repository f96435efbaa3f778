/*
 * One block class serves both the ring stones and the corner pillars. The pillar flag picks the
 * narrower outline and is part of the codec. DESIGN and AWAKE are plain state properties that
 * ForgeStructure.mark writes on the heart's behalf; this class only declares them and sets their
 * defaults.
 */
package com.melrovex.forge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_2769;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/**
 * A forge stone (the ring around the heart) or forge pillar (on the ring's corners). Both take
 * the heart's design and light up while the forge is awake; the heart sets them.
 */
public class ForgePartBlock extends class_2248 {
    /**
     * pillar is encoded next to the standard block settings, so both variants round-trip through
     * the codec.
     */
    public static final MapCodec<ForgePartBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            method_54096(),
            Codec.BOOL.fieldOf("pillar").forGetter(ForgePartBlock::pillar)
    ).apply(i, ForgePartBlock::new));

    public static final class_2754<ForgeDesign> DESIGN = class_2754.method_11850("design", ForgeDesign.class);
    public static final class_2746 AWAKE = class_2746.method_11825("awake");

    /**
     * A column 12 pixels wide, from 2 to 14 on x and z, over the full height.
     */
    private static final class_265 PILLAR = class_2248.method_9541(2, 0, 2, 14, 16, 14);

    private final boolean pillar;

    public ForgePartBlock(class_4970.class_2251 settings, boolean pillar) {
        super(settings);
        this.pillar = pillar;
        // New blocks start as DUSK and unlit until the heart marks them.
        this.method_9590(this.field_10647.method_11664()
                .method_11657(DESIGN, ForgeDesign.DUSK)
                .method_11657(AWAKE, false));
    }

    public boolean pillar() {
        return pillar;
    }

    @Override
    protected MapCodec<ForgePartBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(new class_2769[]{DESIGN, AWAKE});
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Only the outline changes for pillars; a stone keeps the default shape.
        return pillar ? PILLAR : super.method_9530(state, level, pos, context);
    }
}
