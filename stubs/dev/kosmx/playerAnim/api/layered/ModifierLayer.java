// Stand-in for PlayerAnimator's ModifierLayer (not served here): only what Melrovex calls.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import org.jetbrains.annotations.Nullable;

/**
 * A layer holding one animation at a time. A replacement with a fade takes over at once and the layer stays
 * active until the fade has run out, even when the new animation is none.
 */
public class ModifierLayer<T extends IAnimation> implements IAnimation {
    @Nullable
    private T animation;
    @Nullable
    private AbstractFadeModifier fade;
    private int fadeTick;

    public ModifierLayer() {
    }

    @Nullable
    public T getAnimation() {
        return animation;
    }

    /** Plays the animation at once (null: none). */
    public void setAnimation(@Nullable T animation) {
        this.animation = animation;
        this.fade = null;
    }

    /** Plays the animation (null: none), blending from the current one over the fade. */
    public void replaceAnimationWithFade(AbstractFadeModifier fadeModifier, @Nullable T newAnimation) {
        this.animation = newAnimation;
        this.fade = fadeModifier.getLength() > 0 ? fadeModifier : null;
        this.fadeTick = 0;
    }

    @Override
    public boolean isActive() {
        return fade != null || animation != null && animation.isActive();
    }

    @Override
    public void tick() {
        if (fade != null && ++fadeTick >= fade.getLength()) fade = null;
        if (animation != null) animation.tick();
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        // The fade never blends transforms in this stub, unlike PlayerAnimator, which mixes the
        // old and new animations across it.
        return animation == null ? value0 : animation.get3DTransform(modelName, type, tickDelta, value0);
    }

    @Override
    public FirstPersonMode getFirstPersonMode(float tickDelta) {
        return animation == null ? FirstPersonMode.NONE : animation.getFirstPersonMode(tickDelta);
    }

    @Override
    public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        return animation == null ? new FirstPersonConfiguration() : animation.getFirstPersonConfiguration(tickDelta);
    }
}
