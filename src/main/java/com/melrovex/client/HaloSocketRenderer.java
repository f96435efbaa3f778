package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.registry.ModItems;
import com.melrovex.spire.HaloSocketBlockEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;

/** Draws the ring of five sigil slots circling the halo socket: a faint glow for each empty slot, the
  * sigil itself for each filled one, and a fading flare after forging. */
@Environment(EnvType.CLIENT)
public class HaloSocketRenderer implements class_827<HaloSocketBlockEntity> {
    private static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");
    private static final float[] VIOLET = {0.72f, 0.42f, 0.86f};

    public HaloSocketRenderer(class_5614.class_5615 context) {}

    @Override
    public void method_3569(HaloSocketBlockEntity socket, float partialTicks, class_4587 poses,
                            class_4597 buffers, int light, int overlay) {
        // Without a world there is no game time to spin or time the flare against, so nothing is
        // drawn.
        if (socket.method_10997() == null) return;
        float time = socket.method_10997().method_8510() + partialTicks;
        float spin = time * 0.6f;
        float since = time - socket.forgedAt();
        // The flare runs from 1 down to 0 over the 40 ticks after forging, e.g. 10 ticks after it
        // is 0.75. A forge time still in the future, or any time past 40 ticks, gives no flare.
        float flare = since >= 0 && since < 40 ? 1f - since / 40f : 0f;

        for (int slot = 0; slot < 5; slot++) {
            if (!socket.has(slot)) {
                // The open slot: a faint glow marking where the sigil goes.
                poses.method_22903();
                // Degrees to radians. Slots sit 72° apart, so the five spread evenly around the
                // full circle as the ring spins.
                float angle = 0.017453292f * (spin + slot * 72);
                // Circle of radius 0.6 around the block centre, 1.45 above the block's base.
                poses.method_22904(0.5 + class_3532.method_15362(angle) * 0.6, 1.45,
                        0.5 + class_3532.method_15374(angle) * 0.6);
                VesperineCacheRenderer.flat(buffers.getBuffer(class_1921.method_23026(GLOW)),
                        poses.method_23760(), 0, 0, 0, 0.18f, VIOLET, 0.35f);
                poses.method_22909();
                continue;
            }
            poses.method_22903();
            // Slow float, offset per sigil so the ring never bobs as one.
            poses.method_22904(0.5, 1.45 + 0.04f * class_3532.method_15374(time * 0.1f + slot), 0.5);
            // Negated so that, after the push along X below, a filled sigil lands at the same
            // cos/sin point an empty slot's glow would.
            poses.method_22907(class_7833.field_40716.rotationDegrees(-(spin + slot * 72)));
            poses.method_22904(0.6, 0, 0);
            poses.method_22907(class_7833.field_40716.rotationDegrees(90f));
            poses.method_22905(0.55f, 0.55f, 0.55f);
            // 0xF000F0 draws the sigil fullbright whatever the surrounding light. The slot is used
            // as the seed.
            class_310.method_1551().method_1480().method_23178(new class_1799(ModItems.SIGILS[slot]),
                    class_811.field_4319, 0xF000F0, class_4608.field_21444, poses, buffers,
                    socket.method_10997(), slot);
            poses.method_22909();
        }
        if (flare > 0) {
            // The forge flash: a bright glow above the socket that widens as it fades.
            poses.method_22903();
            poses.method_22904(0.5, 1.45, 0.5);
            // The width starts at 1.2 and grows to 2.4 as the flare fades to 0.
            VesperineCacheRenderer.flat(buffers.getBuffer(class_1921.method_23026(GLOW)),
                    poses.method_23760(), 0, 0, 0, 1.2f * (1f + (1f - flare)),
                    new float[]{1f, 0.8f, 0.95f}, flare);
            poses.method_22909();
        }
    }
}
