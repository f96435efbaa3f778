package com.melrovex.registry;

import com.melrovex.Melrovex;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

/**
 * Keys of the mod's damage types. A source needs the live world registry to
 * resolve its type, which {@link #source} does.
 */
public final class ModDamageTypes {

    /**
     * These only create keys. Nothing in this class registers the damage types they name.
     */
    public static final class_5321<class_8110> TITHE = class_5321.method_29179(class_7924.field_42534, Melrovex.id("tithe"));

    public static final class_5321<class_8110> HIGH_NOON = class_5321.method_29179(class_7924.field_42534,
            Melrovex.id("high_noon"));

    public static final class_5321<class_8110> TITHE_DRILL = class_5321.method_29179(class_7924.field_42534,
            Melrovex.id("tithe_drill"));

    public static final class_5321<class_8110> BEAM = class_5321.method_29179(class_7924.field_42534,
            Melrovex.id("beam"));

    public static final class_5321<class_8110> PIERCING_BEAM = class_5321.method_29179(class_7924.field_42534,
            Melrovex.id("piercing_beam"));

    public static final class_5321<class_8110> SPIRAL = class_5321.method_29179(class_7924.field_42534,
            Melrovex.id("spiral"));

    /** A damage source of the given type, resolved against the world's registry. */
    public static class_1282 source(class_1937 level, class_5321<class_8110> type, class_1297 by) {
        // Looked up on every call instead of being cached, because the registry comes from the
        // given level.
        return new class_1282(level.method_30349()
                .method_30530(class_7924.field_42534)
                .method_40290(type), by);
    }

    /**
     * Holds only static keys and is never instantiated.
     */
    private ModDamageTypes() {
    }
}
