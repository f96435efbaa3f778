// Stand-in for Minecraft's class_279 (not served here): only what Melrovex calls.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A post-processing chain, read from its JSON resource (a missing or malformed file throws, as
 * the game's loader does). Nothing is drawn: the uniforms set, the size and the passes run are kept.
 */
public class class_279 implements AutoCloseable {
    private final class_276 screenTarget;
    private final JsonObject definition;
    private final Map<String, Float> uniforms = new LinkedHashMap<>();
    private int width;
    private int height;
    private int processed;
    private boolean closed;

    public class_279(class_1060 textureManager, class_3300 resourceManager, class_276 screenTarget, class_2960 id)
            throws IOException {
        this.screenTarget = screenTarget;
        try (InputStream in = resourceManager.getResourceOrThrow(id).method_14482()) {
            this.definition = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid post chain " + id + ": " + e.getMessage(), e);
        }
        if (!definition.has("passes") || !definition.get("passes").isJsonArray()) {
            throw new IOException("Post chain " + id + " has no passes");
        }
        this.width = screenTarget.field_1482;
        this.height = screenTarget.field_1481;
    }

    /** Sets a float uniform on every pass. */
    public void method_57799(String name, float value) {
        uniforms.put(name, value);
    }

    /** Runs the passes for a frame. */
    public void method_1258(float frameTicks) {
        if (closed) throw new IllegalStateException("Post chain closed");
        processed++;
    }

    /** Resizes its targets. */
    public void method_1259(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The uniforms set so far. */
    public Map<String, Float> uniforms() {
        return Map.copyOf(uniforms);
    }

    /** How many frames were processed. */
    public int processed() {
        return processed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
