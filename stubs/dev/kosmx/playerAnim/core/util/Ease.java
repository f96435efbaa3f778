// Stand-in for PlayerAnimator's Ease (not served here): only what Melrovex calls.
package dev.kosmx.playerAnim.core.util;

/** Easing curves, mapping progress 0..1 to 0..1. */
public enum Ease {
    INOUTSINE;

    public float invoke(float t) {
        return (float) (-(Math.cos(Math.PI * t) - 1.0) / 2.0);
    }
}
