// Stand-in for Fabric API's FabricEntityType (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1317;
import net.minecraft.class_2902;
import net.minecraft.class_5132;
import net.minecraft.class_9169;

import org.jetbrains.annotations.Nullable;

/** Fabric's additions to entity types. */
public final class FabricEntityType {

    private FabricEntityType() {
    }

    /** Entity type builders with Fabric's extra settings. */
    public static final class Builder {

        /**
         * An entity type builder for a mob, with the Fabric mob settings given by {@code mobBuilder}: its
         * default attributes go onto the type, its spawn restriction's predicate becomes the type's spawn rule.
         */
        public static <T extends class_1308> class_1299.class_1300<T> createMob(class_1299.class_4049<T> factory,
                class_1311 spawnGroup, UnaryOperator<Mob<T>> mobBuilder) {
            Mob<T> mob = mobBuilder.apply(new Mob<>());
            class_1299.class_1300<T> builder = class_1299.class_1300.method_5903(factory, spawnGroup);
            if (mob.defaultAttributes != null) {
                builder.attributes(mob.defaultAttributes);
            }
            if (mob.restriction != null) {
                // Only the predicate is used here: this stub ignores the location and heightmap,
                // while Fabric API registers all three with the game's spawn restrictions.
                builder.spawnRule(mob.restriction.predicate());
            }
            return builder;
        }

        /** Where and when a mob may spawn naturally. */
        public record SpawnRestriction<T extends class_1308>(class_9169 location, class_2902.class_2903 heightmap,
                class_1317.class_4306<T> predicate) {
        }

        /** The Fabric settings of a mob's entity type. */
        public static final class Mob<T extends class_1308> {
            @Nullable
            private Supplier<class_5132.class_5133> defaultAttributes;
            @Nullable
            private SpawnRestriction<T> restriction;

            private Mob() {
            }

            public Mob<T> spawnRestriction(class_9169 location, class_2902.class_2903 heightmap,
                    class_1317.class_4306<T> predicate) {
                this.restriction = new SpawnRestriction<>(location, heightmap, predicate);
                return this;
            }

            public Mob<T> defaultAttributes(Supplier<class_5132.class_5133> defaultAttributes) {
                this.defaultAttributes = defaultAttributes;
                return this;
            }
        }

        private Builder() {
        }
    }
}
