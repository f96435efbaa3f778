// Stand-in for Minecraft's class_2588 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Translatable contents: a key and its arguments. The text resolves the key through the translations
 * known to this process (none unless some were added); otherwise it is the key itself, as on a server
 * without the mod's language file.
 */
public final class class_2588 implements class_7417 {
    private static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();

    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    /** Adds translations (key to a pattern with %s or %1$s) used to resolve texts. */
    public static void addTranslations(Map<String, String> translations) {
        TRANSLATIONS.putAll(translations);
    }

    /** getKey */
    public String method_11022() {
        return key;
    }

    /** getArgs */
    public Object[] method_11023() {
        return args;
    }

    @Override
    public String text() {
        String pattern = TRANSLATIONS.get(key);
        if (pattern == null) {
            return key;
        }
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof class_2561 c ? c.getString() : args[i];
        }
        try {
            // String.format accepts any specifier; Minecraft's translations take only %s, %1$s and
            // %%.
            return String.format(pattern, shown);
        } catch (RuntimeException e) {
            return pattern;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2588 t && t.key.equals(key) && Arrays.deepEquals(t.args, args);
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + Arrays.deepHashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
