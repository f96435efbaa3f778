// Stand-in for GeckoLib's BakedGeoModel (not served here): only what Melrovex calls.
package software.bernie.geckolib.cache.object;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;

/**
 * A GeckoLib model's bone tree (cubes are not kept: nothing is drawn). Baked from the {@code .geo.json} on the
 * class path ({@code assets/<namespace>/<path>}): bone names, parents, pivots and rest rotations. A missing or
 * malformed file fails the load, as GeckoLib's does.
 */
public class BakedGeoModel {
    private final List<GeoBone> topLevelBones = new ArrayList<>();
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    private BakedGeoModel() {
    }

    public List<GeoBone> topLevelBones() {
        return topLevelBones;
    }

    /** The bone of that name, if the model has one. */
    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(bones.get(name));
    }

    /** Every bone, parents before children. */
    public List<GeoBone> allBones() {
        return List.copyOf(bones.values());
    }

    /** Bakes the model file at the id (a path under {@code assets/<namespace>/}); a missing file throws. */
    public static BakedGeoModel load(class_2960 location) {
        try {
            return parse(readJson(location));
        } catch (RuntimeException e) {
            throw new IllegalStateException("Unable to load model " + location + ": " + e.getMessage(), e);
        }
    }

    /** Reads a JSON file of the class path's assets at the id; a missing file throws. */
    public static JsonObject readJson(class_2960 location) {
        // Read from the class path, so resource packs cannot replace the file; GeckoLib loads
        // models through the game's resource manager.
        String path = "assets/" + location.method_12836() + "/" + location.method_12832();
        ClassLoader loader = BakedGeoModel.class.getClassLoader();
        try (InputStream in = loader == null ? null : loader.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("no file " + path);
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static BakedGeoModel parse(JsonObject root) {
        BakedGeoModel model = new BakedGeoModel();
        JsonObject first = root.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        if (!first.has("bones")) return model;
        List<JsonObject> pending = new ArrayList<>();
        for (JsonElement element : first.getAsJsonArray("bones")) pending.add(element.getAsJsonObject());
        // Parents may come after their children in the file: place bones whose parent is placed, until none moves.
        boolean moved = true;
        while (!pending.isEmpty() && moved) {
            moved = false;
            for (int i = 0; i < pending.size(); i++) {
                JsonObject json = pending.get(i);
                String parentName = json.has("parent") ? json.get("parent").getAsString() : null;
                GeoBone parent = parentName == null ? null : model.bones.get(parentName);
                if (parentName != null && parent == null) continue;
                float[] pivot = triple(json, "pivot");
                float[] rotation = triple(json, "rotation");
                GeoBone bone = new GeoBone(parent, json.get("name").getAsString(), -pivot[0], pivot[1], pivot[2],
                        (float) Math.toRadians(-rotation[0]), (float) Math.toRadians(-rotation[1]),
                        (float) Math.toRadians(rotation[2]));
                model.bones.put(bone.getName(), bone);
                if (parent == null) model.topLevelBones.add(bone);
                else parent.addChild(bone);
                pending.remove(i--);
                moved = true;
            }
        }
        return model;
    }

    private static float[] triple(JsonObject json, String key) {
        float[] values = new float[3];
        if (json.has(key) && json.get(key).isJsonArray()) {
            JsonArray array = json.getAsJsonArray(key);
            for (int i = 0; i < 3 && i < array.size(); i++) values[i] = array.get(i).getAsFloat();
        }
        return values;
    }
}
