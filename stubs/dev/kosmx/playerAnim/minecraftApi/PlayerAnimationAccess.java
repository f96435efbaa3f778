// Stand-in for PlayerAnimator's PlayerAnimationAccess (not served here): only what Melrovex calls.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2960;
import net.minecraft.class_742;

import org.jetbrains.annotations.Nullable;

/**
 * Each client player's animation stack and the layers the registered factories made for them (made on the
 * player's first use). Every known player's stack is ticked at the end of each client tick.
 */
public final class PlayerAnimationAccess {
    private static final Map<class_742, PlayerData> DATA = new WeakHashMap<>();

    static {
        ClientTickEvents.END_CLIENT_TICK.register(client -> tickAll());
    }

    /** The player's animation stack. */
    public static AnimationStack getPlayerAnimLayer(class_742 player) {
        return data(player).stack;
    }

    /** The layers made for the player by the registered factories, by id. */
    public static PlayerAssociatedAnimationData getPlayerAssociatedData(class_742 player) {
        return data(player).associated;
    }

    /** Ticks every known player's animation stack once. */
    public static synchronized void tickAll() {
        for (PlayerData data : DATA.values().toArray(new PlayerData[0])) data.stack.tick();
    }

    private static synchronized PlayerData data(class_742 player) {
        PlayerData data = DATA.computeIfAbsent(player, key -> new PlayerData());
        // Factories registered since the player's data was made add their layers now.
        for (PlayerAnimationFactory.FactoryHolder.Entry entry
                : PlayerAnimationFactory.ANIMATION_DATA_FACTORY.factories()) {
            // In this stub, layers are made on the player's first use and late factories still
            // reach existing players, unlike PlayerAnimator, which runs the factories once, when
            // the player entity is created.
            if (!data.made.add(entry)) continue;
            IAnimation layer = entry.factory().invoke(player);
            if (layer == null) continue;
            data.stack.addAnimLayer(entry.priority(), layer);
            if (entry.id() != null) data.associated.set(entry.id(), layer);
        }
        return data;
    }

    private PlayerAnimationAccess() {
    }

    /** The layers associated with a player, by id. */
    public static final class PlayerAssociatedAnimationData {
        private final Map<class_2960, IAnimation> layers = new HashMap<>();

        @Nullable
        public IAnimation get(class_2960 id) {
            return layers.get(id);
        }

        public void set(class_2960 id, @Nullable IAnimation animation) {
            if (animation == null) layers.remove(id);
            else layers.put(id, animation);
        }
    }

    private static final class PlayerData {
        final AnimationStack stack = new AnimationStack();
        final PlayerAssociatedAnimationData associated = new PlayerAssociatedAnimationData();
        final java.util.Set<PlayerAnimationFactory.FactoryHolder.Entry> made =
                java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    }
}
