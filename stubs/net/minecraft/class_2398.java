// Stand-in for Minecraft's class_2398 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** The vanilla particle types the mod spawns, registered under their minecraft: ids. */
public final class class_2398 {
    /** BLOCK */
    public static final class_2396<class_2388> field_11217 = register("block", new OptionsType<>(false));
    /** DUST */
    public static final class_2396<class_2390> field_11212 = register("dust", new OptionsType<>(false));
    /** END_ROD */
    public static final class_2400 field_11207 = register("end_rod", new class_2400(false));
    /** FLAME */
    public static final class_2400 field_11240 = register("flame", new class_2400(false));
    /** SMOKE */
    public static final class_2400 field_11251 = register("smoke", new class_2400(false));
    /** NOTE */
    public static final class_2400 field_11224 = register("note", new class_2400(false));
    /** WAX_ON */
    public static final class_2400 field_29642 = register("wax_on", new class_2400(true));
    /** ELECTRIC_SPARK */
    public static final class_2400 field_29644 = register("electric_spark", new class_2400(true));

    private class_2398() {
    }

    /** Makes sure the constants above are registered. */
    static void init() {
    }

    private static <T extends class_2396<?>> T register(String path, T type) {
        return class_2378.method_10230(class_7923.field_41180, class_2960.method_60656(path), type);
    }

    /** A type whose options carry data; the options travel only inside this process, so no codecs are kept. */
    private static final class OptionsType<T extends class_2394> extends class_2396<T> {
        OptionsType(boolean overrideLimiter) {
            super(overrideLimiter);
        }

        @Override
        public MapCodec<T> method_29138() {
            // Asking for a codec throws here. Minecraft's block and dust types have codecs.
            throw new UnsupportedOperationException("no codec for " + class_7923.field_41180.method_10221(this));
        }

        @Override
        public class_9139<? super class_9129, T> method_56179() {
            throw new UnsupportedOperationException("no stream codec for " + class_7923.field_41180.method_10221(this));
        }
    }
}
