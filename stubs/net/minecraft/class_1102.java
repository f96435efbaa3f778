// Stand-in for Minecraft's class_1102 (not served here): only what Melrovex calls.
package net.minecraft;

/** A sound instance's plain state. */
public abstract class class_1102 implements class_1113 {
    protected final class_2960 location;
    protected final class_3419 source;
    protected final class_5819 random;
    /** volume */
    protected float field_5442 = 1.0F;
    protected float pitch = 1.0F;
    protected double x;
    protected double y;
    protected double z;
    /** looping */
    protected boolean field_5446;
    /** delay */
    protected int field_5451;
    /** attenuation */
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.LINEAR;
    /** relative */
    protected boolean field_18936;

    protected class_1102(class_3414 sound, class_3419 source, class_5819 random) {
        this(sound.method_14833(), source, random);
    }

    protected class_1102(class_2960 location, class_3419 source, class_5819 random) {
        this.location = location;
        this.source = source;
        this.random = random;
    }

    @Override
    public class_2960 location() {
        return location;
    }

    @Override
    public class_3419 source() {
        return source;
    }

    /**
     * Gives back the stored volume as it is; Minecraft's sound instance multiplies it, and
     * likewise the pitch, by a value drawn from the sound it picked.
     */
    @Override
    public float volume() {
        return field_5442;
    }

    @Override
    public float pitch() {
        return pitch;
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
        return getClass().getSimpleName() + "[" + location + ", volume " + field_5442 + ", pitch " + pitch + "]";
    }
}
