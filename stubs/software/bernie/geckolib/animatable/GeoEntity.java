// Stand-in for GeckoLib's GeoEntity (not served here): only what Melrovex calls.
package software.bernie.geckolib.animatable;

import net.minecraft.class_1297;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animation.AnimatableManager;

/**
 * An entity animated by GeckoLib. Triggered animations are recorded on the entity's controllers (on the
 * server as on the client: both sides share this process).
 */
public interface GeoEntity extends GeoAnimatable {

    @Override
    default double getTick(Object entity) {
        return ((class_1297) this).field_6012;
    }

    /** Plays a triggerable animation of the controller (any controller that has it, if null). */
    default void triggerAnim(@Nullable String controllerName, String animName) {
        // Triggered locally on either side; GeckoLib, on the server, sends this to tracking
        // clients instead.
        AnimatableManager<?> manager = getAnimatableInstanceCache().getManagerForId(((class_1297) this).method_5628());
        manager.tryTriggerAnimation(controllerName, animName);
    }

    /** Stops the controller's triggered animation (only if it is {@code animName}, when given). */
    default void stopTriggeredAnim(@Nullable String controllerName, @Nullable String animName) {
        AnimatableManager<?> manager = getAnimatableInstanceCache().getManagerForId(((class_1297) this).method_5628());
        manager.stopTriggeredAnimation(controllerName, animName);
    }
}
