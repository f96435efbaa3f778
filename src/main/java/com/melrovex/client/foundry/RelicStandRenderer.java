/*
 * Draws a relic stand's held item above the block, spinning and bobbing in step with world time.
 * Nothing is drawn when the stand holds nothing or has no world. The item is lit at full
 * brightness regardless of the light passed in, and its render seed comes from the stand's block
 * position.
 */
package com.melrovex.client.foundry;

import com.melrovex.foundry.RelicStandBlock;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;

/** Draws the stand's held item floating above it, bobbing and spinning with world time. */
@Environment(EnvType.CLIENT)
public class RelicStandRenderer implements class_827<RelicStandBlock.Entity> {
    public RelicStandRenderer(class_5614.class_5615 context) {
    }

    @Override
    public void method_3569(RelicStandBlock.Entity te, float partialTicks, class_4587 poseStack,
                            class_4597 buffer, int light, int overlay) {
        // World time drives the animation and the item render needs the world, so a stand without
        // one is skipped.
        if (te.held.method_7960() || te.method_10997() == null) return;

        // Game time plus the partial tick gives a smooth phase: at tick 100 with partial 0.5, spin
        // 100.5 turns the item 120.6° and the bob lowers it about 0.015 to y ≈ 1.335.
        float spin = te.method_10997().method_8510() + partialTicks;
        poseStack.method_22903();
        // Float above the stand with a slow bob.
        poseStack.method_22904(0.5, 1.35 + Math.sin(spin * 0.06) * 0.06, 0.5);
        // 1.2° per tick makes one full turn every 300 ticks.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(spin * 1.2f));
        poseStack.method_22905(1.6f, 1.6f, 1.6f);
        // Light 15728880 is full bright, and the packed block position cast to int seeds the item
        // render, so each stand gets a stable seed.
        class_310.method_1551().method_1480().method_23178(
            te.held, class_811.field_4319, 15728880, class_4608.field_21444,
            poseStack, buffer, te.method_10997(), (int) te.method_11016().method_10063());
        poseStack.method_22909();
    }
}
