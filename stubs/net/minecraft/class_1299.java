// Stand-in for Minecraft's class_1299 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/** An entity type: how to make the entity, its size, category and default attributes. */
public class class_1299<T extends class_1297> {

    /** Makes an entity of a type in a level. */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 level);
    }

    private final class_4049<T> factory;
    private final class_1311 category;
    private final class_4048 dimensions;
    private final float eyeHeight;
    private final boolean fireImmune;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final String id;
    @Nullable
    private final Supplier<class_5132.class_5133> attributes;
    @Nullable
    private class_5132 builtAttributes;

    class_1299(class_4049<T> factory, class_1311 category, class_4048 dimensions, float eyeHeight,
            boolean fireImmune, int clientTrackingRange, int updateInterval, String id,
            @Nullable Supplier<class_5132.class_5133> attributes) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.eyeHeight = eyeHeight;
        this.fireImmune = fireImmune;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.id = id;
        this.attributes = attributes;
    }

    /** Makes a new entity of this type in a level (not yet added to it). */
    @Nullable
    public T method_5883(class_1937 level) {
        return factory.create(this, level);
    }

    /** The eye height set on the builder, or -1. */
    public float eyeHeight() {
        return eyeHeight;
    }

    public class_4048 method_18386() {
        return dimensions;
    }

    /** The default attributes for living entities of this type, or null. */
    @Nullable
    public class_5132 defaultAttributes() {
        if (builtAttributes == null && attributes != null) {
            builtAttributes = attributes.get().build();
        }
        return builtAttributes;
    }

    public class_2561 description() {
        class_2960 key = class_7923.field_41177.method_10221(this);
        return class_2561.method_43471(key == null ? "entity." + id
                : "entity." + key.method_12836() + "." + key.method_12832());
    }

    /** Whether this type is in an entity-type tag. */
    public boolean method_20210(class_6862<class_1299<?>> tag) {
        return class_7923.field_41177.method_47983(this).method_40220(tag);
    }

    @Override
    public String toString() {
        return "EntityType[" + id + "]";
    }

    /** Collects an entity type's settings. */
    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private final class_1311 category;
        private class_4048 dimensions = class_4048.of(0.6F, 1.8F);
        /**
         * Eye height left unset stays -1 here, while Minecraft takes 0.85 of the height.
         */
        private float eyeHeight = -1.0F;
        private boolean fireImmune;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        @Nullable
        private Supplier<class_5132.class_5133> attributes;
        @Nullable
        private class_1317.class_4306<T> spawnRule;

        protected class_1300(class_4049<T> factory, class_1311 category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 category) {
            return new class_1300<>(factory, category);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.dimensions = class_4048.of(width, height);
            return this;
        }

        public class_1300<T> method_55687(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public class_1300<T> method_19947() {
            this.fireImmune = true;
            return this;
        }

        public class_1300<T> method_5904() {
            // This does nothing in the stub, while in Minecraft it stops /summon from making this
            // type.
            return this;
        }

        public class_1300<T> method_27299(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public class_1300<T> method_27300(int interval) {
            this.updateInterval = interval;
            return this;
        }

        /**
         * Default attributes for the type being built (what Fabric's mob builder's
         * defaultAttributes sets).
         */
        public class_1300<T> attributes(Supplier<class_5132.class_5133> attributes) {
            this.attributes = attributes;
            return this;
        }

        /** The spawn rule for the type being built (what Fabric's mob builder's spawnRestriction sets). */
        public class_1300<T> spawnRule(class_1317.class_4306<T> rule) {
            this.spawnRule = rule;
            return this;
        }

        public class_1299<T> method_5905(String id) {
            class_1299<T> type = new class_1299<>(factory, category, dimensions, eyeHeight, fireImmune,
                    clientTrackingRange, updateInterval, id, attributes);
            if (spawnRule != null) {
                class_1317.register(type, spawnRule);
            }
            return type;
        }
    }
}
