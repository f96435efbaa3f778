// Stand-in for Minecraft's class_1856 (not served here): only what Melrovex calls.
package net.minecraft;

import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Ingredient: a recipe slot's test, matched by any of its items or any item of its tags. In data it is
 * {"item": id}, {"tag": id} or a list of those.
 */
public final class class_1856 implements Predicate<class_1799> {
    /** CODEC */
    public static final Codec<class_1856> field_46096 = Codec.of(class_1856::encode, class_1856::decode);
    /** CONTENTS_STREAM_CODEC: the CODEC's JSON form as length-prefixed UTF-8. */
    public static final class_9139<class_9129, class_1856> field_48355 = class_9139.method_56437(
            (buf, ingredient) -> class_1799.writeString(buf,
                    field_46096.encodeStart(JsonOps.INSTANCE, ingredient).getOrThrow().toString()),
            buf -> field_46096.parse(JsonOps.INSTANCE, JsonParser.parseString(class_1799.readString(buf))).getOrThrow());

    private final List<class_1792> items;
    private final List<class_6862<class_1792>> tags;

    private class_1856(List<class_1792> items, List<class_6862<class_1792>> tags) {
        this.items = List.copyOf(items);
        this.tags = List.copyOf(tags);
    }

    /** of(ItemLike...) */
    public static class_1856 method_8091(class_1935... items) {
        List<class_1792> list = new ArrayList<>();
        for (class_1935 item : items) {
            list.add(item.method_8389());
        }
        return new class_1856(list, List.of());
    }

    /** Of the items of a tag. */
    public static class_1856 ofTag(class_6862<class_1792> tag) {
        return new class_1856(List.of(), List.of(tag));
    }

    /** test: a non-empty stack of one of the items or of an item in one of the tags. */
    public boolean method_8093(class_1799 stack) {
        // Any empty stack gives false here, even for an ingredient with no items or tags, unlike
        // Minecraft's Ingredient, which matches an empty stack when the ingredient itself is
        // empty.
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (items.contains(stack.method_7909())) {
            return true;
        }
        for (class_6862<class_1792> tag : tags) {
            if (stack.method_31573(tag)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean test(class_1799 stack) {
        return method_8093(stack);
    }

    public List<class_1792> items() {
        return items;
    }

    public List<class_6862<class_1792>> tags() {
        return tags;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1856 other && items.equals(other.items) && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return items.hashCode() * 31 + tags.hashCode();
    }

    @Override
    public String toString() {
        return "Ingredient" + items + tags;
    }

    private static <T> DataResult<T> encode(class_1856 ingredient, DynamicOps<T> ops, T prefix) {
        List<T> values = new ArrayList<>();
        for (class_1792 item : ingredient.items) {
            Map<T, T> map = new LinkedHashMap<>();
            map.put(ops.createString("item"), ops.createString(class_7923.field_41178.method_10221(item).toString()));
            values.add(ops.createMap(map));
        }
        for (class_6862<class_1792> tag : ingredient.tags) {
            Map<T, T> map = new LinkedHashMap<>();
            map.put(ops.createString("tag"), ops.createString(tag.location().toString()));
            values.add(ops.createMap(map));
        }
        return DataResult.success(values.size() == 1 ? values.get(0) : ops.createList(values.stream()));
    }

    private static <T> DataResult<Pair<class_1856, T>> decode(DynamicOps<T> ops, T input) {
        List<class_1792> items = new ArrayList<>();
        List<class_6862<class_1792>> tags = new ArrayList<>();
        List<T> entries = ops.getStream(input).result().map(s -> s.toList()).orElse(List.of(input));
        for (T entry : entries) {
            String item = ops.get(entry, "item").flatMap(ops::getStringValue).result().orElse(null);
            String tag = ops.get(entry, "tag").flatMap(ops::getStringValue).result().orElse(null);
            if (item != null) {
                class_2960 id = class_2960.method_60654(item);
                if (!class_7923.field_41178.method_10250(id)) {
                    return DataResult.error(() -> "Unknown item in ingredient: " + id);
                }
                items.add(class_7923.field_41178.method_10223(id));
            } else if (tag != null) {
                tags.add(class_6862.method_40092(class_7924.field_41197, class_2960.method_60654(tag)));
            } else {
                return DataResult.error(() -> "Ingredient entry without item or tag: " + entry);
            }
        }
        return DataResult.success(Pair.of(new class_1856(items, tags), ops.empty()));
    }
}
