// Stand-in for Minecraft's class_3610 (not served here): only what Melrovex calls.
package net.minecraft;

/** The fluid in a block: its kind, amount and whether it is a source. */
public final class class_3610 {
    private final class_3611 type;
    private final int amount;
    private final boolean source;

    class_3610(class_3611 type, int amount, boolean source) {
        this.type = type;
        this.amount = amount;
        this.source = source;
    }

    public class_3611 method_15772() {
        return type;
    }

    public boolean method_15769() {
        return type == class_3612.field_15906;
    }

    public boolean method_15771() {
        return source && !method_15769();
    }

    public int method_15761() {
        return method_15769() ? 0 : amount;
    }

    /** Fluid tags: minecraft:water holds water, minecraft:lava holds lava. */
    public boolean method_15767(class_6862<class_3611> tag) {
        if (method_15769()) return false;
        return tag.location().method_12836().equals("minecraft") && tag.location().method_12832().equals(type.name());
    }

    public boolean method_39360(class_3611 fluid) {
        return type == fluid;
    }

    @Override
    public String toString() {
        return "FluidState{" + type.name() + "}";
    }
}
