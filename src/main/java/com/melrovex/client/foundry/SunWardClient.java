package com.melrovex.client.foundry;

import com.melrovex.client.fx.GlasswrightFx;
import com.melrovex.foundry.Glasswright;
import com.melrovex.foundry.SunWardBlock;
import com.melrovex.registry.ModBlocks;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1058;
import net.minecraft.class_1723;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_746;

import org.joml.Matrix4f;

/**
 * The client end of the sun-ward (see {@link SunWardBlock}). Two jobs: draw a
 * faint shell over the exposed faces of sun-wards near moving glasswrights, and
 * ripple and chime when the player runs into one. The shell is rebuilt by a
 * bounded scan around each glasswright and kept between scans in a map the draw
 * pass just reads.
 */
@Environment(EnvType.CLIENT)
public final class SunWardClient {

    private SunWardClient() {}

    /** Client ticks to wait between ripple sounds. */
    private static int cool;

    /** Every exposed sun-ward block → its exposed faces, as bit
     *  {@code 1 << dir.ordinal()}; refilled every ten game ticks. */
    private static final Map<class_2338, Integer> CELLS = new LinkedHashMap<>();

    /** Hook the world-render and client-tick buses. */
    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(SunWardClient::tick);
        WorldRenderEvents.AFTER_TRANSLUCENT.register(SunWardClient::render);
    }

    /** Tick: rebuild the map every ten game ticks, then, when the player runs
     *  sideways into a sun-ward, ripple and chime on the face nearest them. */
    private static void tick(class_310 mc) {
        // The scan reads both the level and the player, so it waits for both; it runs only on
        // ticks where the count is a multiple of ten, and it runs before the cooldown check, so
        // the map keeps refreshing while a chime cools down.
        if (mc.field_1687 != null && mc.field_1724 != null && mc.field_1687.method_8510() % 10 == 0) {
            scan(mc);
        }
        // Counts down before the null checks, so the cooldown still drains while there is no
        // player.
        if (cool > 0) cool--;
        class_746 player = mc.field_1724;
        if (player == null || mc.field_1687 == null) return;
        // Only a horizontal collision counts as running into a ward.
        if (cool > 0 || !player.field_5976) return;

        // Widened by 0.4 on x and z but not on y, so a ward just beside the player is found even
        // though the collision stopped them before any overlap.
        class_238 feet = player.method_5829().method_1009(0.4, 0.0, 0.4);
        class_2338 best = null;
        class_2680 bestState = null;
        double bd = Double.MAX_VALUE;
        // One block above the player's y. Candidate wards are ranked by distance to this point,
        // and the ripple is placed at this height.
        double cy = player.method_23318() + 1.0;
        for (class_2338 c : class_2338.method_10094(
                class_3532.method_15357(feet.field_1323), class_3532.method_15357(feet.field_1322), class_3532.method_15357(feet.field_1321),
                class_3532.method_15357(feet.field_1320), class_3532.method_15357(feet.field_1325), class_3532.method_15357(feet.field_1324))) {
            class_2680 state = mc.field_1687.method_8320(c);
            if (!state.method_27852(ModBlocks.SUN_WARD)) continue;
            double dist = c.method_46558().method_1028(player.method_23317(), cy, player.method_23321());
            // Kept as its own copy, since the loop's position may be reused from one step to the
            // next.
            if (dist < bd) { bd = dist; best = c.method_10062(); bestState = state; }
        }
        if (best == null) return;
        double[] in = SunWardBlock.inward(bestState);
        class_243 n = new class_243(in[0], 0.0, in[1]);
        class_243 side = new class_243(-in[1], 0.0, in[0]);
        class_243 c = best.method_46558();
        // Offset of the player along the face, clamped to ±0.5 so the ripple stays within the
        // block's width. For example, with in = {1, 0}, side is (0, 0, 1), so across is the
        // player's z minus the block centre's z.
        double across = class_3532.method_15350(
                (player.method_23317() - c.field_1352) * side.field_1352 + (player.method_23321() - c.field_1350) * side.field_1350, -0.5, 0.5);
        // 0.52 along n puts the ripple 0.02 past the block's half-width from its centre.
        class_243 at = new class_243(c.field_1352 + n.field_1352 * 0.52 + side.field_1352 * across, cy,
                           c.field_1350 + n.field_1350 * 0.52 + side.field_1350 * across);
        GlasswrightFx.wardRipple(at, n);
        mc.field_1687.method_8486(at.field_1352, at.field_1351, at.field_1350, class_3417.field_26980,
                class_3419.field_15245, 0.6f, 1.6f + mc.field_1687.field_9229.method_43057() * 0.3f, false);
        // Set to 6 after a chime, so the next chime can come no sooner than six client ticks
        // later.
        cool = 6;
    }

    /** Horizontal reach of a scan around each glasswright, in blocks. */
    private static final int RADIUS = 26;

    /** Collect every sun-ward within reach of a moving glasswright near the
     *  player, with the faces it shows to the open. */
    private static void scan(class_310 mc) {
        // Emptied on every scan, so wards no longer near a moving glasswright drop out, and the
        // map stays empty when none is near.
        CELLS.clear();
        List<Glasswright> near = mc.field_1687.method_8390(Glasswright.class,
                mc.field_1724.method_5829().method_1014(64),
                e -> e.method_5805() && e.move() != 0);
        class_2338.class_2339 q = new class_2338.class_2339();
        class_2338.class_2339 o = new class_2338.class_2339();
        for (Glasswright glass : near) {
            class_2338 c = glass.method_24515();
            // A disc of radius 26 is about 2,100 columns; 21 layers (dy -4 to 16) make roughly
            // 44,000 block reads per glasswright, plus six neighbour reads per ward. When scans
            // overlap, a ward is simply put again with the same faces.
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    if (dx * dx + dz * dz > RADIUS * RADIUS) continue;
                    for (int dy = -4; dy <= 16; dy++) {
                        q.method_10103(c.method_10263() + dx, c.method_10264() + dy, c.method_10260() + dz);
                        if (!mc.field_1687.method_8320(q).method_27852(ModBlocks.SUN_WARD)) continue;
                        // A face against another ward or an opaque full block is not drawn.
                        int faces = 0;
                        for (class_2350 d : class_2350.values()) {
                            o.method_25505(q, d);
                            class_2680 nb = mc.field_1687.method_8320(o);
                            if (!nb.method_27852(ModBlocks.SUN_WARD) && !nb.method_26216(mc.field_1687, o)) {
                                faces |= 1 << d.ordinal();
                            }
                        }
                        // q is mutated on the next step, so the key must be a copy.
                        if (faces != 0) CELLS.put(q.method_10062(), faces);
                    }
                }
            }
        }
    }

    /** Draw a translucent, full-bright shell over the exposed faces of every
     *  collected ward within 64 blocks of the camera. */
    private static void render(WorldRenderContext context) {
        if (CELLS.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        class_243 cam = context.camera().method_19326();
        // Vertices are already relative to the camera, so an identity pose is enough when no
        // matrix stack is given.
        Matrix4f pose = context.matrixStack() != null
                ? new Matrix4f(context.matrixStack().method_23760().method_23761()) : new Matrix4f();
        class_1058 sprite = mc.method_1541().method_3351()
                .method_3339(ModBlocks.SUN_WARD.method_9564());
        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        class_1921 type = class_1921.method_42600(class_1723.field_21668);
        class_4588 vc = buffers.getBuffer(type);
        float u0 = sprite.method_4594(), u1 = sprite.method_4577(), v0 = sprite.method_4593(), v1 = sprite.method_4575();
        for (Map.Entry<class_2338, Integer> entry : CELLS.entrySet()) {
            class_2338 p = entry.getKey();
            double x = p.method_10263() - cam.field_1352, y = p.method_10264() - cam.field_1351, z = p.method_10260() - cam.field_1350;
            // Culled against the camera, not the player the scan was centred on; the compare is
            // squared (4096).
            if (x * x + y * y + z * z > 64.0 * 64.0) continue;
            int faces = entry.getValue();
            for (class_2350 d : class_2350.values()) {
                if ((faces & (1 << d.ordinal())) == 0) continue;
                float[][] c = corners(d);
                // This order pairs with the corner order from corners(): the first corner gets
                // (u0, v1).
                float[][] uv = { {u0, v1}, {u1, v1}, {u1, v0}, {u0, v0} };
                for (int k = 0; k < 4; k++) {
                    // 0xF000F0 is the packed full-bright light value; the normal is fixed at +y
                    // for every face.
                    vc.method_22918(pose, (float) (x + c[k][0]), (float) (y + c[k][1]), (float) (z + c[k][2]))
                            .method_22915(1f, 1f, 1f, 0.5f).method_22913(uv[k][0], uv[k][1])
                            .method_22922(class_4608.field_21444).method_60803(0xF000F0)
                            .method_22914(0f, 1f, 0f);
                }
            }
        }
        buffers.method_22994(type);
    }

    /** The four corners of one face, nudged just off the block's surface. */
    private static float[][] corners(class_2350 d) {
        // The 0.002 outset keeps the shell off the block's own faces so the two don't flicker
        // against each other.
        final float a = -0.002f, b = 1.002f;
        return switch (d) {
            case field_11033 -> new float[][] { {a, a, b}, {b, a, b}, {b, a, a}, {a, a, a} };
            case field_11036 -> new float[][] { {a, b, a}, {b, b, a}, {b, b, b}, {a, b, b} };
            case field_11043 -> new float[][] { {b, a, a}, {a, a, a}, {a, b, a}, {b, b, a} };
            case field_11035 -> new float[][] { {a, a, b}, {b, a, b}, {b, b, b}, {a, b, b} };
            case field_11039 -> new float[][] { {a, a, a}, {a, a, b}, {a, b, b}, {a, b, a} };
            case field_11034 -> new float[][] { {b, a, b}, {b, a, a}, {b, b, a}, {b, b, b} };
        };
    }
}
