package com.melrovex.client.device;

import com.melrovex.device.AnchorSpikesItem;
import com.melrovex.device.WornDevice;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Draws a worn device (fold gauntlet or anchor spikes) on an arm.
 */
@Environment(EnvType.CLIENT)
public final class GauntletOnArm {
    private GauntletOnArm() {}

    private static final float WRIST = 7f;
    private static final float MODEL_WRIST = 7f;
    /** Turn applied in first person, in degrees. */
    public static final float FIRST_PERSON_TURN = 180f;

    /** The worn device held in the hand on the given side, else the empty stack. */
    public static net.minecraft.class_1799 worn(net.minecraft.class_1657 player,
            net.minecraft.class_1306 side) {
        // The side matching the player's main arm means the main hand; the other side means the
        // off hand.
        net.minecraft.class_1268 hand = side == player.method_6068()
                ? net.minecraft.class_1268.field_5808 : net.minecraft.class_1268.field_5810;
        net.minecraft.class_1799 stack = player.method_5998(hand);
        // Anything that isn't a WornDevice yields the empty stack, so callers need no null check.
        return stack.method_7909() instanceof WornDevice ? stack : net.minecraft.class_1799.field_8037;
    }

    public static boolean slim(net.minecraft.class_1657 player) {
        // False for any player that isn't a class_742, whatever its model.
        return player instanceof net.minecraft.class_742 p
                && p.method_52814().comp_1629() == net.minecraft.class_8685.class_7920.field_41122;
    }

    /**
     * Whether this entity is the camera entity and the camera is in first
     * person.
     */
    public static boolean ownFirstPerson(net.minecraft.class_1297 entity) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        return entity == mc.method_1560() && !mc.field_1773.method_19418().method_19333();
    }

    /**
     * Draws one worn device on an arm: shifted sideways by {@code centreX}
     * model pixels, then turned by {@code turn} degrees before the model is
     * centred on its grip.
     */
    public static void render(net.minecraft.class_4587 matrices,
            net.minecraft.class_4597 buffers, int light,
            net.minecraft.class_1799 stack, net.minecraft.class_1657 wearer,
            float centreX, float turn, boolean firstPerson) {
        matrices.method_22903();
        // centreX is in model pixels; dividing by 16 converts it to matrix units, so 4 pixels
        // moves 0.25.
        matrices.method_46416(centreX / 16f, 0f, 0f);
        if (turn != 0) matrices.method_22907(net.minecraft.class_7833.field_40716
                .rotationDegrees(turn));
        // Centring comes after the turn, so the turn happens about the model's centre rather than
        // its corner.
        matrices.method_46416(-0.5f, -0.51f, -0.5f);
        // Anchor spikes have their own renderer.
        if (stack.method_7909() instanceof AnchorSpikesItem) {
            AnchorSpikesRenderer.instance().method_3166(stack, net.minecraft.class_811.field_4315,
                    matrices, buffers, light, net.minecraft.class_4608.field_21444);
            // Pops on this early return too, keeping the push above balanced.
            matrices.method_22909();
            return;
        }
        FoldGauntletRenderer gauntlet = FoldClient.gauntletRenderer();
        // The slab is set only for this one draw and cleared in the finally. It therefore does not
        // carry over to a later draw, even if this render throws.
        gauntlet.slab(FoldClient.punchSlab(wearer,
                net.minecraft.class_310.method_1551().method_60646().method_60637(true)));
        try {
            gauntlet.method_3166(stack, net.minecraft.class_811.field_4315, matrices,
                    buffers, light, net.minecraft.class_4608.field_21444);
        } finally {
            gauntlet.slab(null);
        }
        matrices.method_22909();
    }
}
