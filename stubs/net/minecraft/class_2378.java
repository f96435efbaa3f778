// Stand-in for Minecraft's class_2378 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * A registry: ids, keys and numeric ids mapped both ways to values, in insertion order, with tags.
 * It never freezes, so the mod's static initialisers can register at any time.
 */
public class class_2378<T> implements class_7225.class_7226<T>, Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final class_2960 defaultId;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
    private final List<class_6880.class_6883<T>> byNumber = new ArrayList<>();
    private final Map<T, Integer> numbers = new IdentityHashMap<>();
    private final Map<class_6862<T>, Set<class_6880.class_6883<T>>> tags = new LinkedHashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this(key, null);
    }

    /** A registry whose lookups by a missing id answer the value registered under defaultId. */
    public class_2378(class_5321<? extends class_2378<T>> key, class_2960 defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** register: adds value under id and answers the value. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        registry.add(id, value);
        return value;
    }

    /** registerForHolder: adds value under id and answers its reference. */
    public static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T value) {
        return registry.add(id, value);
    }

    /** Adds one value; an id may be registered once. */
    public synchronized class_6880.class_6883<T> add(class_2960 id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + key.method_29177());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key.method_29177() + ": " + id);
        }
        class_6880.class_6883<T> ref = new class_6880.class_6883<>(class_5321.method_29179(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        numbers.put(value, byNumber.size());
        byNumber.add(ref);
        return ref;
    }

    /** Puts a registered value into a tag (tags come from data files or from whoever sets up the game). */
    public synchronized void addToTag(class_6862<T> tag, T value) {
        class_6880.class_6883<T> ref = byValue.get(value);
        if (ref == null) {
            throw new IllegalArgumentException("Not registered in " + key.method_29177() + ": " + value);
        }
        // Tags here only grow, one value at a time. Minecraft binds all tags at once from data and
        // replaces the earlier ones.
        tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).add(ref);
        ref.addTag(tag);
    }

    @Override
    public class_5321<? extends class_2378<? extends T>> method_46765() {
        return key;
    }

    /** getKey: the id of a value, or null (or the default id) if it is not registered. */
    public class_2960 method_10221(T value) {
        class_6880.class_6883<T> ref = byValue.get(value);
        if (ref != null) {
            return ref.method_40237().method_29177();
        }
        return defaultId;
    }

    /** getResourceKey */
    public Optional<class_5321<T>> method_29113(T value) {
        class_6880.class_6883<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.method_40237());
    }

    /** getId: the numeric id, or -1. */
    public int method_10206(T value) {
        Integer n = numbers.get(value);
        return n == null ? -1 : n;
    }

    /** byId: the value with a numeric id, or null. */
    public T method_10200(int id) {
        return id >= 0 && id < byNumber.size() ? byNumber.get(id).comp_349() : null;
    }

    /** get(ResourceLocation): the value, or the default value, or null. */
    public T method_10223(class_2960 id) {
        class_6880.class_6883<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultId != null) {
            ref = byId.get(defaultId);
        }
        return ref == null ? null : ref.comp_349();
    }

    /** getOptional(ResourceLocation) */
    public Optional<T> method_17966(class_2960 id) {
        class_6880.class_6883<T> ref = id == null ? null : byId.get(id);
        return ref == null ? Optional.empty() : Optional.of(ref.comp_349());
    }

    /** containsKey */
    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    /** keySet: every id, in registration order. */
    public Set<class_2960> method_10235() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    /** stream */
    public Stream<T> method_10220() {
        return byNumber.stream().map(class_6880.class_6883::comp_349);
    }

    /** size */
    public int method_10204() {
        return byNumber.size();
    }

    /** getHolder(ResourceKey) */
    public Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key) {
        return key == null ? Optional.empty() : Optional.ofNullable(byId.get(key.method_29177()));
    }

    /** getHolderOrThrow(ResourceKey) */
    public class_6880.class_6883<T> method_40290(class_5321<T> key) {
        return method_40264(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key.method_29177() + ": " + key));
    }

    /** wrapAsHolder: the reference of a registered value, else a direct holder. */
    public class_6880<T> method_47983(T value) {
        class_6880.class_6883<T> ref = byValue.get(value);
        return ref != null ? ref : class_6880.method_40223(value);
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key) {
        return method_40264(key);
    }

    @Override
    public Stream<class_6880.class_6883<T>> method_42017() {
        return byNumber.stream();
    }

    @Override
    public Iterator<T> iterator() {
        return method_10220().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.method_29177() + "]";
    }
}
