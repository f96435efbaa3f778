/*
 * Carries one packed 0xRRGGBB colour as a particle option. It is serialised by name through CODEC
 * and sent over the network through STREAM_CODEC. The option reports ModParticles.LIGHT_MOTE as
 * its particle type.
 */
package com.melrovex.light;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.melrovex.registry.ModParticles;

import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** A glowing mote of light in one colour ({@code 0xRRGGBB}). */
public record LightMoteOptions(int rgb) implements class_2394 {

    /**
     * Serialises only the colour, under the field name rgb.
     */
    public static final MapCodec<LightMoteOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.INT.fieldOf("rgb").forGetter(LightMoteOptions::rgb)
    ).apply(instance, LightMoteOptions::new));

    /**
     * Encodes the colour with class_9135.field_48550 and rebuilds the record from it through the
     * canonical constructor.
     */
    public static final class_9139<class_9129, LightMoteOptions> STREAM_CODEC = class_9139.method_56434(
            class_9135.field_48550, LightMoteOptions::rgb,
            LightMoteOptions::new);

    @Override
    public class_2396<LightMoteOptions> method_10295() {
        return ModParticles.LIGHT_MOTE;
    }
}
