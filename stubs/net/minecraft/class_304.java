// Stand-in for Minecraft's class_304 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A key mapping: a named key in a category, whether it is held and how many presses are still to be
 * consumed. The start (or a test) presses keys with {@link #setDown(boolean)} and {@link #click()}.
 */
public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String name;
    private final class_3675.class_307 type;
    private final int defaultKey;
    private final String category;
    private int key;
    private boolean down;
    private int clickCount;

    public class_304(String name, class_3675.class_307 type, int defaultKey, String category) {
        this.name = name;
        this.type = type;
        this.defaultKey = defaultKey;
        this.key = defaultKey;
        this.category = category;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public class_304(String name, int defaultKey, String category) {
        this(name, class_3675.class_307.field_1668, defaultKey, category);
    }

    /** isDown */
    public boolean method_1434() {
        return down;
    }

    /** consumeClick: true once for each press not yet consumed. */
    public boolean method_1436() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** matches(keyCode, scanCode) */
    public boolean method_1417(int keyCode, int scanCode) {
        // Minecraft tries the scan code only when the key code is unknown (-1); this stub goes by
        // the binding's type alone.
        return type == class_3675.class_307.field_1668 ? keyCode == key
                : type == class_3675.class_307.SCANCODE && scanCode == key;
    }

    /** getTranslatedKeyMessage: the bound key's name. */
    public class_2561 method_16007() {
        return class_2561.method_43470(keyName(key));
    }

    public String name() {
        return name;
    }

    public String category() {
        return category;
    }

    public int defaultKey() {
        return defaultKey;
    }

    public int key() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    /** Holds or releases the key; pressing also counts one click. */
    public void setDown(boolean down) {
        if (down && !this.down) {
            clickCount++;
        }
        this.down = down;
    }

    /** One press and release. */
    public void click() {
        clickCount++;
    }

    public static List<class_304> all() {
        synchronized (ALL) {
            return Collections.unmodifiableList(new ArrayList<>(ALL));
        }
    }

    private static String keyName(int key) {
        if (key >= 'A' && key <= 'Z' || key >= '0' && key <= '9') {
            return String.valueOf((char) key);
        }
        return switch (key) {
            case 32 -> "Space";
            case 340 -> "Left Shift";
            case 341 -> "Left Control";
            default -> "Key " + key;
        };
    }

    @Override
    public String toString() {
        return name;
    }
}
