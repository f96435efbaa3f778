// Stand-in for Minecraft's class_1324 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/** One attribute on one entity: a base value and modifiers that compute the value. */
public class class_1324 {
    private final class_6880<class_1320> attribute;
    private double baseValue;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();
    private final Set<class_2960> permanent = new java.util.HashSet<>();

    public class_1324(class_6880<class_1320> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double baseValue() {
        return baseValue;
    }

    /**
     * The value is recomputed on every call. Minecraft's attribute instance caches it and, on each
     * modifier change, marks itself dirty and notifies its owner; nothing here does that.
     */
    public double value() {
        double value = baseValue;
        for (class_1322 m : modifiers.values()) {
            if (m.operation() == class_1322.class_1323.field_6328) {
                value += m.amount();
            }
        }
        double result = value;
        for (class_1322 m : modifiers.values()) {
            if (m.operation() == class_1322.class_1323.field_6330) {
                result += value * m.amount();
            }
        }
        for (class_1322 m : modifiers.values()) {
            if (m.operation() == class_1322.class_1323.field_6331) {
                result *= 1.0 + m.amount();
            }
        }
        return attribute.comp_349().sanitize(result);
    }

    public boolean method_6196(class_2960 id) {
        return modifiers.containsKey(id);
    }

    public void method_26835(class_1322 modifier) {
        if (modifiers.putIfAbsent(modifier.comp_2447(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void method_26837(class_1322 modifier) {
        method_26835(modifier);
        permanent.add(modifier.comp_2447());
    }

    public void method_55696(class_1322 modifier) {
        modifiers.put(modifier.comp_2447(), modifier);
    }

    public boolean method_6200(class_2960 id) {
        permanent.remove(id);
        return modifiers.remove(id) != null;
    }

}
