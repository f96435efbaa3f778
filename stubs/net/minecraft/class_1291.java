// Stand-in for Minecraft's class_1291 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** A mob effect: a category, a colour, attribute modifiers and a per-tick action. */
public class class_1291 {
    private final class_4081 category;
    private final int color;
    private final Map<class_6880<class_1320>, Modifier> modifiers = new LinkedHashMap<>();

    private record Modifier(class_2960 id, double amount, class_1322.class_1323 operation) {
    }

    protected class_1291(class_4081 category, int color) {
        this.category = category;
        this.color = color;
    }

    public class_4081 method_18792() {
        return category;
    }

    /** Adds a modifier applied while the effect is active, scaled by amplifier + 1. */
    public class_1291 method_5566(class_6880<class_1320> attribute, class_2960 id, double amount,
            class_1322.class_1323 operation) {
        modifiers.put(attribute, new Modifier(id, amount, operation));
        return this;
    }

    /** Whether the per-tick action runs this tick. */
    public boolean method_5552(int duration, int amplifier) {
        return false;
    }

    /** The per-tick action; false removes the effect. */
    public boolean method_5572(class_1309 entity, int amplifier) {
        return true;
    }

    /** Puts this effect's modifiers on an entity's attributes. */
    void addModifiers(class_5131 attributes, int amplifier) {
        for (Map.Entry<class_6880<class_1320>, Modifier> e : modifiers.entrySet()) {
            class_1324 instance = attributes.instance(e.getKey());
            if (instance != null) {
                Modifier m = e.getValue();
                instance.method_6200(m.id());
                instance.method_55696(new class_1322(m.id(), m.amount() * (amplifier + 1), m.operation()));
            }
        }
    }

    /** Takes this effect's modifiers off an entity's attributes. */
    void removeModifiers(class_5131 attributes) {
        for (Map.Entry<class_6880<class_1320>, Modifier> e : modifiers.entrySet()) {
            class_1324 instance = attributes.instance(e.getKey());
            if (instance != null) {
                instance.method_6200(e.getValue().id());
            }
        }
    }
}
