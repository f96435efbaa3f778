// Stand-in for Minecraft's class_52 (not served here): only what Melrovex calls.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * LootTable: pools rolled one after another with the level's random source. Data files are read by
 * parse (the plain JSON shape: pools with rolls, conditions and item/empty entries, set_count and
 * set_custom_data functions; other functions are left out).
 */
public final class class_52 {
    /** EMPTY: a table with no pools. */
    public static final class_52 field_948 = new class_52(List.of());

    /** The vanilla condition types a table file may name are registered before any file is read. */
    private static final List<class_5342> VANILLA_CONDITIONS = List.of(class_219.TYPE, BlockStateProperty.TYPE);

    private final List<class_55> pools;

    private class_52(List<class_55> pools) {
        this.pools = List.copyOf(pools);
    }

    /** A builder. */
    public static class_52.class_53 builder() {
        return new class_53();
    }

    public List<class_55> pools() {
        return pools;
    }

    /** getRandomItems: rolls the table with the level's random source. */
    public List<class_1799> method_51878(class_8567 params) {
        return roll(params, params.level().field_9229);
    }

    /** Rolls the table with a random source of its own (a container's seeded roll). */
    public List<class_1799> roll(class_8567 params, class_5819 random) {
        List<class_1799> out = new ArrayList<>();
        class_47 context = new class_47(params, random);
        // Stacks go out as the pools make them, unlike Minecraft, which also splits any stack
        // above its item's max size into several stacks.
        for (class_55 pool : pools) {
            pool.addRandomItems(out::add, context);
        }
        return out;
    }

    /** fill: rolls the table into the container's empty slots, chosen at random (what does not fit is lost). */
    public void fill(class_1263 container, class_8567 params, long seed) {
        class_5819 random = seed == 0L ? params.level().field_9229 : class_5819.method_43049(seed);
        List<Integer> empty = new ArrayList<>();
        for (int i = 0; i < container.method_5439(); i++) {
            if (container.method_5438(i).method_7960()) {
                empty.add(i);
            }
        }
        for (class_1799 stack : roll(params, random)) {
            if (empty.isEmpty()) {
                return;
            }
            // Each stack fills one random empty slot whole, and overflow is dropped without
            // notice, unlike Minecraft, which splits stacks across empty slots and logs a warning
            // when the container is over-filled.
            container.method_5447(empty.remove(random.method_43048(empty.size())), stack);
        }
    }

    /** Reads a loot table file into a builder (so Fabric's MODIFY listeners can add to it before build). */
    public static class_53 parse(JsonObject json) {
        class_53 builder = new class_53();
        JsonArray pools = json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray();
        for (JsonElement element : pools) {
            JsonObject pool = element.getAsJsonObject();
            class_55.class_56 poolBuilder = class_55.method_347();
            if (pool.has("rolls")) {
                poolBuilder.method_352(number(pool.get("rolls")));
            }
            for (class_5341 condition : conditions(pool)) {
                poolBuilder.method_356(() -> condition);
            }
            for (JsonElement entryElement : pool.has("entries") ? pool.getAsJsonArray("entries") : new JsonArray()) {
                poolBuilder.method_351(entry(entryElement.getAsJsonObject()));
            }
            builder.method_336(poolBuilder);
        }
        return builder;
    }

    private static class_85.class_86<?> entry(JsonObject json) {
        // A missing type reads as an item entry, unlike Minecraft, where every entry must name its
        // type.
        String type = json.has("type") ? json.get("type").getAsString() : "minecraft:item";
        int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
        List<class_5341> conditions = conditions(json);
        if (type.equals("minecraft:empty") || type.equals("empty")) {
            return new EmptyBuilder().setWeight(weight);
        }
        if (!type.equals("minecraft:item") && !type.equals("item")) {
            throw new IllegalArgumentException("Unsupported loot entry type " + type);
        }
        class_2960 id = class_2960.method_60654(json.get("name").getAsString());
        if (!class_7923.field_41178.method_10250(id)) {
            throw new IllegalArgumentException("Unknown item in loot table: " + id);
        }
        class_85.class_86<?> builder = class_77.method_411(class_7923.field_41178.method_10223(id));
        builder.setWeight(weight);
        for (class_5341 condition : conditions) {
            builder.when(() -> condition);
        }
        if (json.has("functions")) {
            for (JsonElement f : json.getAsJsonArray("functions")) {
                JsonObject function = f.getAsJsonObject();
                String name = function.get("function").getAsString();
                // A function's own conditions are not read, so it always applies, unlike
                // Minecraft, where it applies only when they pass.
                if (name.equals("minecraft:set_count") || name.equals("set_count")) {
                    builder.method_438(class_141.method_621(number(function.get("count"))));
                } else if (name.equals("minecraft:set_custom_data") || name.equals("set_custom_data")) {
                    class_2487 tag = compound(function.get("tag").getAsString());
                    builder.withFunction((stack, context) -> {
                        class_9279.method_57452(class_9334.field_49628, stack, data -> data.method_10543(tag));
                        return stack;
                    });
                }
            }
        }
        return builder;
    }

