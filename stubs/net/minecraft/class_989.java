// Stand-in for Minecraft's class_989 (not served here): only what Melrovex calls.
package net.minecraft;

/** The layer drawing what a humanoid holds in each hand, through the in-hand item renderer. */
public class class_989<T extends class_1309, M extends class_572<T>> extends class_3887<T, M> {
    private final class_759 itemInHandRenderer;

    public class_989(class_3883<T, M> parent, class_759 itemInHandRenderer) {
        super(parent);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    @Override
    public void method_4199(class_4587 poseStack, class_4597 buffers, int packedLight, T entity,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
        class_1306 main = entity.method_6068();
        class_1799 right = main == class_1306.field_6183 ? entity.method_6047() : entity.method_6079();
        class_1799 left = main == class_1306.field_6183 ? entity.method_6079() : entity.method_6047();
        if (right.method_7960() && left.method_7960()) return;
        poseStack.method_22903();
        method_4192(entity, right, class_811.field_4320, class_1306.field_6183, poseStack, buffers, packedLight);
        method_4192(entity, left, class_811.field_4323, class_1306.field_6182, poseStack, buffers, packedLight);
        poseStack.method_22909();
    }

    /** Moves onto the arm's hand and draws the item held there. */
    protected void method_4192(class_1309 entity, class_1799 stack, class_811 context, class_1306 arm,
                               class_4587 poseStack, class_4597 buffers, int packedLight) {
        if (stack.method_7960()) return;
        poseStack.method_22903();
        method_17165().method_2803(arm, poseStack);
        // Minecraft then turns and shifts the pose for the item; this stub draws at the hand.
        boolean leftHand = arm == class_1306.field_6182;
        itemInHandRenderer.method_3233(entity, stack, context, leftHand, poseStack, buffers, packedLight);
        poseStack.method_22909();
    }
}
