// Stand-in for Minecraft's class_2689 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The properties of an owner (a block) and its states, one per combination of values.
 * States are made on first use and kept, so each combination has exactly one state object.
 */
public class class_2689<O, S> {
    /** Makes the state object for an owner and a combination of values. */
    public interface Factory<O, S> {
        S create(O owner, Map<class_2769<?>, Comparable<?>> values, class_2689<O, S> definition);
    }

    private final O owner;
    private final Map<String, class_2769<?>> properties;
    private final Factory<O, S> factory;
    private final Map<Map<class_2769<?>, Comparable<?>>, S> states = new HashMap<>();
    private List<S> all;

    private class_2689(O owner, Map<String, class_2769<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        // Properties keep the order they were added in; Minecraft sorts them by name, which
        // changes the order of method_11662 and of state strings.
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
        this.factory = factory;
    }

    public O method_11660() {
        return owner;
    }

    public Collection<class_2769<?>> method_11659() {
        return properties.values();
    }

    public class_2769<?> method_11663(String name) {
        return properties.get(name);
    }

    /** The first state: each property at its first value. */
    public S method_11664() {
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (class_2769<?> property : properties.values()) values.put(property, property.method_11898().get(0));
        return stateFor(values);
    }

    /** Every state, made on demand. */
    public List<S> method_11662() {
        // States are made on first use here; Minecraft builds every state when the definition is
        // made.
        if (all == null) {
            List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
            combos.add(new LinkedHashMap<>());
            for (class_2769<?> property : properties.values()) {
                List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<class_2769<?>, Comparable<?>> combo : combos) {
                    for (Comparable<?> value : property.method_11898()) {
                        Map<class_2769<?>, Comparable<?>> copy = new LinkedHashMap<>(combo);
                        copy.put(property, value);
                        next.add(copy);
                    }
                }
                combos = next;
            }
            List<S> made = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> combo : combos) made.add(stateFor(combo));
            all = Collections.unmodifiableList(made);
        }
        return all;
    }

    /** The one state for these values (keys must be exactly this definition's properties). */
    public S stateFor(Map<class_2769<?>, Comparable<?>> values) {
        S state = states.get(values);
        if (state == null) {
            Map<class_2769<?>, Comparable<?>> key = Collections.unmodifiableMap(new LinkedHashMap<>(values));
            state = factory.create(owner, key, this);
            states.put(key, state);
        }
        return state;
    }

    public boolean has(class_2769<?> property) {
        return properties.get(property.method_11899()) == property;
    }

    /** Collects the properties of an owner. */
    public static class class_2690<O, S> {
        private final O owner;
        private final Map<String, class_2769<?>> properties = new LinkedHashMap<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        public class_2690<O, S> method_11667(class_2769<?>... added) {
            for (class_2769<?> property : added) {
                if (properties.containsKey(property.method_11899())) {
                    throw new IllegalArgumentException(owner + " has property " + property.method_11899() + " twice");
                }
                properties.put(property.method_11899(), property);
            }
            return this;
        }

        public class_2689<O, S> method_11668(Factory<O, S> factory) {
            return new class_2689<>(owner, properties, factory);
        }
    }
}
