// Stand-in for Minecraft's class_1058 (not served here): only what Melrovex calls.
package net.minecraft;

/** A sprite in an atlas: its id and its rectangle in the atlas's uv space. */
public class class_1058 {
    private final class_2960 atlas;
    private final class_2960 id;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public class_1058(class_2960 atlas, class_2960 id, float u0, float v0, float u1, float v1) {
        this.atlas = atlas;
        this.id = id;
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;
    }

    /** The atlas id. */
    public class_2960 atlasLocation() {
        return atlas;
    }

    /** Left u. */
    public float method_4594() {
        return u0;
    }

    /** Right u. */
    public float method_4577() {
        return u1;
    }

    /** Top v. */
    public float method_4593() {
        return v0;
    }

    /** Bottom v. */
    public float method_4575() {
        return v1;
    }

    /** The u at a fraction (0..1) across the sprite. */
    public float method_4580(float fraction) {
        return u0 + (u1 - u0) * fraction;
    }

    /** The v at a fraction (0..1) down the sprite. */
    public float method_4570(float fraction) {
        return v0 + (v1 - v0) * fraction;
    }

    @Override
    public String toString() {
        return "Sprite[" + id + " in " + atlas + "]";
    }
}
