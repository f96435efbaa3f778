package com.melrovex.gear;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * A gear piece's luster: its current tier and the highest tier it can reach, both indexing
 * {@link #NAMES}.
 */
public record Luster(int tier, int ceiling) {

    /**
     * tier and ceiling index this array, so both must stay in 0-4.
     */
    public static final String[] NAMES = {"dull", "burnished", "gleaming", "lucent", "vivid"};

    /**
     * Each field is range-checked on its own. tier is not checked against ceiling.
     */
    public static final Codec<Luster> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(0, 4).fieldOf("tier").forGetter(Luster::tier),
            Codec.intRange(0, 4).fieldOf("ceiling").forGetter(Luster::ceiling)
    ).apply(i, Luster::new));

    public static final class_9139<ByteBuf, Luster> STREAM_CODEC = class_9139.method_56435(
            class_9135.field_48550, Luster::tier,
            class_9135.field_48550, Luster::ceiling,
            Luster::new);

    /** The starting lusters of the three sets. */
    public static final Luster SALVAGED = new Luster(0, 1);
    /**
     * Ceilings 1, 2 and 3 cap the sets at "burnished", "gleaming" and "lucent".
     */
    public static final Luster VESPERINE = new Luster(0, 2);
    public static final Luster KILNGLASS = new Luster(0, 3);
}
