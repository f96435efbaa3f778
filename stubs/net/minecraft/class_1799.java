// Stand-in for Minecraft's class_1799 (not served here): only what Melrovex calls.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * ItemStack: an item, a count, a damage value and the stack's data components (the item's defaults,
 * then whatever was set on this stack). An empty stack has no item or a count of zero or less.
 */
public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0, new LinkedHashMap<>(), 0);

    /** CODEC: {id, count, components}; the same shape is the stack's NBT form. */
    public static final Codec<class_1799> field_51397 = Codec.of(class_1799::encode, class_1799::decode);
    /** STREAM_CODEC: the CODEC's JSON form as length-prefixed UTF-8 (an empty stack as an empty string). */
    public static final class_9139<class_9129, class_1799> field_48349 = class_9139.method_56437(
            (buf, stack) -> writeString(buf, stack.method_7960() ? ""
                    : field_51397.encodeStart(JsonOps.INSTANCE, stack).getOrThrow().toString()),
            buf -> {
                // Unlike Minecraft, whose item stack stream codec sends a var-int count, the item
                // and a component patch, this stub sends the CODEC's whole JSON as an
                // int-length-prefixed UTF-8 string. An empty or unparsable text reads back as the
                // empty stack.
                String text = readString(buf);
                return text.isEmpty() ? field_8037
                        : field_51397.parse(JsonOps.INSTANCE, JsonParser.parseString(text)).result().orElse(field_8037);
            });

    private final class_1792 item;
    private int count;
    /**
     * Damage is a plain field in this stub, unlike Minecraft, where it is the minecraft:damage
     * data component, so encode and decode write and read it under that key by hand.
     */
    private int damage;
    private final Map<class_9331<?>, Object> components;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this(item == null ? null : item.method_8389(), count, defaults(item), 0);
    }

    private class_1799(class_1792 item, int count, Map<class_9331<?>, Object> components, int damage) {
        this.item = item;
        this.count = count;
        this.components = components;
        this.damage = damage;
    }

    private static Map<class_9331<?>, Object> defaults(class_1935 like) {
        Map<class_9331<?>, Object> map = new LinkedHashMap<>();
        if (like != null && like.method_8389() != null) {
            map.putAll(like.method_8389().method_57347().asMap());
        }
        return map;
    }

    /** getItem: the item, or air for an empty stack. */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** isEmpty */
    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** getCount */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** setCount */
    public void method_7939(int count) {
        if (this != field_8037) {
            this.count = count;
        }
    }

    /** grow */
    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    /** shrink */
    public void method_7934(int amount) {
        method_7939(count - amount);
    }

    /** getMaxStackSize */
    public int method_7914() {
        return method_7960() ? 64 : item.maxStackSize();
    }

    /** Whether more than one fits in a stack (and it is not worn). */
    public boolean isStackable() {
        return method_7914() > 1 && !isDamaged();
    }

    /** copy */
    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        return new class_1799(item, count, new LinkedHashMap<>(components), damage);
    }

    /** copyWithCount */
    public class_1799 method_46651(int count) {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = method_7972();
        copy.method_7939(count);
        return copy;
    }

    /** split: takes up to amount off this stack into a new one. */
    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 part = method_46651(taken);
        method_7934(taken);
        return part;
    }

    /** is(Item) */
    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    /** is(TagKey): whether the item is in the item tag. */
    public boolean method_31573(class_6862<class_1792> tag) {
        return class_7923.field_41178.method_47983(method_7909()).method_40220(tag);
    }

    /** isSameItem */
    public static boolean method_7984(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909();
    }

    /** isSameItemSameComponents */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7909() != b.method_7909()) {
            return false;
        }
        if (a.method_7960() && b.method_7960()) {
            return true;
        }
        return a.damage == b.damage && a.components.equals(b.components);
    }

    /** onCraftedBy: the player took the stack out of a crafting result (the item's hook; nothing here). */
    public void method_7982(class_1937 level, class_1657 player, int amount) {
    }

    // ---- data components -------------------------------------------------------------------

    /** get: the component's value, or null. */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    /** getOrDefault */
    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T value = method_57824(type);
        return value != null ? value : fallback;
    }

    /** has */
    public boolean method_57826(class_9331<?> type) {
        return components.containsKey(type);
    }

    /** set: stores the value (null removes it) and answers the previous one. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) {
            return null;
        }
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** remove */
    @SuppressWarnings("unchecked")
    public <T> T method_57381(class_9331<? extends T> type) {
        return this == field_8037 ? null : (T) components.remove(type);
    }

    /** Every component currently on the stack. */
    public Map<class_9331<?>, Object> components() {
        return java.util.Collections.unmodifiableMap(components);
    }

    // ---- damage ----------------------------------------------------------------------------

    public int maxDamage() {
        return method_7960() ? 0 : item.maxDamage();
    }

    public boolean isDamageableItem() {
        return maxDamage() > 0 && !method_57826(class_9334.field_49630);
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    public int damage() {
        return damage;
    }

    public void setDamage(int damage) {
        this.damage = Math.max(0, Math.min(damage, Math.max(0, maxDamage())));
    }

    /**
     * hurtAndBreak: wears the stack by amount unless it is unbreakable or its holder is a creative
     * player; a stack worn through breaks (one item is used up and the damage starts over).
     */
    public void method_7970(int amount, class_1309 entity, class_1304 slot) {
        if (!isDamageableItem() || amount <= 0) {
            return;
        }
        if (entity instanceof class_1657 player && player.method_31549().field_7477) {
            return;
        }
        damage += amount;
        if (damage >= maxDamage()) {
            method_7934(1);
            damage = 0;
        }
    }

    // ---- saving ----------------------------------------------------------------------------

    /** save: {id, count, components} as NBT. */
    public class_2520 method_57358(class_7225.class_7874 registries) {
        if (method_7960()) {
            throw new IllegalStateException("Cannot save an empty item stack");
        }
        return field_51397.encodeStart(class_2509.field_11560, this).getOrThrow();
    }

    /** parse: reads what save wrote; empty when the tag is not a stack of a known item. */
    public static Optional<class_1799> method_57360(class_7225.class_7874 registries, class_2520 tag) {
        // The registries argument is ignored here, and a failed parse gives an empty Optional with
        // no message. Minecraft parses with a registry-aware context and logs the error.
        return field_51397.parse(class_2509.field_11560, tag).result();
    }

    private static <T> DataResult<T> encode(class_1799 stack, DynamicOps<T> ops, T prefix) {
        Map<T, T> map = new LinkedHashMap<>();
        map.put(ops.createString("id"), ops.createString(class_7923.field_41178.method_10221(stack.method_7909()).toString()));
        map.put(ops.createString("count"), ops.createInt(stack.method_7947()));
        Map<T, T> saved = new LinkedHashMap<>();
        if (stack.damage > 0) {
            saved.put(ops.createString("minecraft:damage"), ops.createInt(stack.damage));
        }
        Map<class_9331<?>, Object> defaults = stack.item == null ? Map.of() : stack.item.method_57347().asMap();
        for (Map.Entry<class_9331<?>, Object> entry : stack.components.entrySet()) {
            if (Objects.equals(defaults.get(entry.getKey()), entry.getValue())) {
                continue;
            }
            class_2960 id = class_7923.field_49658.method_10221(entry.getKey());
            T value = encodeComponent(entry.getKey(), entry.getValue(), ops);
            if (id != null && value != null) {
                saved.put(ops.createString(id.toString()), value);
            }
        }
        if (!saved.isEmpty()) {
            map.put(ops.createString("components"), ops.createMap(saved));
        }
        return DataResult.success(ops.createMap(map));
    }

    @SuppressWarnings("unchecked")
    private static <T, V> T encodeComponent(class_9331<V> type, Object value, DynamicOps<T> ops) {
        if (value instanceof class_9279 custom) {
            return class_2509.field_11560.convertTo(ops, custom.method_57461());
        }
        if (type.codec() == null) {
            return null;
        }
        return type.codec().encodeStart(ops, (V) value).result().orElse(null);
    }

    private static <T> DataResult<Pair<class_1799, T>> decode(DynamicOps<T> ops, T input) {
        Optional<String> idText = ops.get(input, "id").flatMap(ops::getStringValue).result();
        if (idText.isEmpty()) {
            return DataResult.error(() -> "Item stack without an id: " + input);
        }
        class_2960 id = class_2960.method_60654(idText.get());
        Optional<class_1792> item = class_7923.field_41178.method_17966(id);
        if (item.isEmpty() || item.get() == class_1802.field_8162) {
            return DataResult.error(() -> "Unknown item: " + id);
        }
        // Any count, even zero or negative, is accepted here, unlike Minecraft's codec, which
        // limits it to 1..99. A missing count still means 1.
        int count = ops.get(input, "count").flatMap(ops::getNumberValue).result().map(Number::intValue).orElse(1);
        class_1799 stack = new class_1799(item.get(), count);
        ops.get(input, "components").flatMap(ops::getMapValues).result().ifPresent(entries -> entries.forEach(pair -> {
            String key = ops.getStringValue(pair.getFirst()).result().orElse("");
            T value = pair.getSecond();
            if (key.equals("minecraft:damage")) {
                stack.damage = ops.getNumberValue(value).result().map(Number::intValue).orElse(0);
                return;
            }
            class_9331<?> type = class_7923.field_49658.method_10223(class_2960.method_60654(key));
            if (type != null) {
                decodeComponent(stack, type, ops, value);
            }
        }));
        return DataResult.success(Pair.of(stack, ops.empty()));
    }

    private static <T, V> void decodeComponent(class_1799 stack, class_9331<V> type, DynamicOps<T> ops, T value) {
        if (type == class_9334.field_49628) {
            Object plain = value instanceof JsonElement json ? wholeNumbers(json) : value;
            @SuppressWarnings("unchecked")
            T input = (T) plain;
            if (ops.convertTo(class_2509.field_11560, input) instanceof class_2487 tag) {
                stack.components.put(type, class_9279.method_57456(tag));
            }
            return;
        }
        if (type.codec() != null) {
            type.codec().parse(ops, value).result().ifPresent(v -> stack.components.put(type, v));
        }
    }

    /** JSON keeps no number types: whole numbers come back as ints (longs when too big), as they mostly were. */
    private static JsonElement wholeNumbers(JsonElement json) {
        if (json.isJsonObject()) {
            JsonObject copy = new JsonObject();
            json.getAsJsonObject().entrySet().forEach(e -> copy.add(e.getKey(), wholeNumbers(e.getValue())));
            return copy;
        }
        if (json.isJsonArray()) {
            JsonArray copy = new JsonArray();
            json.getAsJsonArray().forEach(e -> copy.add(wholeNumbers(e)));
            return copy;
        }
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            String text = json.getAsString();
            if (text.matches("-?\\d+")) {
                long value = Long.parseLong(text);
                return value == (int) value ? new JsonPrimitive((int) value) : new JsonPrimitive(value);
            }
        }
        return json;
    }

    static void writeString(io.netty.buffer.ByteBuf buf, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
    }

    static String readString(io.netty.buffer.ByteBuf buf) {
        byte[] bytes = new byte[buf.readInt()];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
