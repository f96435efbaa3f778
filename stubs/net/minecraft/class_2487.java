// Stand-in for Minecraft's class_2487 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A compound NBT value: named tags. Getters answer 0 / "" / empty when a key is missing or of another type. */
public class class_2487 implements class_2520 {
    /**
     * Keys keep their insertion order here, through a LinkedHashMap; Minecraft's compound sits on
     * a plain hash map and promises no key order.
     */
    private final Map<String, class_2520> tags;

    public class_2487() {
        this(new LinkedHashMap<>());
    }

    private class_2487(Map<String, class_2520> tags) {
        this.tags = tags;
    }

    // ---- put ----

    /** put */
    public class_2520 method_10566(String key, class_2520 tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, tag);
    }

    /** putByte */
    public void method_10567(String key, byte v) {
        tags.put(key, class_2514.ofByte(v));
    }

    /** putInt */
    public void method_10569(String key, int v) {
        tags.put(key, class_2514.ofInt(v));
    }

    /** putLong */
    public void method_10544(String key, long v) {
        tags.put(key, class_2514.ofLong(v));
    }

    /** putFloat */
    public void method_10548(String key, float v) {
        tags.put(key, class_2514.ofFloat(v));
    }

    /** putDouble */
    public void method_10549(String key, double v) {
        tags.put(key, class_2514.ofDouble(v));
    }

    /** putBoolean */
    public void method_10556(String key, boolean v) {
        tags.put(key, class_2514.ofByte((byte) (v ? 1 : 0)));
    }

    /** putString */
    public void method_10582(String key, String v) {
        tags.put(key, class_2519.method_23256(v));
    }

    /** putIntArray */
    public void method_10539(String key, int[] v) {
        tags.put(key, new class_2495(v));
    }

    /** putLongArray */
    public void method_10564(String key, long[] v) {
        tags.put(key, new class_2501(v));
    }

    /** putUUID */
    public void method_25927(String key, UUID id) {
        tags.put(key, class_2512.method_25929(id));
    }

    // ---- get ----

    /** get */
    public class_2520 method_10580(String key) {
        return tags.get(key);
    }

    /** getTagType: 0 when missing */
    public byte method_10540(String key) {
        class_2520 tag = tags.get(key);
        return tag == null ? 0 : tag.method_10711();
    }

    /** contains(key) */
    public boolean method_10545(String key) {
        return tags.containsKey(key);
    }

    /** contains(key, type); 99 means any number */
    public boolean method_10573(String key, int type) {
        byte t = method_10540(key);
        if (t == type) {
            return true;
        }
        return type == 99 && t >= 1 && t <= 6;
    }

    private Number number(String key) {
        return tags.get(key) instanceof class_2514 n ? n.method_10702() : null;
    }

    /** getByte */
    public byte method_10571(String key) {
        Number n = number(key);
        return n == null ? 0 : n.byteValue();
    }

    /** getInt */
    public int method_10550(String key) {
        Number n = number(key);
        return n == null ? 0 : n.intValue();
    }

    /** getLong */
    public long method_10537(String key) {
        Number n = number(key);
        return n == null ? 0L : n.longValue();
    }

    /** getFloat */
    public float method_10583(String key) {
        Number n = number(key);
        return n == null ? 0.0F : n.floatValue();
    }

    /** getDouble */
    public double method_10574(String key) {
        Number n = number(key);
        return n == null ? 0.0 : n.doubleValue();
    }

    /** getBoolean */
    public boolean method_10577(String key) {
        return method_10571(key) != 0;
    }

    /** getString */
    public String method_10558(String key) {
        return tags.get(key) instanceof class_2519 s ? s.method_10714() : "";
    }

    /** getIntArray */
    public int[] method_10561(String key) {
        return tags.get(key) instanceof class_2495 a ? a.method_10588() : new int[0];
    }

    /** getLongArray */
    public long[] method_10565(String key) {
        return tags.get(key) instanceof class_2501 a ? a.method_10615() : new long[0];
    }

    /** getCompound: an empty (detached) compound if missing */
    public class_2487 method_10562(String key) {
        return tags.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** getList(key, element type): an empty list if missing or of another element type */
    public class_2499 method_10554(String key, int type) {
        if (tags.get(key) instanceof class_2499 list && (list.isEmpty() || list.method_10601() == type)) {
            return list;
        }
        return new class_2499();
    }

    /** hasUUID */
    public boolean method_25928(String key) {
        return tags.get(key) instanceof class_2495 a && a.method_10588().length == 4;
    }

    /** getUUID */
    public UUID method_25926(String key) {
        return class_2512.method_25930(tags.get(key));
    }

    // ---- whole ----

    /** remove */
    public void method_10551(String key) {
        tags.remove(key);
    }

    /** getAllKeys */
    public Set<String> method_10541() {
        return tags.keySet();
    }

    /** isEmpty */
    public boolean method_33133() {
        return tags.isEmpty();
    }

    /** merge: copies every tag of other in, merging nested compounds */
    public class_2487 method_10543(class_2487 other) {
        for (Map.Entry<String, class_2520> e : other.tags.entrySet()) {
            class_2520 value = e.getValue();
            if (value instanceof class_2487 c && tags.get(e.getKey()) instanceof class_2487 mine) {
                mine.method_10543(c);
            } else {
                tags.put(e.getKey(), value.method_10707());
            }
        }
        return this;
    }

    @Override
    public byte method_10711() {
        return 10;
    }

    @Override
    public class_2520 method_10707() {
        return method_10553();
    }

    /** copy: deep */
    public class_2487 method_10553() {
        Map<String, class_2520> copy = new LinkedHashMap<>();
        for (Map.Entry<String, class_2520> e : tags.entrySet()) {
            copy.put(e.getKey(), e.getValue().method_10707());
        }
        return new class_2487(copy);
    }

    @Override
    public String method_10714() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof class_2487 c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Keys come out in insertion order and unquoted here, whereas Minecraft's SNBT text sorts
        // the keys and quotes any key that needs it.
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, class_2520> e : tags.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
