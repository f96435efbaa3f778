// Stand-in for PlayerAnimator's Vec3f (not served here): only what Melrovex calls.
package dev.kosmx.playerAnim.core.util;

/** Three floats: a body part's position, rotation or bend. */
public record Vec3f(float x, float y, float z) {
    public static final Vec3f ZERO = new Vec3f(0f, 0f, 0f);

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
