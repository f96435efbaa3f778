// Stand-in for GeckoLib's AnimationController (not served here): only what Melrovex calls.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * One animation layer of an animatable. Its handler picks the animation each frame ({@link #process});
 * a triggered animation, while set, takes the handler's place. No frames are computed here: the controller
 * keeps the animation that was set or triggered, and its speed. An animation with a stage that the model's
 * animation file lacks is not played (logged once per name, as GeckoLib does).
 */
public class AnimationController<T extends GeoAnimatable> {
    private static final Logger LOGGER = LoggerFactory.getLogger("GeckoLib");
    private static final Set<String> MISSING = ConcurrentHashMap.newKeySet();
    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new LinkedHashMap<>();
    private Function<T, Double> animationSpeedHandler = animatable -> 1.0;
    private double animationSpeed = 1.0;
    @Nullable
    private RawAnimation currentAnimation;
    @Nullable
    private String triggeredName;
    @Nullable
    private RawAnimation triggeredAnimation;
    private PlayState lastState = PlayState.STOP;

    public AnimationController(T animatable, String name, int transitionTickTime,
                               AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return name;
    }

    public T getAnimatable() {
        return animatable;
    }

    public int getTransitionLength() {
        return transitionLength;
    }

    /** Makes an animation triggerable by name ({@code triggerAnim}). */
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public AnimationController<T> setAnimationSpeedHandler(Function<T, Double> speedHandler) {
        this.animationSpeedHandler = speedHandler;
        return this;
    }

    public AnimationController<T> setAnimationSpeed(double speed) {
        return setAnimationSpeedHandler(animatable -> speed);
    }

    /** The speed the handler gives now (1 is normal). */
    public double getAnimationSpeed() {
        animationSpeed = animationSpeedHandler.apply(animatable);
        return animationSpeed;
    }

    public void setAnimation(@Nullable RawAnimation animation) {
        this.currentAnimation = animation;
    }

    /** Plays the named triggerable animation; false if this controller has none by that name. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) {
            return false;
        }
        triggeredName = animName;
        triggeredAnimation = animation;
        currentAnimation = animation;
        return true;
    }

    /** Stops the triggered animation (only if it is {@code animName}, when given). */
    public void stopTriggeredAnimation(@Nullable String animName) {
        if (triggeredName != null && (animName == null || animName.equals(triggeredName))) {
            triggeredName = null;
            triggeredAnimation = null;
            currentAnimation = null;
        }
    }

    @Nullable
    public String getTriggeredAnimationName() {
        return triggeredName;
    }

    /** The animation playing: the triggered one, else the one the handler last set. */
    @Nullable
    public RawAnimation getCurrentRawAnimation() {
        return triggeredAnimation != null ? triggeredAnimation : currentAnimation;
    }

    /**
     * Runs one frame: the handler picks the animation unless a triggered one plays; an animation that is not
     * all in {@code available} (the animation file's names) stops instead.
     */
    public PlayState process(boolean isMoving, Set<String> available) {
        getAnimationSpeed();
        // A triggered animation stays until stopped; GeckoLib also drops it once it has finished
        // playing.
        if (triggeredAnimation != null) {
            if (!found(triggeredAnimation, available)) {
                stopTriggeredAnimation(null);
                lastState = PlayState.STOP;
                return lastState;
            }
            lastState = PlayState.CONTINUE;
            return lastState;
        }
        AnimationState<T> state = new AnimationState<>(animatable, isMoving).withController(this);
        lastState = stateHandler.handle(state);
        if (lastState == PlayState.CONTINUE && currentAnimation != null && !found(currentAnimation, available)) {
            lastState = PlayState.STOP;
        }
        if (lastState == PlayState.STOP) {
            currentAnimation = null;
        }
        return lastState;
    }

    private boolean found(RawAnimation animation, Set<String> available) {
        boolean all = true;
        for (RawAnimation.Stage stage : animation.getAnimationStages()) {
            if (!available.contains(stage.animationName())) {
                all = false;
                if (MISSING.add(stage.animationName() + "/" + animatable.getClass().getName())) {
                    LOGGER.warn("Unable to find animation: {} for {}", stage.animationName(),
                            animatable.getClass().getSimpleName());
                }
            }
        }
        return all;
    }

    public PlayState getLastState() {
        return lastState;
    }

    /** Picks the animation of a frame. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
