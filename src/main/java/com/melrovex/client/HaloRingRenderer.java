/*
 * Draws a halo ring block entity each frame. While the ring still holds rings and the local player
 * has not taken one, a spinning, bobbing ring item floats above it. Around it, two circles of
 * camera-facing glow quads are emitted: an outer rose-to-violet ring with travelling bright
 * pulses, and a faster inner violet ring spinning the other way. Animation time is the world's
 * tick count plus partialTick. Once outAt is reached, the motes skip whole frames more and more
 * often and dim, until they stop 50 ticks later.
 */
package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.registry.ModItems;
import com.melrovex.spire.HaloRingBlockEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;

import org.joml.Vector3f;

/**
 * Renders a halo ring: the floating ring item for players who have not taken
 * one yet, and a circle of camera-facing glowing motes that flickers out
 * after the ring's out time.
 */
@Environment(EnvType.CLIENT)
public class HaloRingRenderer implements class_827<HaloRingBlockEntity> {

    /** Texture for each mote quad. */
    private static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");
    /**
     * RGB triples in 0..1 for mix: outer motes shift between rose and violet, and toward white
     * under a pulse.
     */
    private static final float[] ROSE = {0.950f, 0.520f, 0.700f},
            VIOLET = {0.720f, 0.420f, 0.860f}, WHITE = {1f, 0.88f, 0.95f};

    public HaloRingRenderer(class_5614.class_5615 context) {
    }

    @Override
    public void method_3569(HaloRingBlockEntity ring, float partialTick, class_4587 poseStack,
                            class_4597 buffers, int light, int overlay) {
        float r = ring.radius();
        // A ring with no radius draws nothing at all, not even the item.
        if (r <= 0) return;
        // without a world the animation time starts at zero
        float time = (ring.method_10997() != null ? ring.method_10997().method_8510() : 0L) + partialTick;
        class_746 me = class_310.method_1551().field_1724;
        // the floating ring item shows only to players who have not taken one
        if (ring.holdsRings() && me != null && !ring.taken(me.method_5667())) {
            poseStack.method_22903();
            // Places the item 1.35 blocks above the block centre plus the ring's offset, bobbing
            // by up to 0.08 as time advances.
            poseStack.method_46416(0.5f + ring.dx(),
                    0.5f + ring.dy() + 1.35f + 0.08f * class_3532.method_15374(time * 0.06f),
                    0.5f + ring.dz());
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(time * 1.2f));
            poseStack.method_22905(1.6f, 1.6f, 1.6f);
            class_310.method_1551().method_1480().method_23178(
                    new class_1799(ModItems.SENTINEL_RING), class_811.field_4319,
                    0xF000F0, class_4608.field_21444, poseStack, buffers,
                    ring.method_10997(), 0);
            poseStack.method_22909();
        }
        // after outAt the motes flicker out and fade over 50 ticks
        float fade = 1f;
        // A negative outAt means the motes never fade out.
        if (ring.outAt() >= 0) {
            if (time >= ring.outAt()) {
                float t = (time - ring.outAt()) / 50f;
                if (t >= 1f) return;
                // beat changes every two ticks, is mixed with the block position, and is hashed
                // into 0..99. A frame is skipped while that value is under t*70, so 25 ticks in
                // (t=0.5) about 35% of beats are blank and fade is 0.75.
                long beat = (ring.outAt() + (long) (time - ring.outAt()) / 2L) * 31
                        + ring.method_11016().method_10063();
                if (Math.floorMod(beat * 2654435761L >>> 16, 100) < t * 70) return;
                fade = 1f - t * t;
            }
        }
        // camera-facing billboards need the live view basis
        class_4184 cam = class_310.method_1551().field_1773.method_19418();
        Vector3f left = cam.method_35689();
        Vector3f up = cam.method_19336();
        class_4588 vc = buffers.getBuffer(class_1921.method_23026(GLOW));
        class_4587.class_4665 pose = poseStack.method_23760();

