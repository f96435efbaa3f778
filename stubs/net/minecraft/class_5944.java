// Stand-in for Minecraft's class_5944 (not served here): only what Melrovex calls.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A core shader program, loaded from {@code shaders/core/<name>.json} (its vertex and fragment sources, which
 * must exist, its samplers and its uniforms): a missing or malformed file throws, as the game's loader does.
 * Nothing is compiled; the uniforms it declares keep the values set.
 */
public class class_5944 implements AutoCloseable {
    private final String name;
    private final class_293 format;
    private final List<String> samplers;
    private final Map<String, class_284> uniforms = new LinkedHashMap<>();

    /** Loads the core shader of an id (as the resource reload does for the ids mods register). */
    public class_5944(class_3300 resources, class_2960 id, class_293 format) throws IOException {
        this.name = id.toString();
        this.format = format;
        JsonObject json = readProgram(resources, id, "core");
        try {
            this.samplers = samplers(json);
            for (String uniform : uniformNames(json)) {
                // Uniforms only keep their values here; the game also uploads them to the program.
                uniforms.put(uniform, new class_284(uniform));
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader " + id + ": " + e.getMessage(), e);
        }
    }

    /** The uniform of a name, or null if the shader declares none of that name. */
    @Nullable
    public class_284 method_35785(String name) {
        return uniforms.get(name);
    }

    /** The id. */
    public String name() {
        return name;
    }

    /** The vertex format. */
    public class_293 format() {
        return format;
    }

    /** The sampler names declared. */
    public List<String> samplers() {
        return List.copyOf(samplers);
    }

    /**
     * Nothing is freed here; the game's close deletes the program.
     */
    @Override
    public void close() {
    }

    /**
     * Reads a shader program's JSON, {@code shaders/<folder>/<path>.json} in the id's namespace, and checks
     * that its vertex and fragment sources ({@code .vsh}, {@code .fsh} beside it) exist.
     */
    static JsonObject readProgram(class_3300 resources, class_2960 id, String folder) throws IOException {
        JsonObject json = readJson(resources, class_2960.method_60655(id.method_12836(),
                "shaders/" + folder + "/" + id.method_12832() + ".json"));
        try {
            for (String[] stage : new String[][] {{"vertex", ".vsh"}, {"fragment", ".fsh"}}) {
                class_2960 source = class_2960.method_60654(json.get(stage[0]).getAsString());
                resources.getResourceOrThrow(class_2960.method_60655(source.method_12836(),
                        "shaders/" + folder + "/" + source.method_12832() + stage[1]));
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader " + id + ": " + e.getMessage(), e);
        }
        return json;
    }

    /** A JSON resource; a missing or malformed one throws. */
    static JsonObject readJson(class_3300 resources, class_2960 file) throws IOException {
        try (InputStream in = resources.getResourceOrThrow(file).method_14482()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid JSON " + file + ": " + e.getMessage(), e);
        }
    }

    /** The names of a program's samplers. */
    static List<String> samplers(JsonObject program) {
        List<String> names = new ArrayList<>();
        if (program.has("samplers")) {
            for (JsonElement sampler : program.getAsJsonArray("samplers")) {
                names.add(sampler.getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }

    /** The names of a program's uniforms. */
    static List<String> uniformNames(JsonObject program) {
        List<String> names = new ArrayList<>();
        if (program.has("uniforms")) {
            for (JsonElement uniform : program.getAsJsonArray("uniforms")) {
                names.add(uniform.getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }
}
