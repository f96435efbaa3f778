// Stand-in for Minecraft's class_4003 (not served here): only what Melrovex calls.
package net.minecraft;

/** A quad particle textured by a sprite of the particle atlas. */
public abstract class class_4003 extends class_3940 {
    protected class_1058 field_17886;

    protected class_4003(class_638 level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected class_4003(class_638 level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    /** Sets the sprite. */
    protected void method_18141(class_1058 sprite) {
        this.field_17886 = sprite;
    }

    /** Picks a random sprite of a set. */
    public void method_18140(class_4002 sprites) {
        method_18141(sprites.method_18139(field_3840));
    }

    /** Picks the sprite of a set for the particle's age (animation). */
    public void method_18142(class_4002 sprites) {
        if (!field_3843) method_18141(sprites.method_18138(field_3866, field_3847));
    }

    @Override
    protected float method_18133() {
        // With no sprite set, this stub uses uv 0 to 1; Minecraft reads the sprite and throws
        // without one.
        return field_17886 == null ? 0.0F : field_17886.method_4594();
    }

    @Override
    protected float method_18134() {
        return field_17886 == null ? 1.0F : field_17886.method_4577();
    }

    @Override
    protected float method_18135() {
        return field_17886 == null ? 0.0F : field_17886.method_4593();
    }

    @Override
    protected float method_18136() {
        return field_17886 == null ? 1.0F : field_17886.method_4575();
    }
}
