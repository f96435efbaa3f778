// Stand-in for Minecraft's class_1102 (not served here): only what Melrovex calls.
package net.minecraft;

/** A sound instance's plain state. */
public abstract class class_1102 implements class_1113 {
    protected final class_2960 field_5448;
    protected final class_3419 field_5447;
    protected final class_5819 field_38800;
    /** volume */
    protected float field_5442 = 1.0F;
    /** pitch */
    protected float field_5441 = 1.0F;
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;
    /** looping */
    protected boolean field_5446;
    /** delay */
    protected int field_5451;
    /** attenuation */
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476;
    /** relative */
    protected boolean field_18936;

    protected class_1102(class_3414 sound, class_3419 source, class_5819 random) {
        this(sound.method_14833(), source, random);
    }

    protected class_1102(class_2960 location, class_3419 source, class_5819 random) {
        this.field_5448 = location;
        this.field_5447 = source;
        this.field_38800 = random;
    }

    @Override
    public class_2960 method_4775() {
        return field_5448;
    }

    @Override
    public class_3419 method_4774() {
        return field_5447;
    }

    @Override
    public float method_4781() {
        return field_5442;
    }

    @Override
    public float method_4782() {
        return field_5441;
    }

    public boolean looping() {
        return field_5446;
    }

    public boolean relative() {
        return field_18936;
    }

    public class_1113.class_1114 attenuation() {
        return field_5440;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + method_4775() + ", volume " + field_5442 + ", pitch "
                + field_5441 + "]";
    }
}
