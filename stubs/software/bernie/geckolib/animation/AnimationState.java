// Stand-in for GeckoLib's AnimationState (not served here): only what Melrovex calls.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** What a controller's handler sees when it picks the animation for a frame. */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float limbSwing;
    private final float limbSwingAmount;
    private final float partialTick;
    private final boolean isMoving;
    private double animationTick;
    private AnimationController<T> controller;

    public AnimationState(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving) {
        this.animatable = animatable;
        this.limbSwing = limbSwing;
        this.limbSwingAmount = limbSwingAmount;
        this.partialTick = partialTick;
        this.isMoving = isMoving;
        this.animationTick = animatable.getTick(animatable) + partialTick;
    }

    public AnimationState(T animatable, boolean isMoving) {
        this(animatable, 0, 0, 0, isMoving);
    }

    public float getLimbSwing() {
        return limbSwing;
    }

    public float getLimbSwingAmount() {
        return limbSwingAmount;
    }

    /** The fraction of a tick the frame is at. */
    public float getPartialTick() {
        return partialTick;
    }

    /** The animatable's clock (ticks) at the frame. */
    public double getAnimationTick() {
        return animationTick;
    }

    public void setAnimationTick(double animationTick) {
        this.animationTick = animationTick;
    }

    public T getAnimatable() {
        return animatable;
    }

    public boolean isMoving() {
        return isMoving;
    }

    public AnimationController<T> getController() {
        return controller;
    }

    public AnimationState<T> withController(AnimationController<T> controller) {
        this.controller = controller;
        return this;
    }

    /** Sets the controller's animation. */
    public void setAnimation(RawAnimation animation) {
        controller.setAnimation(animation);
    }

    /** Sets the controller's animation and keeps playing. */
    public PlayState setAndContinue(RawAnimation animation) {
        setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
