// Stand-in for Minecraft's class_1092 (not served here): only what Melrovex calls.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.client.model.loading.v1.FabricBakedModelManager;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;

/**
 * The baked models and the texture atlases. Models carry no geometry here: loading reads each item's
 * {@code models/item/<id>.json} and each extra model id the model-loading plugins ask for, from the client
 * resources. A model whose parent chain reaches {@code builtin/entity} is built in (drawn by code); a missing
 * file gives the missing model, as in the game.
 */
public class class_1092 implements FabricBakedModelManager {
    /** The model drawn where a model file is missing. */
    public static final class_1087 MISSING = () -> class_809.NONE;
    private static final class_1087 BUILTIN = new class_1087() {
        @Override
        public class_809 method_4709() {
            return class_809.NONE;
        }

        @Override
        public boolean builtin() {
            return true;
        }
    };

    private final Map<class_2960, class_1059> atlases = new HashMap<>();
    private final Map<class_2960, class_1087> models = new HashMap<>();
    private final Map<class_1792, class_1087> itemModels = new HashMap<>();

    public class_1092() {
    }

    /** The atlas of the given id (made empty on first ask). */
    public class_1059 method_24153(class_2960 atlas) {
        return atlases.computeIfAbsent(atlas, class_1059::new);
    }

    /**
     * Loads the models (not Minecraft's: the resource reload's model step): every item's model, then the
     * extra models the model-loading plugins ask for; the extra ids.
     */
    public Set<class_2960> loadModels(class_3300 resources) {
        models.clear();
        itemModels.clear();
        class_7923.field_41178.method_10220().forEach(item -> {
            class_2960 id = class_7923.field_41178.method_10221(item);
            class_2960 model = class_2960.method_60655(id.method_12836(), "item/" + id.method_12832());
            itemModels.put(item, read(resources, model).orElse(MISSING));
        });
        Set<class_2960> extra = ModelLoadingPlugin.load();
        for (class_2960 id : extra) {
            models.put(id, read(resources, id).orElse(MISSING));
        }
        return extra;
    }

    /** The model an item is drawn with (not Minecraft's name): its own, or the missing model. */
    public class_1087 itemModel(class_1792 item) {
        return itemModels.getOrDefault(item, MISSING);
    }

    /** The baked model of the id, or null if no such model was loaded. */
    @Override
    public class_1087 getModel(class_2960 id) {
        return models.get(id);
    }

    /** The model file of an id ({@code models/<path>.json}), built in if its parents reach builtin/entity. */
    private static Optional<class_1087> read(class_3300 resources, class_2960 id) {
        Optional<class_3298> resource = resources.method_14486(
                class_2960.method_60655(id.method_12836(), "models/" + id.method_12832() + ".json"));
        if (resource.isEmpty()) return Optional.empty();
        JsonObject json;
        try (InputStream in = resource.get().method_14482()) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // This file's display block is never read, so every model here gets class_809.NONE; the
        // game bakes each context's transform from it.
        if (!json.has("parent")) return Optional.of(() -> class_809.NONE);
        class_2960 parent = class_2960.method_60654(json.get("parent").getAsString());
        if (parent.method_12836().equals("minecraft") && parent.method_12832().equals("builtin/entity")) {
            return Optional.of(BUILTIN);
        }
        // a parent the resources don't hold (vanilla's item/generated here) makes a plain model
        return Optional.of(read(resources, parent).orElse(() -> class_809.NONE));
    }
}
