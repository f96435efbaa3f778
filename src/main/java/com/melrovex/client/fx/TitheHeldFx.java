package com.melrovex.client.fx;

import com.melrovex.registry.ModItems;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Effects drawn on a held {@link com.melrovex.registry.ModItems#TITHE} in the item's own model
 * space: a glowing core and spinning ring ribbons along the haft that grow with momentum
 * stacks, and a flickering blaze while overdrive is active.
 *
 * <p>Server state arrives through {@link #momentum} and {@link #overdrive}; this class keeps
 * the latest value per player. Effect time is the client level time plus the partial tick.
 */
@Environment(EnvType.CLIENT)
public final class TitheHeldFx {
    private static final float[] MOON_W = {0.91f, 0.95f, 1f};
    private static final float[] MOON = {0.66f, 0.78f, 0.96f};
    private static final float[] WHITE = {1f, 1f, 1f};
    /**
     * Haft endpoints in texture pixels; px(19.5, 14.5) gives (0.609, 0.547, 0.5) and px(27.5,
     * 22.5) gives (0.859, 0.297, 0.5), so the haft runs diagonally down to the right.
     */
    private static final class_243 BASE = px(19.5, 14.5);
    private static final class_243 TIP = px(27.5, 22.5);

    /** player id -> {stacks, gameTime received, ticks it lasts} */
    private static final Map<Integer, long[]> MOMENTUM = new HashMap<>();
    /** player id -> gameTime the overdrive ends */
    private static final Map<Integer, Long> OVERDRIVE = new HashMap<>();

    private TitheHeldFx() {}

    /** Item-texture pixel (32x32, y down) -> model space (0..1, y up, centered in depth). */
    private static class_243 px(double x, double y) {
        return new class_243(x / 32.0, 1.0 - y / 32.0, 0.5);
    }

    // ---------- remember server state ----------

    public static void momentum(int playerId, float[] d) {
        class_310 mc = class_310.method_1551();
        // d[0] is the stack count and d[1] the duration in ticks, both truncated to long (2.9
        // stacks become 2); a count of zero or less clears the entry.
        if (mc.field_1687 == null || d.length < 2) return;
        if (d[0] <= 0) MOMENTUM.remove(playerId);
        else MOMENTUM.put(playerId, new long[] {(long) d[0], mc.field_1687.method_8510(), (long) d[1]});
    }

    public static void overdrive(int playerId, float[] d) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || d.length < 1) return;
        if (d[0] <= 0) OVERDRIVE.remove(playerId);
        else {
            // d[0] is the duration in ticks, so the end time is the current level time plus d[0].
            OVERDRIVE.put(playerId, mc.field_1687.method_8510() + (long) d[0]);
            // The key depends only on the player id, so each player gets their own key.
            FxClient.keyed(new TitheOverdriveFx(playerId, (int) d[0]), -(playerId * 16 + 7));
        }
    }

    static boolean overdriven(int playerId) {
        class_310 mc = class_310.method_1551();
        Long end = OVERDRIVE.get(playerId);
        // Strict less-than: overdrive already counts as over on the end tick itself.
        return end != null && mc.field_1687 != null && mc.field_1687.method_8510() < end;
    }

    /** {stacks, fade 0..1}, expiring by level time plus partial tick. */
    private static float[] stacks(int playerId, float partial) {
        class_310 mc = class_310.method_1551();
        long[] m = MOMENTUM.get(playerId);
        if (m == null || mc.field_1687 == null) return new float[] {0, 0};
        // Elapsed time since the packet arrived. With a duration of 100 received at time 1000, at
        // 1095.5 there are 4.5 ticks left, giving a fade of 0.45; fade stays 1 until the last 10
        // ticks.
        float since = (mc.field_1687.method_8510() - m[1]) + partial;
        float left = m[2] - since;
        if (left <= 0) {
            // Expired entries are dropped only here, when they are read, or when the server sends
            // a count of zero.
            MOMENTUM.remove(playerId);
            return new float[] {0, 0};
        }
        return new float[] {m[0], Math.min(1f, left / 10f)};
    }

    // ---------- render hook ----------

    /**
     * Draws the momentum and overdrive effects over a rendered Tithe item stack; other stacks
     * are ignored.
     */
    public static void afterItem(class_1309 entity, class_1799 stack, class_811 context,
                                 boolean leftHanded, class_4587 poseStack, class_4597 buffers) {
        if (!stack.method_31574(ModItems.TITHE)) return;
        class_310 mc = class_310.method_1551();
        float partial = mc.method_60646().method_60637(true);

        float[] st = stacks(entity.method_5628(), partial);
        int n = (int) st[0];
        float fade = st[1];
        float blaze = overdriven(entity.method_5628()) ? 1f : 0f;
        // Returning before the push keeps the pose stack balanced with the pop at the end.
        if (n <= 0 && blaze <= 0) return;

        // Apply the model's display transform and move to its 0..1 cube, so the effects
        // line up with the item model.
        class_1087 model = mc.method_1480().method_4019(stack, entity.method_37908(), entity, entity.method_5628());
        poseStack.method_22903();
        model.method_4709().method_3503(context).method_23075(leftHanded, poseStack);
        poseStack.method_46416(-0.5F, -0.5F, -0.5F);

        Matrix4f pose = new Matrix4f(poseStack.method_23760().method_23761());
        // The inverse brings the camera position and camera axes into model space, so the effects
        // still face the camera after the display transform's rotation and scale.
        Matrix4f inverse = new Matrix4f(pose).invert();
        Vector3f cam = inverse.transformPosition(new Vector3f()); // camera in model space

        Vector3f camLeft;
        Vector3f camUp;
        if (context.method_29998()) {
            // GUI rendering faces the screen directly, so the billboard basis is plain XY.
            camLeft = new Vector3f(1, 0, 0);
            camUp = new Vector3f(0, 1, 0);
        } else {
            class_4184 c = mc.field_1773.method_19418();
            camLeft = new Vector3f(c.method_35689());
            camUp = new Vector3f(c.method_19336());
        }
        // transformDirection ignores translation; normalizing undoes any scale in the display
        // transform.
        inverse.transformDirection(camLeft).normalize();
        inverse.transformDirection(camUp).normalize();

        // With this translation, a point given relative to cam maps to the same place as the
        // model-space point itself.
        pose.translate(cam); // center the origin on the camera
        FxDraw d = new FxDraw(buffers, pose, new class_243(cam.x, cam.y, cam.z), camLeft, camUp, partial);
        draw(d, n, fade, blaze, (mc.field_1687 != null ? mc.field_1687.method_8510() : 0L) + partial);
        poseStack.method_22909();
    }

    /**
     * Core glow that grows with stacks (a white center from 4 stacks on), a flickering blaze
     * during overdrive, and one open ring ribbon per stack spinning around the haft
     * (at least three during overdrive).
     */
    private static void draw(FxDraw d, int n, float fade, float blaze, float t) {
        class_243 along = TIP.method_1020(BASE);
        double len = along.method_1033();
        class_243 axis = along.method_1029();
        // Perpendicular to the haft within the XY plane: axis (0.707, -0.707) gives u (-0.707,
        // -0.707). Rings lie in the plane of u and depth, across the haft.
        class_243 u = new class_243(axis.field_1351, -axis.field_1352, 0).method_1029(); // in-plane

        class_243 v = new class_243(0, 0, 1); // depth axis
        // Core sits on the haft, pulled slightly toward the camera.
        class_243 heart = BASE.method_1019(axis.method_1021(len * 0.4));
        // Moves the core 0.1 toward the camera so the item's own faces don't hide it.
        heart = heart.method_1019(d.cam.method_1020(heart).method_1029().method_1021(0.1));
        if (n > 0) {
            // Core glow, growing with stacks.
            d.billboard(heart, 0.14 + 0.06 * n, (0.2f + 0.14f * n) * fade, FxDraw.TEAL, FxDraw.GLOW);
            if (n >= 4) {
                d.billboard(heart, 0.1, 0.9f * fade, WHITE, FxDraw.GLOW);
            }
        }
        if (blaze > 0) {
            // Flickering teal blaze with a bright moon-white center.
            float flicker = 0.85f + 0.15f * (float) Math.sin(t * 0.9);
            d.billboard(heart, 0.4, 0.8f * flicker, FxDraw.TEAL, FxDraw.GLOW);
            d.billboard(heart, 0.16, 0.9f, MOON_W, FxDraw.GLOW);
        }

        // One ring per stack; overdrive shows at least three, fully visible and spinning faster.
        int rings = blaze > 0 ? Math.max(n, 3) : n;
        float show = blaze > 0 ? 1f : fade;
        double speed = blaze > 0 ? 1.0 : 0.25 + 0.18 * n;
        for (int k = 0; k < rings; k++) {
            // k = 0 sits at 0.18 of the haft with radius about 0.195; k = 4 sits at 0.98 with
            // radius about 0.083.
            double s = 0.18 + 0.2 * k; // position of this ring along the haft
            double r = 0.08 + 0.14 * (1.0 - s);
            class_243 c = BASE.method_1019(axis.method_1021(len * s));
            // Neighbouring rings turn in opposite directions, and the 1.7 rad offset keeps their
            // gaps from lining up.
            double spin = t * speed * (k % 2 == 0 ? 1 : -1) + k * 1.7;
            final int pts = 24;
            class_243[] path = new class_243[pts];
            float[] w = new float[pts];
            float[] a = new float[pts];
            for (int i = 0; i < pts; i++) {
                // Dividing by pts - 1 makes the last point land exactly at 300°.
                double f = i / (double) (pts - 1);
                // 300° arc: an open loop with a visible gap.
                double ang = spin + f * Math.toRadians(300);
                path[i] = c.method_1019(u.method_1021(Math.cos(ang) * r))
                        .method_1019(v.method_1021(Math.sin(ang) * r));
                // Wider with more rings, tapering from head to tail.
                w[i] = (float) (0.05 + 0.012 * rings) * (float) (0.5 + 0.5 * f);
                a[i] = show * (float) (0.45 + 0.55 * f);
            }
            float[] col = k % 2 == 1 ? MOON_W : FxDraw.TEAL;
            d.ribbon(path, w, a, col);
        }
    }

}
