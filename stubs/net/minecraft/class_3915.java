// Stand-in for Minecraft's class_3915 (not served here): only what Melrovex calls.
package net.minecraft;

/** DataSlot: one int a menu shows. */
public abstract class class_3915 {
    /** get */
    public abstract int method_17407();

    /** set */
    public abstract void method_17404(int value);

    /** standalone: a slot holding its own int. */
    public static class_3915 method_17403() {
        return new class_3915() {
            private int value;

            @Override
            public int method_17407() {
                return value;
            }

            @Override
            public void method_17404(int value) {
                this.value = value;
            }
        };
    }
}
