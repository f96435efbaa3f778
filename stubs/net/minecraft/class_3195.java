// Stand-in for Minecraft's class_3195 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * A structure: its settings, where in a chunk it would start (findGenerationPoint) and its type.
 * {@link #generate} turns a generation point into a start with pieces.
 */
public abstract class class_3195 {
    private final class_7302 settings;

    protected class_3195(class_7302 settings) {
        this.settings = settings;
    }

    /** settingsCodec: the settings as the first fields of a structure's codec. */
    public static <S extends class_3195> RecordCodecBuilder<S, class_7302> method_42697(
            RecordCodecBuilder.Instance<S> instance) {
        return class_7302.CODEC.forGetter(class_3195::settings);
    }

    /** simpleCodec: a codec for structures that have only the settings. */
    public static <S extends class_3195> MapCodec<S> method_42699(Function<class_7302, S> constructor) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(method_42697(instance))
                .apply(instance, constructor));
    }

    public class_7302 settings() {
        return settings;
    }

    /** findGenerationPoint: where the structure starts in the context's chunk, if it fits there. */
    protected abstract Optional<class_7150> method_38676(class_7149 context);

    /** type */
    public abstract class_7151<?> method_41618();

    /** The start this structure makes in the context's chunk, or the invalid start. */
    public class_3449 generate(class_7149 context) {
        // The settings' biomes are never checked in this stub; Minecraft's generate also drops a
        // point whose biome the settings do not allow.
        Optional<class_7150> stub = method_38676(context);
        if (stub.isEmpty()) {
            return class_3449.field_16713;
        }
        class_6626 builder = new class_6626();
        stub.get().generator().accept(builder);
        if (builder.isEmpty()) {
            return class_3449.field_16713;
        }
        return new class_3449(this, context.comp_568(), builder.pieces());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /** GenerationContext: what a structure may look at while finding its generation point. */
    public record class_7149(class_2794 comp_562, class_1966 comp_563, class_7138 comp_564, class_5819 comp_566,
            class_1923 comp_568, class_5539 comp_569) {

        /** A context whose random is seeded from the world seed and the chunk. */
        public static class_7149 of(class_2794 generator, class_7138 randomState, long seed, class_1923 chunkPos,
                class_5539 heightAccessor) {
            long chunkSeed = seed ^ (chunkPos.field_9181 * 341873128712L + chunkPos.field_9180 * 132897987541L);
            return new class_7149(generator, generator.getBiomeSource(), randomState,
                    class_5819.method_43049(chunkSeed), chunkPos, heightAccessor);
        }
    }

    /** GenerationStub: the start position and what adds the pieces. */
    public record class_7150(class_2338 position, Consumer<class_6626> generator) {
    }

    /**
     * StructureSettings: the biomes it may start in (ids or one {@code #tag}, as written in data), its
     * generation step and terrain adaptation (names as written in data).
     */
    public record class_7302(List<String> biomes, String step, String terrainAdaptation) {

        /** One name, or a list of names. */
        private static final Codec<List<String>> BIOMES = new Codec<>() {
            @Override
            public <T> DataResult<T> encode(List<String> input, DynamicOps<T> ops, T prefix) {
                return input.size() == 1 ? Codec.STRING.encode(input.get(0), ops, prefix)
                        : Codec.STRING.listOf().encode(input, ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<List<String>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<String> one = Codec.STRING.parse(ops, input);
                if (one.isSuccess()) {
                    return DataResult.success(Pair.of(List.of(one.getOrThrow()), ops.empty()));
                }
                return Codec.STRING.listOf().decode(ops, input);
            }
        };

        public static final MapCodec<class_7302> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                BIOMES.fieldOf("biomes").forGetter(class_7302::biomes),
                Codec.STRING.optionalFieldOf("step", "surface_structures").forGetter(class_7302::step),
                Codec.STRING.optionalFieldOf("terrain_adaptation", "none").forGetter(class_7302::terrainAdaptation)
        ).apply(instance, class_7302::new));

        public class_7302(List<String> biomes) {
            this(biomes, "surface_structures", "none");
        }
    }
}
