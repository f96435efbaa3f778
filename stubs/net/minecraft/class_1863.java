// Stand-in for Minecraft's class_1863 (not served here): only what Melrovex calls.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * RecipeManager: the recipes loaded from data (data/<namespace>/recipe/<path>.json, read with the
 * serializer registered under the file's "type"), in load order.
 */
public class class_1863 {
    private final Map<class_2960, class_8786<?>> byId = new LinkedHashMap<>();

    public class_1863() {
    }

    /** getAllRecipesFor: every recipe of the type. */
    @SuppressWarnings("unchecked")
    public <T extends class_1860<?>> List<class_8786<T>> method_30027(class_3956<T> type) {
        List<class_8786<T>> list = new ArrayList<>();
        for (class_8786<?> holder : byId.values()) {
            if (holder.comp_1933().method_17716() == type) {
                list.add((class_8786<T>) holder);
            }
        }
        return list;
    }

    /** Every recipe. */
    public Collection<class_8786<?>> recipes() {
        return byId.values();
    }

    /** Adds (or replaces) one recipe. */
    public void add(class_8786<?> holder) {
        byId.put(holder.comp_1932(), holder);
    }

    /** Reads one recipe file; answers the error when its type is unknown or it does not parse. */
    public DataResult<class_8786<?>> load(class_2960 id, JsonElement json) {
        if (!(json instanceof JsonObject object) || !object.has("type")) {
            return DataResult.error(() -> "Recipe " + id + " has no type");
        }
        class_2960 type = class_2960.method_60654(object.get("type").getAsString());
        class_1865<?> serializer = class_7923.field_41189.method_10223(type);
        if (serializer == null) {
            return DataResult.error(() -> "Recipe " + id + " has an unknown type " + type);
        }
        DataResult<class_8786<?>> result = parse(id, serializer.method_53736(), json);
        result.result().ifPresent(this::add);
        return result;
    }

    private static <R extends class_1860<?>> DataResult<class_8786<?>> parse(class_2960 id, MapCodec<R> codec,
            JsonElement json) {
        return codec.codec().parse(JsonOps.INSTANCE, json).map(recipe -> new class_8786<>(id, recipe));
    }
}
