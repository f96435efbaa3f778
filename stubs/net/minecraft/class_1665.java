// Stand-in for Minecraft's class_1665 (not served here): only what Melrovex calls.
package net.minecraft;

/** An arrow-like projectile, with who may pick it up. */
public abstract class class_1665 extends class_1676 {

    /** Who may pick the arrow up. */
    public enum class_1666 {
        field_7592
    }

    public class_1666 field_7572 = class_1666.field_7592;

    private double baseDamage = 2.0;

    public void method_7438(double damage) {
        this.baseDamage = damage;
    }

    protected class_1665(class_1299<? extends class_1665> type, class_1937 level) {
        super(type, level);
    }
}
