// Stand-in for Minecraft's class_703 (not served here): only what Melrovex calls.
package net.minecraft;

/**
 * A client particle: position (with last tick's), motion, age and lifetime, gravity and
 * friction, colour and alpha. Ticking moves it for real (no block collisions) and ends it at
 * its lifetime; drawing does nothing here.
 */
public abstract class class_703 {
    protected final class_638 field_3851;
    protected double field_3858;
    protected double field_3838;
    protected double field_3856;
    protected double field_3874;
    protected double field_3854;
    protected double field_3871;
    protected double field_3852;
    protected double field_3869;
    protected double field_3850;
    protected boolean field_3845;
    protected boolean field_3862 = true;
    protected boolean field_3843;
    protected int field_3866;
    protected int field_3847;
    protected float field_3844;
    protected float field_28786 = 0.98F;
    protected boolean field_28787;
    protected float field_3861 = 1.0F;
    protected float field_3842 = 1.0F;
    protected float field_3859 = 1.0F;
    protected float field_3841 = 1.0F;
    protected float field_3839;
    protected float field_3857;
    protected final class_5819 field_3840 = class_5819.method_43047();

    protected class_703(class_638 level, double x, double y, double z) {
        this.field_3851 = level;
        method_3063(x, y, z);
        this.field_3858 = x;
        this.field_3838 = y;
        this.field_3856 = z;
        this.field_3847 = (int) (4.0F / (field_3840.method_43057() * 0.9F + 0.1F));
    }

    protected class_703(class_638 level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        // a random spread around the given motion, as particles start
        this.field_3852 = xd + (field_3840.method_43058() * 2.0 - 1.0) * 0.4;
        this.field_3869 = yd + (field_3840.method_43058() * 2.0 - 1.0) * 0.4;
        this.field_3850 = zd + (field_3840.method_43058() * 2.0 - 1.0) * 0.4;
        double speed = (field_3840.method_43058() + field_3840.method_43058() + 1.0) * 0.15;
        double length = Math.sqrt(field_3852 * field_3852 + field_3869 * field_3869 + field_3850 * field_3850);
        if (length > 0.0) {
            this.field_3852 = field_3852 / length * speed * 0.4;
            this.field_3869 = field_3869 / length * speed * 0.4 + 0.1;
            this.field_3850 = field_3850 / length * speed * 0.4;
        }
    }

    /** One tick: remember the position, age, fall, move and slow down. */
    public void method_3070() {
        field_3858 = field_3874;
        field_3838 = field_3854;
        field_3856 = field_3871;
        if (field_3866++ >= field_3847) {
            method_3085();
            return;
        }
        field_3869 -= 0.04 * field_3844;
        method_3069(field_3852, field_3869, field_3850);
        if (field_28787 && field_3854 == field_3838) {
            field_3852 *= 1.1;
            field_3850 *= 1.1;
        }
        field_3852 *= field_28786;
        field_3869 *= field_28786;
        field_3850 *= field_28786;
        // Only a subclass sets this flag here, since moves skip collisions; in the game, landing
        // sets it.
        if (field_3845) {
            field_3852 *= 0.7F;
            field_3850 *= 0.7F;
        }
    }

    /** Moves by an offset. */
    public void method_3069(double dx, double dy, double dz) {
        method_3063(field_3874 + dx, field_3854 + dy, field_3871 + dz);
    }

    /** Sets the position. */
    public void method_3063(double x, double y, double z) {
        this.field_3874 = x;
        this.field_3854 = y;
        this.field_3871 = z;
    }

    /** Draws the particle facing the camera. */
    public abstract void method_3074(class_4588 consumer, class_4184 camera, float partialTick);

    /** How the particle's quads are batched. */
    public abstract class_3999 method_18122();

    /** Ends the particle. */
    public void method_3085() {
        field_3843 = true;
    }

    /** Whether the particle is still alive. */
    public boolean method_3086() {
        return !field_3843;
    }

    /** Sets the colour. */
    public void method_3084(float red, float green, float blue) {
        this.field_3861 = red;
        this.field_3842 = green;
        this.field_3859 = blue;
    }

    /** Sets the alpha. */
    protected void method_3083(float alpha) {
        this.field_3841 = alpha;
    }

    /** Sets the lifetime in ticks. */
    public void method_3077(int lifetime) {
        this.field_3847 = lifetime;
    }

    /** The lifetime in ticks. */
    public int method_3082() {
        return field_3847;
    }

    /** Scales the particle (its size). */
    public class_703 method_3087(float scale) {
        // The scale is ignored here; the game's base particle sizes its collision box by it.
        return this;
    }

    /** The packed light the particle draws with: the light at its position. */
    protected int method_3068(float partialTick) {
        class_2338 pos = class_2338.method_49637(field_3874, field_3854, field_3871);
        return field_3851 == null ? 0 : class_761.method_23794(field_3851, pos);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + field_3874 + ", " + field_3854 + ", " + field_3871 + ", age "
                + field_3866 + "/" + field_3847 + "]";
    }
}
