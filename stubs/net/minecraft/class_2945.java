// Stand-in for Minecraft's class_2945 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An entity's synched values: stored by key and read back. */
public class class_2945 {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final class_1297 entity;
    private final Object[] values;
    private final class_2940<?>[] keys;
    private final boolean[] changed;
    private boolean dirty;

    private class_2945(class_1297 entity, class_2940<?>[] keys, Object[] values) {
        this.entity = entity;
        this.keys = keys;
        this.values = values;
        this.changed = new boolean[values.length];
    }

    /** A new key for an entity class: ids continue from its superclasses' keys. */
    public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> owner,
            class_2941<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(owner)) {
            id = ID_COUNTS.get(owner) + 1;
        } else {
            int parentMax = 0;
            Class<?> c = owner;
            while (c != class_1297.class && c != null) {
                c = c.getSuperclass();
                if (ID_COUNTS.containsKey(c)) {
                    parentMax = ID_COUNTS.get(c) + 1;
                    break;
                }
            }
            id = parentMax;
        }
        if (id > 254) {
            throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        }
        ID_COUNTS.put(owner, id);
        return new class_2940<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (key.id() >= values.length || keys[key.id()] == null) {
            throw new IllegalArgumentException("Data value id not defined: " + key.id() + " on " + entity);
        }
        return (T) values[key.id()];
    }

    public <T> void method_12778(class_2940<T> key, T value) {
        set(key, value, false);
    }

    public <T> void set(class_2940<T> key, T value, boolean force) {
        T old = method_12789(key);
        if (force || !java.util.Objects.equals(old, value)) {
            values[key.id()] = value;
            changed[key.id()] = true;
            dirty = true;
            entity.method_5674(key);
        }
    }

    /** One synched value as the server sends it. */
    public record Value<T>(class_2940<T> key, T value) {
    }

    /**
     * What the server sends of these values, each copied: every value (when an entity first shows on a
     * client), or those changed since the last such call (each tick), which are then no longer counted changed.
     */
    public List<Value<?>> pack(boolean all) {
        // Minecraft gives null when nothing changed, and on an entity's first show only values no
        // longer at their defaults; this stub always gives a list, with every value.
        List<Value<?>> packed = new ArrayList<>();
        for (int id = 0; id < keys.length; id++) {
            if (keys[id] != null && (all || changed[id])) {
                packed.add(copy(keys[id]));
            }
            if (!all) {
                changed[id] = false;
            }
        }
        if (!all) {
            dirty = false;
        }
        return packed;
    }

    @SuppressWarnings("unchecked")
    private <T> Value<T> copy(class_2940<T> key) {
        return new Value<>(key, key.serializer().copy((T) values[key.id()]));
    }

    /** What the client does with values the server sent: each is set, and the entity told of it. */
    public void assign(List<Value<?>> sent) {
        for (Value<?> v : sent) {
            if (v.key().id() < keys.length && keys[v.key().id()] != null) {
                values[v.key().id()] = v.value();
                entity.method_5674(v.key());
            }
        }
    }

    /** Collects the values an entity defines, then builds its synched data. */
    public static class class_9222 {
        private final class_1297 entity;
        private final class_2940<?>[] keys = new class_2940<?>[255];
        private final Object[] values = new Object[255];

        public class_9222(class_1297 entity) {
            this.entity = entity;
        }

        public <T> class_9222 method_56912(class_2940<T> key, T value) {
            int id = key.id();
            if (keys[id] != null) {
                throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            }
            keys[id] = key;
            values[id] = value;
            return this;
        }

        /** The finished synched data. */
        public class_2945 build() {
            // Undefined ids stay null slots here; Minecraft's builder throws when any id of the
            // entity class is left undefined.
            return new class_2945(entity, keys, values);
        }
    }
}
