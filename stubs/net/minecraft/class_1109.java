// Stand-in for Minecraft's class_1109 (not served here): only what Melrovex calls.
package net.minecraft;

/** A sound played once, as it is. */
public class class_1109 extends class_1102 {

    public class_1109(class_2960 sound, class_3419 source, float volume, float pitch, class_5819 random,
            boolean looping, int delay, class_1113.class_1114 attenuation, double x, double y, double z,
            boolean relative) {
        super(sound, source, random);
        this.field_5442 = volume;
        this.pitch = pitch;
        this.field_5446 = looping;
        this.field_5451 = delay;
        this.field_5440 = attenuation;
        this.x = x;
        this.y = y;
        this.z = z;
        this.field_18936 = relative;
    }

    /** forUI(sound, pitch, volume): a master-category sound heard where the listener is. */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound.method_14833(), class_3419.MASTER, volume, pitch, class_1113.method_43221(), false, 0,
                class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true);
    }

    public static class_1109 method_4757(class_6880<class_3414> sound, float pitch, float volume) {
        return method_4757(sound.comp_349(), pitch, volume);
    }

    /** forUI(sound, pitch) at volume 0.25 */
    public static class_1109 method_4758(class_6880<class_3414> sound, float pitch) {
        return method_4757(sound.comp_349(), pitch, 0.25F);
    }

    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return method_4757(sound, pitch, 0.25F);
    }
}
