// Stand-in for Fabric API's ParticleFactoryRegistry (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_707;

import org.jetbrains.annotations.Nullable;

/** The client factories of particle types: a factory outright, or one made from the type's sprites. */
public final class ParticleFactoryRegistry {
    private static final ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry();

    private final Map<class_2396<?>, class_707<?>> factories = new LinkedHashMap<>();
    private final Map<class_2396<?>, PendingParticleFactory<?>> pending = new LinkedHashMap<>();

    private ParticleFactoryRegistry() {
    }

    public static ParticleFactoryRegistry getInstance() {
        return INSTANCE;
    }

    public <T extends class_2394> void register(class_2396<T> type, class_707<T> factory) {
        factories.put(type, factory);
    }

    public <T extends class_2394> void register(class_2396<T> type, PendingParticleFactory<T> constructor) {
        pending.put(type, constructor);
    }

    /** The factory given outright for a type, or null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends class_2394> class_707<T> factory(class_2396<T> type) {
        return (class_707<T>) factories.get(type);
    }

    /** The sprite-taking constructor registered for a type, or null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends class_2394> PendingParticleFactory<T> pending(class_2396<T> type) {
        return (PendingParticleFactory<T>) pending.get(type);
    }

    /** The factory of a type: given outright, or made now from the sprites given. */
    @Nullable
    public <T extends class_2394> class_707<T> create(class_2396<T> type, FabricSpriteProvider sprites) {
        class_707<T> factory = factory(type);
        if (factory != null) {
            return factory;
        }
        PendingParticleFactory<T> constructor = pending(type);
        return constructor == null ? null : constructor.create(sprites);
    }

    public Map<class_2396<?>, PendingParticleFactory<?>> allPending() {
        return Collections.unmodifiableMap(pending);
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends class_2394> {
        class_707<T> create(FabricSpriteProvider provider);
    }
}
