// Stand-in for Minecraft's class_572 (not served here): only what Melrovex calls.
package net.minecraft;

/** A humanoid model: head, body, arms and legs as posable parts, and the arms' poses. */
public class class_572<T extends class_1309> extends class_583<T> {
    public final class_630 field_3398;
    public final class_630 field_3394;
    public final class_630 field_3391;
    public final class_630 field_3401;
    public final class_630 field_27433;
    public final class_630 field_3392;
    public final class_630 field_3397;
    /** Pose of the right arm. */
    public class_573 field_3395 = class_573.field_3409;
    /** Pose of the left arm. */
    public class_573 field_3399 = class_573.field_3409;
    /** Whether the body is crouching. */
    public boolean field_3400;

    /** Made from a baked layer (parts carry no geometry here, so each part is fresh). */
    public class_572(class_630 root) {
        // The root is ignored here; the game takes each part from it by name.
        this.field_3398 = new class_630();
        this.field_3394 = new class_630();
        this.field_3391 = new class_630();
        this.field_3401 = new class_630();
        this.field_27433 = new class_630();
        this.field_3392 = new class_630();
        this.field_3397 = new class_630();
    }

    /** Moves the pose stack onto the given arm. */
    public void method_2803(class_1306 arm, class_4587 poseStack) {
        (arm == class_1306.field_6182 ? field_27433 : field_3401).method_22703(poseStack);
    }

    /** How an arm is held. */
    public enum class_573 {
        /** Nothing in hand. */
        field_3409,
        /** Holding an item. */
        field_3410,
        /** Blocking with the item. */
        field_3406
    }
}
