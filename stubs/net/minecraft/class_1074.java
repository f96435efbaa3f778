// Stand-in for Minecraft's class_1074 (not served here): only what Melrovex calls.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Client translation. No language file is loaded unless one is given ({@link #load}, {@link #loadFromClassPath}):
 * a key without a translation comes back as itself.
 */
public final class class_1074 {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    /** get(key, args) */
    public static String method_4662(String key, Object... args) {
        String pattern = TRANSLATIONS.get(key);
        if (pattern == null) {
            return key;
        }
        try {
            return String.format(pattern, args);
        } catch (java.util.IllegalFormatException e) {
            // The game returns "Format error: " followed by the pattern, not the bare pattern.
            return pattern;
        }
    }

    /** exists */
    public static boolean method_4663(String key) {
        return TRANSLATIONS.containsKey(key);
    }

    /** Loads translations (key to pattern, with %s / %1$s arguments). */
    public static void load(Map<String, String> translations) {
        TRANSLATIONS.putAll(translations);
    }

    /**
     * Loads a namespace's English language file from the class path ({@code assets/<namespace>/lang/en_us.json});
     * false if there is none.
     */
    public static boolean loadFromClassPath(String namespace, ClassLoader loader) {
        String path = "assets/" + namespace + "/lang/en_us.json";
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                return false;
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                Map<String, String> translations = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    translations.put(entry.getKey(), entry.getValue().getAsString());
                }
                load(translations);
                return true;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private class_1074() {
    }
}
