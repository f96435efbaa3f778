// Stand-in for Minecraft's class_1293 (not served here): only what Melrovex calls.
package net.minecraft;

/** An active effect: which, how long, how strong, and how it shows. */
public class class_1293 {
    private final class_6880<class_1291> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public class_1293(class_6880<class_1291> effect, int duration) {
        this(effect, duration, 0);
    }

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient,
            boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient,
            boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public class_6880<class_1291> method_5579() {
        return effect;
    }

    public int duration() {
        return duration;
    }

    public int method_5578() {
        return amplifier;
    }

    public boolean method_5591() {
        return ambient;
    }

    /** Merges a newer instance of the same effect: stronger or longer wins. */
    public boolean update(class_1293 other) {
        boolean changed = false;
        // Nothing is kept hidden here; Minecraft stores the weaker or shorter instance and resumes
        // it once the stronger one runs out.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && (other.duration > duration || other.duration == -1)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /** One tick: runs the effect's action and counts down; false when the effect is over. */
    boolean tick(class_1309 entity) {
        if (duration == 0) {
            return false;
        }
        class_1291 value = effect.comp_349();
        if (value.method_5552(duration, amplifier) && !value.method_5572(entity, amplifier)) {
            return false;
        }
        if (duration > 0) {
            duration--;
        }
        return duration != 0;
    }
}
