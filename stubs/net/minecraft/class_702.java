// Stand-in for Minecraft's class_702 (not served here): the client's particle engine, only what the jobs need.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * The client's particles: a particle is made by its type's registered factory (a sprite-taking one gets the
 * type's sprite, <namespace>:particle/<path> on the block atlas), kept while alive and ticked with the client.
 */
public class class_702 {
    private final Map<class_2396<?>, class_707<?>> factories = new HashMap<>();
    private final List<class_703> particles = new ArrayList<>();

    /** Adds a particle in the level made by the type's factory; the particle, or null if none was made. */
    @Nullable
    public <T extends class_2394> class_703 add(T options, class_638 level, double x, double y, double z,
            double xd, double yd, double zd) {
        class_707<T> factory = factory(options);
        class_703 particle = factory == null ? null : factory.method_3090(options, level, x, y, z, xd, yd, zd);
        if (particle != null) {
            particles.add(particle);
        }
        return particle;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private <T extends class_2394> class_707<T> factory(T options) {
        class_2396<T> type = (class_2396<T>) options.method_10295();
        return (class_707<T>) factories.computeIfAbsent(type, t -> {
            class_2960 id = class_7923.field_41180.method_10221(t);
            class_1058 sprite = new class_1058(class_1059.field_5275,
                    id == null ? class_2960.method_60656("missingno")
                            : class_2960.method_60655(id.method_12836(), "particle/" + id.method_12832()),
                    0, 0, 1, 1);
            return ParticleFactoryRegistry.getInstance().create(type, new FabricSpriteProvider() {
                @Override
                public class_1058 method_18138(int age, int lifetime) {
                    return sprite;
                }

                @Override
                public class_1058 method_18139(class_5819 random) {
                    return sprite;
                }
            });
        });
    }

    /** One client tick: each particle ticks, the dead ones go. */
    public void tick() {
        for (class_703 particle : new ArrayList<>(particles)) {
            particle.method_3070();
        }
        particles.removeIf(particle -> !particle.method_3086());
    }

    /** The live particles, oldest first. */
    public List<class_703> particles() {
        return Collections.unmodifiableList(particles);
    }
}
