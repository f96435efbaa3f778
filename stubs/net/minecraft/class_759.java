// Stand-in for Minecraft's class_759 (not served here): only what Melrovex calls.
package net.minecraft;

/**
 * Draws what the local player holds in first person: the item in each hand through the item renderer,
 * or the bare main-hand arm when the hand is empty.
 */
public class class_759 {
    private final class_918 itemRenderer;

    public class_759(class_918 itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    /** Draws one hand: its item, or the bare arm for an empty main hand. */
    public void method_3228(class_742 player, float partialTick, float pitch, class_1268 hand, float swingProgress,
                            class_1799 stack, float equippedProgress, class_4587 poseStack, class_4597 buffers,
                            int packedLight) {
        boolean mainHand = hand == class_1268.field_5808;
        class_1306 arm = mainHand ? player.method_6068() : player.method_6068().method_5928();
        poseStack.method_22903();
        if (stack.method_7960()) {
            if (mainHand && !player.method_5767()) {
                method_3219(poseStack, buffers, packedLight, equippedProgress, swingProgress, arm);
            }
        } else {
            boolean right = arm == class_1306.field_6183;
            method_3233(player, stack, right ? class_811.field_4322 : class_811.field_4321, !right, poseStack, buffers,
                    packedLight);
        }
        poseStack.method_22909();
    }

    /** Draws a held item through the item renderer. */
    public void method_3233(class_1309 entity, class_1799 stack, class_811 context, boolean leftHand,
                            class_4587 poseStack, class_4597 buffers, int packedLight) {
        if (stack.method_7960()) return;
        itemRenderer.method_23178(stack, context, packedLight, class_4608.field_21444, poseStack, buffers,
                entity.method_37908(), entity.method_5628());
    }

    /** Draws the player's bare arm (nothing is drawn here). */
    private void method_3219(class_4587 poseStack, class_4597 buffers, int packedLight, float equippedProgress,
                             float swingProgress, class_1306 side) {
        poseStack.method_22903();
        poseStack.method_22909();
    }
}