        float cx = 0.5f + ring.dx(), cy = 0.5f + ring.dy(), cz = 0.5f + ring.dz();
        // Dividing by the radius (at least 1) keeps the speed along the rim similar for large
        // rings.
        float spin = time * 0.6f / Math.max(1f, r);
        // bright pulses travel around the ring
        float pulseAt = time * 0.9f / Math.max(1f, r);
        // Aims for about 2.2 motes per unit of circumference, with a minimum of 24. The count is
        // rounded down to a multiple of 4 so the big motes at every fourth index stay evenly
        // spaced; r=3 gives 41, trimmed to 40.
        int n = Math.max(24, Math.round(6.2831855f * r * 2.2f));
        n -= n % 4;
        for (int i = 0; i < n; i++) {
            float a = spin + i * 6.2831855f / n;
            // d comes from the mote's angle minus the pulse position, converted to degrees,
            // doubled and divided by 180.
            float d = class_3532.method_15393(
                    (a - pulseAt) * 57.295776f * 2f) / 180f;
            // exp(-18 d^2) gives 1 where d is 0 and about 0.16 at d=0.32.
            float pulse = (float) Math.exp(-d * d * 18f);
            boolean big = (i % 4 == 0);
            float t = 0.5f + 0.5f * class_3532.method_15374(i * 6.2831855f / n * 2f);
            float[] col = mix(mix(ROSE, VIOLET, t), WHITE, pulse * 0.6f);
            float alpha = ((big ? 0.85f : 0.55f) + 0.5f * pulse) * fade;
            float size = (big ? 0.20f : 0.12f) * (1f + r / 14f) * (1f + pulse * 0.5f);
            mote(vc, pose, cx + class_3532.method_15362(a) * r, cy,
                    cz + class_3532.method_15374(a) * r, left, up, size, col, alpha);
        }
        // inner violet ring, counter-spinning faster
        float ri = r * 0.9f;
        // The inner ring has 60% as many motes as the outer one, at least 16, and sits 0.05 lower.
        int m = Math.max(16, Math.round(n * 0.6f));
        for (int i = 0; i < m; i++) {
            float a = -spin * 1.4f + i * 6.2831855f / m;
            mote(vc, pose, cx + class_3532.method_15362(a) * ri, cy - 0.05f,
                    cz + class_3532.method_15374(a) * ri, left, up,
                    0.08f * (1f + r / 14f), VIOLET, 0.45f * fade);
        }
    }

    private static float[] mix(float[] a, float[] b, float t) {
        return new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t,
                a[2] + (b[2] - a[2]) * t};
    }

    /** One mote: a camera-facing quad, block-local. */
    private static void mote(class_4588 vc, class_4587.class_4665 pose, float x, float y, float z,
                             Vector3f left, Vector3f up, float half, float[] col, float alpha) {
        // The corners are the centre plus or minus the camera's left and up vectors scaled by
        // half, so the quad is 2*half wide and faces the view.
        float lx = left.x() * half, ly = left.y() * half, lz = left.z() * half;
        float ux = up.x() * half, uy = up.y() * half, uz = up.z() * half;
        float[][] q = {
                {x + lx + ux, y + ly + uy, z + lz + uz}, {x + lx - ux, y + ly - uy, z + lz - uz},
                {x - lx - ux, y - ly - uy, z - lz - uz}, {x - lx + ux, y - ly + uy, z - lz + uz}
        };
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int k = 0; k < 4; k++) {
            // alpha is folded into the colour, capped at 1 per channel, while the vertex alpha
            // stays 1. The fixed light value 0xF000F0 is used instead of the light passed to the
            // renderer.
            vc.method_56824(pose, q[k][0], q[k][1], q[k][2])
                    .method_22915(Math.min(1f, col[0] * alpha), Math.min(1f, col[1] * alpha),
                            Math.min(1f, col[2] * alpha), 1f)
                    .method_22913(uv[k][0], uv[k][1])
                    .method_22922(class_4608.field_21444)
                    .method_60803(0xF000F0)
                    .method_60831(pose, 0, 1, 0);
        }
    }

    @Override
    public boolean method_3563(HaloRingBlockEntity ring) {
        return true;
    }

    public int method_33893() {
        return 256;
    }
}
