// Stand-in for Minecraft's class_2754 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** A block state property over (some of) the constants of an enum. */
public class class_2754<T extends Enum<T> & class_3542> extends class_2769<T> {
    private final List<T> values;

    protected class_2754(String name, Class<T> type, Collection<T> values) {
        super(name, type);
        // Two constants with the same serialized name are both kept here, while Minecraft's enum
        // property throws IllegalArgumentException for them.
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
    }

    public static <T extends Enum<T> & class_3542> class_2754<T> method_11850(String name, Class<T> type) {
        return new class_2754<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    public static <T extends Enum<T> & class_3542> class_2754<T> method_11849(String name, Class<T> type,
            Predicate<T> filter) {
        List<T> kept = new ArrayList<>();
        for (T value : type.getEnumConstants()) {
            if (filter.test(value)) kept.add(value);
        }
        return new class_2754<>(name, type, kept);
    }

    @Override
    public List<T> method_11898() {
        return values;
    }

    @Override
    public String method_11901(T value) {
        return value.method_15434();
    }
}