    /** A compound written as SNBT with whole-number values only, e.g. {Letter:6}. */
    private static class_2487 compound(String snbt) {
        String body = snbt.trim();
        if (!body.startsWith("{") || !body.endsWith("}")) {
            throw new IllegalArgumentException("Not a compound: " + snbt);
        }
        class_2487 tag = new class_2487();
        body = body.substring(1, body.length() - 1).trim();
        if (body.isEmpty()) {
            return tag;
        }
        for (String pair : body.split(",")) {
            int colon = pair.indexOf(':');
            if (colon < 0) {
                throw new IllegalArgumentException("Not a compound: " + snbt);
            }
            tag.method_10569(pair.substring(0, colon).trim(), Integer.parseInt(pair.substring(colon + 1).trim()));
        }
        return tag;
    }

    private static List<class_5341> conditions(JsonObject json) {
        List<class_5341> list = new ArrayList<>();
        if (!json.has("conditions")) {
            return list;
        }
        for (JsonElement c : json.getAsJsonArray("conditions")) {
            JsonObject condition = c.getAsJsonObject();
            class_2960 type = class_2960.method_60654(condition.get("condition").getAsString());
            class_5342 conditionType = class_7923.field_41135.method_10223(type);
            if (conditionType == null) {
                throw new IllegalArgumentException("Unknown loot condition " + type);
            }
            list.add(conditionType.codec().codec().parse(JsonOps.INSTANCE, condition).getOrThrow());
        }
        return list;
    }

    private static class_5658 number(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return class_44.method_32448(json.getAsFloat());
        }
        JsonObject object = json.getAsJsonObject();
        if (object.has("value")) {
            return class_44.method_32448(object.get("value").getAsFloat());
        }
        // The object's type field is not read: one with value reads as constant and any other as
        // uniform from min to max, unlike Minecraft, which also has providers such as binomial.
        return class_5662.method_32462(object.get("min").getAsFloat(), object.get("max").getAsFloat());
    }

    /**
     * The block_state_property condition: passes when the block whose drops are rolled is the named block with
     * the given property values (a two-part block's table names the half that drops).
     */
    private record BlockStateProperty(String block, Map<String, String> properties) implements class_5341 {
        /**
         * The properties field is required here and takes exact string values only, unlike
         * Minecraft, where it may be left out and may give ranges.
         */
        static final class_5342 TYPE = class_2378.method_10230(class_7923.field_41135,
                class_2960.method_60656("block_state_property"),
                new class_5342(RecordCodecBuilder.<BlockStateProperty>mapCodec(instance -> instance.group(
                        Codec.STRING.fieldOf("block").forGetter(BlockStateProperty::block),
                        Codec.unboundedMap(Codec.STRING, Codec.STRING).fieldOf("properties")
                                .forGetter(BlockStateProperty::properties))
                        .apply(instance, BlockStateProperty::new))));

        @Override
        public class_5342 method_29325() {
            return TYPE;
        }

        @Override
        public boolean test(class_47 context) {
            // A property the condition names but the block lacks is skipped here, while Minecraft
            // fails the test; Minecraft's condition also reports the block state as a referenced
            // context param, which this record does not.
            class_2680 state = context.method_296(class_181.BLOCK_STATE);
            if (state == null || !class_7923.field_41175.method_10221(state.method_26204())
                    .equals(class_2960.method_60654(block))) {
                return false;
            }
            for (Map.Entry<class_2769<?>, Comparable<?>> e : state.method_11656().entrySet()) {
                String wanted = properties.get(e.getKey().method_11899());
                if (wanted != null && !wanted.equals(name(e.getKey(), e.getValue()))) {
                    return false;
                }
            }
            return true;
        }

        @SuppressWarnings("unchecked")
        private static <T extends Comparable<T>> String name(class_2769<T> property, Comparable<?> value) {
            return property.method_11901((T) value);
        }
    }

    /** An entry that gives nothing (it only takes up weight). */
    private static final class EmptyBuilder extends class_85.class_86<EmptyBuilder> {
        @Override
        protected EmptyBuilder self() {
            return this;
        }

        @Override
        public class_85 build() {
            return new class_85(weight, conditions) {
                @Override
                public void createItemStack(Consumer<class_1799> output, class_47 context) {
                }
            };
        }
    }

    /** Builder */
    public static final class class_53 {
        private final List<class_55> pools = new ArrayList<>();

        /** withPool */
        public class_53 method_336(class_55.class_56 pool) {
            pools.add(pool.build());
            return this;
        }

        /** build */
        public class_52 build() {
            return new class_52(pools);
        }
    }
}
