// Stand-in for Minecraft's class_3611 (not served here): only what Melrovex calls.
package net.minecraft;

/** A kind of fluid (empty, water, lava), with its source state. */
public class class_3611 {
    private final String name;
    private final class_3610 source;

    class_3611(String name) {
        this.name = name;
        this.source = new class_3610(this, 8, true);
    }

    public class_3610 method_15785() {
        return source;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "Fluid{" + name + "}";
    }
}
