// Stand-in for Minecraft's class_2498 (not served here): only what Melrovex calls.
package net.minecraft;

/** The sounds of a block: break, step, place, hit and fall, with volume and pitch. */
public class class_2498 {
    public static final class_2498 field_11529 = named("gravel");
    /**
     * Volume and pitch are both 1 here, as for every type built by named; Minecraft's metal sound
     * type plays at pitch 1.5.
     */
    public static final class_2498 field_11533 = named("metal");
    public static final class_2498 field_11534 = named("ladder");
    public static final class_2498 field_11535 = named("grass");
    public static final class_2498 field_11537 = named("glass");
    public static final class_2498 field_11543 = named("wool");
    public static final class_2498 field_11544 = named("stone");
    public static final class_2498 field_11547 = named("wood");
    public static final class_2498 field_11548 = named("snow");
    public static final class_2498 field_17734 = named("lantern");
    public static final class_2498 field_22149 = named("nether_bricks");
    public static final class_2498 field_24119 = named("chain");
    public static final class_2498 field_25183 = named("gilded_blackstone");
    public static final class_2498 field_27197 = named("amethyst");
    public static final class_2498 field_27198 = named("amethyst_cluster");
    public static final class_2498 field_27199 = named("small_amethyst_bud");
    public static final class_2498 field_27201 = named("large_amethyst_bud");
    public static final class_2498 field_27203 = named("tuff");
    public static final class_2498 field_27204 = named("calcite");
    public static final class_2498 field_28696 = named("dripstone_block");
    public static final class_2498 field_28697 = named("pointed_dripstone");
    public static final class_2498 field_28700 = named("moss");
    public static final class_2498 field_29035 = named("deepslate_bricks");
    public static final class_2498 field_29036 = named("deepslate");

    private final float volume;
    private final float pitch;
    private final class_3414 breakSound;
    private final class_3414 stepSound;
    private final class_3414 placeSound;
    private final class_3414 hitSound;
    private final class_3414 fallSound;

    public class_2498(float volume, float pitch, class_3414 breakSound, class_3414 stepSound, class_3414 placeSound,
            class_3414 hitSound, class_3414 fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private static class_2498 named(String name) {
        return new class_2498(1.0F, 1.0F, sound(name, "break"), sound(name, "step"), sound(name, "place"),
                sound(name, "hit"), sound(name, "fall"));
    }

    private static class_3414 sound(String name, String what) {
        return class_3414.method_47908(class_2960.method_60656("block." + name + "." + what));
    }

    public float method_10597() {
        return volume;
    }

    public float method_10599() {
        return pitch;
    }

    public class_3414 method_10595() {
        return breakSound;
    }

    public class_3414 method_10594() {
        return stepSound;
    }

    public class_3414 method_10598() {
        return placeSound;
    }

    public class_3414 method_10596() {
        return hitSound;
    }

    public class_3414 method_10593() {
        return fallSound;
    }
}
