// Stand-in for PlayerAnimator's PlayerAnimationRegistry (not served here): only what Melrovex calls.
package dev.kosmx.playerAnim.minecraftApi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * The player animations of the resource packs: {@code assets/<namespace>/player_animation/<path>.json} on the
 * class path, read on first ask (PlayerAnimator's emote format, {@code emote.endTick}/{@code isLoop}, or a
 * GeckoLib-style {@code animations} file, {@code animation_length} seconds/{@code loop}). Keyframes are not kept.
 */
public final class PlayerAnimationRegistry {
    private static final Map<class_2960, Optional<KeyframeAnimation>> ANIMATIONS = new HashMap<>();

    /** The animation of the id, or null if there is none. */
    @Nullable
    public static synchronized IPlayable getAnimation(class_2960 id) {
        // A missing file or any read or parse failure is cached as empty and never retried, unlike
        // PlayerAnimator, which rebuilds its animations on each resource reload.
        return ANIMATIONS.computeIfAbsent(id, PlayerAnimationRegistry::load).orElse(null);
    }

    private static Optional<KeyframeAnimation> load(class_2960 id) {
        String path = "assets/" + id.method_12836() + "/player_animation/" + id.method_12832() + ".json";
        ClassLoader loader = PlayerAnimationRegistry.class.getClassLoader();
        // Only files on the class loader's path are found, whereas PlayerAnimator reads them
        // through the game's resource manager, so packs loaded later count there.
        try (InputStream in = loader == null ? null : loader.getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return Optional.of(parse(id, JsonParser.parseReader(reader).getAsJsonObject()));
            }
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    private static KeyframeAnimation parse(class_2960 id, JsonObject root) {
        String name = root.has("name") ? root.get("name").getAsString() : id.toString();
        if (root.has("emote") && root.get("emote").isJsonObject()) {
            JsonObject emote = root.getAsJsonObject("emote");
            int end = emote.has("endTick") ? emote.get("endTick").getAsInt() : 20;
            if (emote.has("stopTick")) end = Math.max(end, emote.get("stopTick").getAsInt());
            boolean loop = emote.has("isLoop") && bool(emote.get("isLoop"));
            return new KeyframeAnimation(name, end, loop);
        }
        if (root.has("animations") && root.get("animations").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("animations").entrySet()) {
                JsonObject animation = entry.getValue().getAsJsonObject();
                double seconds = animation.has("animation_length") ? animation.get("animation_length").getAsDouble() : 1.0;
                boolean loop = animation.has("loop") && bool(animation.get("loop"));
                return new KeyframeAnimation(entry.getKey(), (int) Math.ceil(seconds * 20.0), loop);
            }
        }
        return new KeyframeAnimation(name, 20, false);
    }

    private static boolean bool(JsonElement element) {
        return element.isJsonPrimitive() && (element.getAsJsonPrimitive().isBoolean()
                ? element.getAsBoolean() : "true".equalsIgnoreCase(element.getAsString()));
    }

    private PlayerAnimationRegistry() {
    }
}
