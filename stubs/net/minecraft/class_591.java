// Stand-in for Minecraft's class_591 (not served here): only what Melrovex calls.
package net.minecraft;

/** The player model: the humanoid parts plus the outer skin layer (jacket, sleeves, trousers). */
public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 field_3483;
    public final class_630 field_3486;
    public final class_630 field_3484;
    public final class_630 field_3479;
    public final class_630 field_3482;

    public class_591(class_630 root, boolean slim) {
        // Slim is ignored here, unlike the game's model.
        super(root);
        this.field_3483 = new class_630();
        this.field_3486 = new class_630();
        this.field_3484 = new class_630();
        this.field_3479 = new class_630();
        this.field_3482 = new class_630();
    }
}
