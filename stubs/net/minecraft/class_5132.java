// Stand-in for Minecraft's class_5132 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** The default attributes of an entity type. */
public class class_5132 {
    private final Map<class_6880<class_1320>, Double> bases;

    class_5132(Map<class_6880<class_1320>, Double> bases) {
        this.bases = Map.copyOf(bases);
    }

    public static class_5133 builder() {
        return new class_5133();
    }

    public boolean has(class_6880<class_1320> attribute) {
        return bases.containsKey(attribute);
    }

    /** A fresh instance of an attribute with this supplier's base value. */
    public class_1324 createInstance(class_6880<class_1320> attribute) {
        Double base = bases.get(attribute);
        if (base == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.comp_349());
        }
        return new class_1324(attribute, base);
    }

    public double value(class_6880<class_1320> attribute) {
        return createInstance(attribute).value();
    }

    public double baseValue(class_6880<class_1320> attribute) {
        return createInstance(attribute).baseValue();
    }

    /** Collects attributes with their base values. */
    public static class class_5133 {
        private final Map<class_6880<class_1320>, Double> bases = new LinkedHashMap<>();

        public class_5133 add(class_6880<class_1320> attribute) {
            bases.put(attribute, attribute.comp_349().defaultValue());
            return this;
        }

        public class_5133 method_26868(class_6880<class_1320> attribute, double value) {
            bases.put(attribute, value);
            return this;
        }

        public class_5132 build() {
            return new class_5132(bases);
        }
    }
}
