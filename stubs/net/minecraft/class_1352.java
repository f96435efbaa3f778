// Stand-in for Minecraft's class_1352 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.EnumSet;

/** A goal a mob's goal selector starts, ticks and stops. */
public abstract class class_1352 {

    /** What a goal takes hold of; two running goals never share one. */
    public enum class_4134 {
        field_18405,
        field_18406,
        field_18407,
        field_18408
    }

    private final EnumSet<class_4134> flags = EnumSet.noneOf(class_4134.class);

    public abstract boolean method_6264();

    public boolean method_6266() {
        return method_6264();
    }

    public boolean isInterruptable() {
        return true;
    }

    public void method_6269() {
    }

    public void method_6270() {
    }

    public boolean method_38846() {
        return false;
    }

    public void method_6268() {
    }

    public void method_6265(EnumSet<class_4134> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<class_4134> flags() {
        return flags;
    }

}
