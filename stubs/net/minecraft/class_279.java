// Stand-in for Minecraft's class_279 (not served here): only what Melrovex calls.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A post-processing chain, read from its JSON resource: its targets, and its passes, each running a program
 * ({@code shaders/program/<name>.json} with its sources) from one target into another ({@code minecraft:main} is
 * the screen). A missing or malformed file, program or target throws, as the game's loader does. Nothing is drawn:
 * the uniforms set (on the passes whose programs declare them), the size and the passes run are kept.
 */
public class class_279 implements AutoCloseable {
    private final class_276 screenTarget;
    private final List<Pass> passes = new ArrayList<>();
    private final Map<String, Float> uniforms = new LinkedHashMap<>();
    private int width;
    private int height;
    private int processed;
    private boolean closed;

    public class_279(class_1060 textureManager, class_3300 resourceManager, class_276 screenTarget, class_2960 id)
            throws IOException {
        this.screenTarget = screenTarget;
        JsonObject definition = class_5944.readJson(resourceManager, id);
        try {
            Set<String> targets = new HashSet<>(Set.of("minecraft:main"));
            if (definition.has("targets")) {
                for (JsonElement target : definition.getAsJsonArray("targets")) {
                    targets.add(target.isJsonObject() ? target.getAsJsonObject().get("name").getAsString()
                            : target.getAsString());
                }
            }
            for (JsonElement element : definition.getAsJsonArray("passes")) {
                JsonObject pass = element.getAsJsonObject();
                for (String key : new String[] {"intarget", "outtarget"}) {
                    if (!targets.contains(pass.get(key).getAsString())) {
                        throw new IOException("Post chain " + id + " has no target " + pass.get(key).getAsString());
                    }
                }
                class_2960 program = class_2960.method_60654(pass.get("name").getAsString());
                passes.add(new Pass(program, Set.copyOf(class_5944.uniformNames(
                        class_5944.readProgram(resourceManager, program, "program")))));
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid post chain " + id + ": " + e.getMessage(), e);
        }
        if (passes.isEmpty()) {
            throw new IOException("Post chain " + id + " has no passes");
        }
        this.width = screenTarget.field_1482;
        this.height = screenTarget.field_1481;
    }

    /** Sets a float uniform on every pass whose program declares it. */
    public void method_57799(String name, float value) {
        for (Pass pass : passes) {
            if (pass.uniforms().contains(name)) {
                uniforms.put(name, value);
            }
        }
    }

    /** Runs the passes for a frame. */
    public void method_1258(float frameTicks) {
        if (closed) throw new IllegalStateException("Post chain closed");
        processed++;
    }

    /** Resizes its targets. */
    public void method_1259(int width, int height) {
        // Keeps the size only; Minecraft's also resizes its custom targets and passes.
        this.width = width;
        this.height = height;
    }

    /** The uniforms set so far (on a pass that declares them). */
    public Map<String, Float> uniforms() {
        return Map.copyOf(uniforms);
    }

    /** The programs of the passes, in order. */
    public List<class_2960> programs() {
        return passes.stream().map(Pass::program).toList();
    }

    /** How many frames were processed. */
    public int processed() {
        return processed;
    }

    @Override
    public void close() {
        // Only marks it closed; Minecraft's frees its targets and passes.
        closed = true;
    }

    /** One pass: its program and the uniforms that program declares. */
    private record Pass(class_2960 program, Set<String> uniforms) {
    }
}
