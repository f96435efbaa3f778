// Stand-in for PlayerAnimator's PlayerAnimationFactory (not served here): only what Melrovex calls.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.ArrayList;
import java.util.List;

import dev.kosmx.playerAnim.api.layered.IAnimation;

import net.minecraft.class_2960;
import net.minecraft.class_742;

import org.jetbrains.annotations.Nullable;

/** Makes a player's animation layer; the registered factories run for each player when their data is made. */
@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    @Nullable
    IAnimation invoke(class_742 player);

    /** The registered factories, each with the id its layer is found by and its priority. */
    final class FactoryHolder {
        private final List<Entry> factories = new ArrayList<>();

        private FactoryHolder() {
        }

        /** Registers a layer factory; each player gets the layer under {@code id} at {@code priority}. */
        public synchronized void registerFactory(@Nullable class_2960 id, int priority, PlayerAnimationFactory factory) {
            factories.add(new Entry(id, priority, factory));
        }

        /** The factories registered so far, in order. */
        public synchronized List<Entry> factories() {
            return List.copyOf(factories);
        }

        /** One registered factory. */
        public record Entry(@Nullable class_2960 id, int priority, PlayerAnimationFactory factory) {
        }
    }
}
