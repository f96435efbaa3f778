// Stand-in for Minecraft's class_702 (not served here): the particle engine, for the mod's particle types.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * The client's particles. On a resource reload each particle type registered with a sprite-taking factory
 * reads its definition, {@code particles/<id>.json} ({@code textures}: sprite ids of the particle atlas, under
 * {@code particle/}), and gets its factory made from those sprites; such a type with no definition fails the
 * reload, as in the game. A particle is made through its type's factory, kept while alive and ticked with the
 * client.
 */
public class class_702 {
    /** The particle atlas. */
    public static final class_2960 ATLAS = class_2960.method_60655("minecraft", "textures/atlas/particles.png");

    private final Map<class_2396<?>, class_707<?>> factories = new HashMap<>();
    private final List<class_703> particles = new ArrayList<>();

    public class_702() {
    }

    /** The reload's particle step (not Minecraft's name): definitions read, sprite-taking factories made. */
    public void reload(class_3300 resources, class_1059 atlas) {
        factories.clear();
        ParticleFactoryRegistry registry = ParticleFactoryRegistry.getInstance();
        for (Map.Entry<class_2396<?>, ParticleFactoryRegistry.PendingParticleFactory<?>> entry
                : registry.allPending().entrySet()) {
            class_2960 id = class_7923.field_41180.method_10221(entry.getKey());
            List<class_1058> sprites = new ArrayList<>();
            try {
                JsonObject definition = class_5944.readJson(resources,
                        class_2960.method_60655(id.method_12836(), "particles/" + id.method_12832() + ".json"));
                for (JsonElement texture : definition.getAsJsonArray("textures")) {
                    class_2960 sprite = class_2960.method_60654(texture.getAsString());
                    sprites.add(atlas.method_4608(class_2960.method_60655(sprite.method_12836(),
                            "particle/" + sprite.method_12832())));
                }
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Missing texture list for particle " + id, e);
            }
            factories.put(entry.getKey(), entry.getValue().create(new Sprites(sprites)));
        }
    }

    /** The factory of a type: registered outright, or made from its sprites at the last reload. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends class_2394> class_707<T> factory(class_2396<T> type) {
        class_707<T> given = ParticleFactoryRegistry.getInstance().factory(type);
        return given != null ? given : (class_707<T>) factories.get(type);
    }

    /** Makes a particle through its type's factory and keeps it (null if the type has no factory or makes none). */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends class_2394> class_703 add(T options, class_638 level, double x, double y, double z,
                                                double xd, double yd, double zd) {
        class_707<T> factory = factory((class_2396<T>) options.method_10295());
        class_703 particle = factory == null ? null : factory.method_3090(options, level, x, y, z, xd, yd, zd);
        if (particle != null) {
            // No cap here; the game keeps at most 16384 particles per render group, dropping the
            // oldest.
            particles.add(particle);
        }
        return particle;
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

    /** A type's sprites: by age across a lifetime, or at random. */
    private record Sprites(List<class_1058> sprites) implements FabricSpriteProvider {
        @Override
        public class_1058 method_18138(int age, int lifetime) {
            // The game picks age * (n - 1) / lifetime instead: with 4 sprites, lifetime 8 and age
            // 4 it gives sprite 1 where this gives 2.
            return sprites.get(lifetime <= 0 ? 0 : Math.min(sprites.size() - 1, age * sprites.size() / lifetime));
        }

        @Override
        public class_1058 method_18139(class_5819 random) {
            return sprites.get(random.method_43048(sprites.size()));
        }
    }
}
