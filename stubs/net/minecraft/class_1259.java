// Stand-in for Minecraft's class_1259 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.UUID;

/** A boss bar: name, progress, colour, overlay and flags. */
public abstract class class_1259 {

    /** A bar's colour. */
    public enum class_1260 {
        /**
         * Five colours in this stub; Minecraft's BossBarColor has seven.
         */
        field_5780,
        field_5782,
        field_5783,
        field_5786,
        field_5788
    }

    /** A bar's notches. */
    public enum class_1261 {
        /**
         * Three overlays in this stub; Minecraft's BossBarOverlay has five.
         */
        field_5795,
        field_5791,
        field_5790
    }

    private final UUID id;
    protected class_2561 name;
    protected float progress = 1.0F;
    protected class_1260 color;
    protected class_1261 overlay;
    protected boolean darkenScreen;
    protected boolean playBossMusic;
    protected boolean createWorldFog;

    public class_1259(UUID id, class_2561 name, class_1260 color, class_1261 overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public UUID id() {
        return id;
    }

    public class_1261 overlay() {
        return overlay;
    }

    public class_2561 method_5414() {
        return name;
    }

    public void method_5413(class_2561 name) {
        this.name = name;
    }

    public float method_5412() {
        return progress;
    }

    public void method_5408(float progress) {
        this.progress = progress;
    }

    public class_1260 method_5420() {
        return color;
    }

    public void method_5416(class_1260 color) {
        this.color = color;
    }

    public class_1259 method_5406(boolean darkenScreen) {
        this.darkenScreen = darkenScreen;
        return this;
    }
}
