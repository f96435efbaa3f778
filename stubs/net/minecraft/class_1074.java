// Stand-in for Minecraft's class_1074 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Client translation. No language file is loaded unless one is given with {@link #load}: a key without a
 * translation comes back as itself, with the arguments appended.
 */
public final class class_1074 {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    /** get(key, args) */
    public static String method_4662(String key, Object... args) {
        String pattern = TRANSLATIONS.get(key);
        if (pattern == null) {
            if (args.length == 0) {
                return key;
            }
            StringBuilder out = new StringBuilder(key);
            for (Object arg : args) {
                out.append(' ').append(arg);
            }
            return out.toString();
        }
        try {
            return String.format(pattern, args);
        } catch (java.util.IllegalFormatException e) {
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

    private class_1074() {
    }
}
