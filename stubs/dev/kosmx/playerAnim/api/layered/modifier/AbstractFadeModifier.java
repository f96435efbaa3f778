// Stand-in for PlayerAnimator's AbstractFadeModifier (not served here): only what Melrovex calls.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.core.util.Ease;

/** A cross-fade between two animations over a number of ticks, along an easing curve. */
public abstract class AbstractFadeModifier {
    private final int length;
    private final Ease ease;

    protected AbstractFadeModifier(int length, Ease ease) {
        this.length = length;
        this.ease = ease;
    }

    /** The standard fade: the new animation blends in over {@code length} ticks. */
    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return new AbstractFadeModifier(length, ease) {
        };
    }

    public int getLength() {
        return length;
    }

    /** How far the new animation has blended in after {@code ticks} ticks (0..1). */
    public float progress(float ticks) {
        return length <= 0 ? 1f : ease.invoke(Math.min(1f, Math.max(0f, ticks / length)));
    }
}
