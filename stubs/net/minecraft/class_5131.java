// Stand-in for Minecraft's class_5131 (not served here): the attribute map a living entity keeps.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** The attributes of one entity, made from its type's defaults on first use. */
public class class_5131 {
    private final class_5132 supplier;
    private final Map<class_6880<class_1320>, class_1324> instances = new LinkedHashMap<>();

    public class_5131(class_5132 supplier) {
        this.supplier = supplier;
    }

    @Nullable
    public class_1324 instance(class_6880<class_1320> attribute) {
        class_1324 instance = instances.get(attribute);
        if (instance == null && supplier.has(attribute)) {
            instance = supplier.createInstance(attribute);
            instances.put(attribute, instance);
        }
        return instance;
    }

    public double value(class_6880<class_1320> attribute) {
        class_1324 instance = instance(attribute);
        // Missing attributes give their default here; Minecraft's supplier throws instead.
        return instance != null ? instance.value() : attribute.comp_349().defaultValue();
    }

    public double baseValue(class_6880<class_1320> attribute) {
        class_1324 instance = instance(attribute);
        return instance != null ? instance.baseValue() : attribute.comp_349().defaultValue();
    }
}
