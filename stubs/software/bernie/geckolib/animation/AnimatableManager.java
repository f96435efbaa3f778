// Stand-in for GeckoLib's AnimatableManager (not served here): only what Melrovex calls.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** The controllers of one animatable instance, registered by the animatable when the manager is made. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        List<AnimationController<? extends GeoAnimatable>> added = new ArrayList<>();
        animatable.registerControllers(new ControllerRegistrar(added));
        for (AnimationController<? extends GeoAnimatable> controller : added) {
            controllers.put(controller.getName(), (AnimationController<T>) controller);
        }
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return Collections.unmodifiableMap(controllers);
    }

    @Nullable
    public AnimationController<T> getController(String name) {
        return controllers.get(name);
    }

    /** Triggers the animation on the named controller, or on every controller that has it if the name is null. */
    public void tryTriggerAnimation(@Nullable String controllerName, String animName) {
        for (AnimationController<T> controller : controllers.values()) {
            if (controllerName == null || controllerName.equals(controller.getName())) {
                if (controller.tryTriggerAnimation(animName) && controllerName == null) {
                    return;
                }
            }
        }
    }

    public void stopTriggeredAnimation(@Nullable String controllerName, @Nullable String animName) {
        for (AnimationController<T> controller : controllers.values()) {
            if (controllerName == null || controllerName.equals(controller.getName())) {
                controller.stopTriggeredAnimation(animName);
            }
        }
    }

    /** Where an animatable adds its controllers. */
    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            Collections.addAll(this.controllers, controllers);
            return this;
        }

        public ControllerRegistrar remove(String name) {
            controllers.removeIf(controller -> controller.getName().equals(name));
            return this;
        }
    }
}
