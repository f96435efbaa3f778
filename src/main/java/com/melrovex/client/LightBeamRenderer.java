/*
 * Draws light beams from two sources: light-source block entities and beams held by entities. Both
 * are flat int arrays with nine values per segment: start xyz, end xyz, direction code, RGB and
 * end flags. The block-entity render call only queues a source, and drawQueued later moves each
 * beam into camera space, draws layered ribbons and end stars, and flushes the buffers once.
 * Entity beams live in two static maps keyed by entity id. entityBeam sets them, and
 * tickEntityBeams prunes them and spawns drifting motes along them, while clientTick spawns motes
 * for block sources.
 */
package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.light.LightSourceBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_5819;
import net.minecraft.class_827;

/** Draws light beams as coloured ribbons, with a star at each open segment end. */
@Environment(EnvType.CLIENT)
public class LightBeamRenderer implements class_827<LightSourceBlockEntity> {
    private static final class_2960 BAND = Melrovex.id("textures/fx/band.png");
    private static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");

    /**
     * Nothing is taken from the context, since all drawing state here is static.
     */
    public LightBeamRenderer(class_5614.class_5615 context) {}

    /** Beams can reach far past their source's own bounds, so sources are queued during the block-entity
      * pass and drawn together in one batch by {@link #drawQueued}. */
    private static final List<LightSourceBlockEntity> QUEUE = new ArrayList<>();

    @Override
    public void method_3569(LightSourceBlockEntity be, float tick, class_4587 poses,
                            class_4597 buffers, int light, int overlay) {
        // The render call only queues the source and leaves this call's pose and buffers unused.
        // The contains check keeps a source from being queued twice before drawQueued clears the
        // list, and sources with an empty path are never queued.
        if (be.path().length > 0 && !QUEUE.contains(be)) QUEUE.add(be);
    }

    // --- entity-held beams ---
    private static final Map<Integer, int[]> ENTITY_BEAMS = new HashMap<>();
    /**
     * Last entityBeam update per id, as wall-clock milliseconds, read by tickEntityBeams for the
     * five-second expiry.
     */
    private static final Map<Integer, Long> ENTITY_HEARD = new HashMap<>();

    /** Sets the beam held by the given entity id; an empty path clears it. */
    public static void entityBeam(int entityId, int[] path) {
        // An empty array is the clear signal, so no beam is stored with zero segments. A non-empty
        // path replaces any earlier one and restarts its timer.
        if (path.length == 0) {
            ENTITY_BEAMS.remove(entityId);
            ENTITY_HEARD.remove(entityId);
        } else {
            ENTITY_BEAMS.put(entityId, path);
            ENTITY_HEARD.put(entityId, System.currentTimeMillis());
        }
    }

    /** Client tick: forget beams not refreshed for five seconds or whose entity is gone, and spawn motes
      * along the rest. */
    public static void tickEntityBeams() {
        class_310 mc = class_310.method_1551();
        // With no client world, every held beam is dropped, so none carry over into the next
        // world.
        if (mc.field_1687 == null) { ENTITY_BEAMS.clear(); ENTITY_HEARD.clear(); return; }
        long now = System.currentTimeMillis();
        // Example: a beam last refreshed at 1000 ms is removed once now passes 6000 ms, and an id
        // with no heard time counts as heard at 0. Beams whose holder is absent from the client
        // world go too.
        ENTITY_BEAMS.keySet().removeIf(id -> now - ENTITY_HEARD.getOrDefault(id, 0L) > 5000
                || mc.field_1687.method_8469(id) == null);
        // The mote distance check uses the first segment's start point, or the world origin if the
        // path has fewer than three values.
        for (int[] path : ENTITY_BEAMS.values()) motes(path, mc.field_1687,
                path.length >= 3 ? new class_2338(path[0], path[1], path[2])
                                 : class_2338.field_10980);
    }

    public static void drawQueued(WorldRenderContext ctx) {
        // On frames with nothing queued or held, this skips all camera and buffer work.
        if (QUEUE.isEmpty() && ENTITY_BEAMS.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        class_243 cam = ctx.camera().method_19326();
        float partial = ctx.tickCounter().method_60637(false);
        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        class_4587 poses = new class_4587();
        // The context's matrix, when present, is folded into the new stack's top matrix, so the
        // camera-relative translations below are also rotated into view.
        if (ctx.matrixStack() != null)
            poses.method_23760().method_23761().mul(ctx.matrixStack().method_23760().method_23761());
        for (LightSourceBlockEntity be : QUEUE) {
            // Sources removed since they were queued are skipped, but they are still cleared
            // below.
            if (be.method_11015()) continue;
            class_2338 pos = be.method_11016();
            poses.method_22903();
            // Translating by block position minus camera position lets the origin-relative points
            // from ends land in camera space.
            poses.method_22904(pos.method_10263() - cam.field_1352, pos.method_10264() - cam.field_1351,
                    pos.method_10260() - cam.field_1350);
            // A source with no world animates as if at time zero.
            draw(be.path(), pos, be.method_10997() == null ? 0 : be.method_10997().method_8510(), partial,
                    poses, buffers);
            poses.method_22909();
        }
        // Cleared each frame, so only sources fed in by the next block-entity pass are drawn next
        // time.
        QUEUE.clear();
        long time = mc.field_1687 == null ? 0 : mc.field_1687.method_8510();
        for (int[] path : ENTITY_BEAMS.values()) {
            // Paths without one full nine-value segment are skipped, and the first segment's start
            // is the translation origin.
            if (path.length < 9) continue;
            class_2338 origin = new class_2338(path[0], path[1], path[2]);
            poses.method_22903();
            poses.method_22904(origin.method_10263() - cam.field_1352, origin.method_10264() - cam.field_1351,
                    origin.method_10260() - cam.field_1350);
            draw(path, origin, time, partial, poses, buffers);
            poses.method_22909();
        }
        // One flush covers every queued and entity beam drawn above.
        buffers.method_22993();
    }

    private static void draw(int[] path, class_2338 origin, long gameTime, float partialTick,
                             class_4587 poses, class_4597 buffers) {
        if (path.length == 0) return;
        float time = gameTime + partialTick;
        class_4587.class_4665 pose = poses.method_23760();
        // The beam proper: coloured ribbons plus a near-white core, per segment.
        class_4588 band = buffers.getBuffer(class_1921.method_23026(BAND));
        // Integer division drops trailing values that don't form a whole segment; for example, 20
        // values give two segments.
        int n = path.length / 9;
        for (int i = 0; i < n; i++) {
            class_243[] ends = ends(path, i, origin);
            class_2350 dir = LightSourceBlockEntity.dirOf(path[i * 9 + 6]);
            int rgb = path[i * 9 + 7];
            // Slight flicker.
            float flicker = 0.86f + 0.10f * class_3532.method_15374(time * 0.37f + i * 1.7f)
                    + 0.04f * class_3532.method_15374(time * 1.3f + i);
            // Layered from wide and faint to a narrow, bright core.
            ribbon(band, pose, ends[0], ends[1], dir, 1.5f, rgb, 0.14f * flicker);
            // Widths fall from 1.5 to 0.09 blocks while alpha rises from 0.14 to 0.95, each scaled
            // by a flicker that stays between 0.72 and 1.0 and is offset by segment index.
            ribbon(band, pose, ends[0], ends[1], dir, 0.8f, rgb, 0.32f * flicker);
            ribbon(band, pose, ends[0], ends[1], dir, 0.30f, rgb, 0.60f * flicker);
            // The core ignores the segment colour and uses a near-white tint.
            ribbon(band, pose, ends[0], ends[1], dir, 0.090f, 0xFFFFF6, 0.95f * flicker);
        }
        // Stars at segment ends not flagged as shifted, in the beam's own colour.
        class_4588 glow = buffers.getBuffer(class_1921.method_23026(GLOW));
        for (int i = 0; i < n; i++) {
            // Bit 1 marks the start and bit 2 the far end as shifted by ends, and a shifted end
            // gets no star.
            int flags = path[i * 9 + 8];
            int rgb = path[i * 9 + 7];
            class_243[] ends = ends(path, i, origin);
            // The pulse stays between 0.6 and 1.0.
            float pulse = 0.80f + 0.20f * class_3532.method_15374(time * 0.25f + i);
            if ((flags & 1) == 0) star(glow, pose, ends[0], 0.80f, rgb, 0.55f * pulse);
            if ((flags & 2) == 0) star(glow, pose, ends[1], 0.60f, rgb, 0.40f * pulse);
        }
    }

    /** Segment endpoints relative to origin; flagged ends are moved half a block along the direction. */
    private static class_243[] ends(int[] path, int i, class_2338 origin) {
        // Segment i occupies the nine slots starting at i * 9.
        int k = i * 9;
        class_2350 dir = LightSourceBlockEntity.dirOf(path[k + 6]);
        int flags = path[k + 8];
        // Adding 0.5 centres points in their blocks; for example, origin (10,64,10) and start
        // (12,64,10) give a = (2.5, 0.5, 0.5).
        class_243 a = new class_243(path[k] - origin.method_10263() + 0.5, path[k + 1] - origin.method_10264() + 0.5,
                path[k + 2] - origin.method_10260() + 0.5);
        class_243 b = new class_243(path[k + 3] - origin.method_10263() + 0.5, path[k + 4] - origin.method_10264() + 0.5,
                path[k + 5] - origin.method_10260() + 0.5);
        // The step is half a block along the direction. For a direction with x offset 1, bit 1
        // moves that a to (3.0, 0.5, 0.5), and bit 2 pulls the far end back by the same step.
        class_243 step = new class_243(dir.method_10148(), dir.method_10164(), dir.method_10165()).method_1021(0.5);
        if ((flags & 1) != 0) a = a.method_1019(step);
        if ((flags & 2) != 0) b = b.method_1020(step);
        return new class_243[]{a, b};
    }

    /** A double ribbon (two planes, 90° apart, so it never goes paper-thin). */
    private static void ribbon(class_4588 consumer, class_4587.class_4665 pose, class_243 a, class_243 b,
                               class_2350 dir, float width, int rgb, float alpha) {
        // Pick two axes perpendicular to the travel direction.
        class_243[] perps = switch (dir.method_10166()) {
            // Axis X gets Y and Z, axis Y gets X and Z, and Z falls through to X and Y, so each
            // plane holds the travel line and the two planes are at right angles.
            case field_11048 -> new class_243[]{new class_243(0, 1, 0), new class_243(0, 0, 1)};
            case field_11052 -> new class_243[]{new class_243(1, 0, 0), new class_243(0, 0, 1)};
            default -> new class_243[]{new class_243(1, 0, 0), new class_243(0, 1, 0)};
        };
        for (class_243 u : perps) {
            class_243 offset = u.method_1021(width / 2);
            // Corners run start-minus, start-plus, end-plus, end-minus, so u runs along the beam
            // and v across it.
            class_243[] q = {a.method_1020(offset), a.method_1019(offset), b.method_1019(offset), b.method_1020(offset)};
            float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
            quad(consumer, pose, q, uv, rgb, alpha);
        }
    }

    /** Three crossed flat planes: looks like a star/lens flare from any angle without being camera-facing. */
    private static void star(class_4588 consumer, class_4587.class_4665 pose, class_243 center, float half,
                             int rgb, float alpha) {
        // Each plane is a square of side 2 * half centred on the point, one for each pair of axes:
        // XY, YZ and XZ.
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        quad(consumer, pose, new class_243[]{center.method_1031(-half, -half, 0), center.method_1031(-half, half, 0),
                center.method_1031(half, half, 0), center.method_1031(half, -half, 0)}, uv, rgb, alpha);
        quad(consumer, pose, new class_243[]{center.method_1031(0, -half, -half), center.method_1031(0, half, -half),
                center.method_1031(0, half, half), center.method_1031(0, -half, half)}, uv, rgb, alpha);
        quad(consumer, pose, new class_243[]{center.method_1031(-half, 0, -half), center.method_1031(-half, 0, half),
                center.method_1031(half, 0, half), center.method_1031(half, 0, -half)}, uv, rgb, alpha);
    }

    /** A tinted, fullbright quad (both windings so it never culls out). */
    private static void quad(class_4588 consumer, class_4587.class_4665 pose, class_243[] q, float[][] uv,
                             int rgb, float alpha) {
        // Colour is scaled by alpha while vertex alpha stays 1, so fading darkens the tint; for
        // example, 0xFF8000 at alpha 0.5 gives (0.5, 0.25, 0).
        float r = ((rgb >> 16) & 0xFF) / 255f * alpha;
        float g = ((rgb >> 8) & 0xFF) / 255f * alpha;
        float b = (rgb & 0xFF) / 255f * alpha;
        // The second half repeats the corners in reverse, adding a back face so the quad shows
        // from both sides.
        int[] order = {0, 1, 2, 3, 3, 2, 1, 0};
        for (int i : order) {
            // Every vertex gets full-bright light, the default overlay and an up normal,
            // independent of world light.
            consumer.method_56824(pose, (float) q[i].field_1352, (float) q[i].field_1351, (float) q[i].field_1350)
                    .method_22915(r, g, b, 1f).method_22913(uv[i][0], uv[i][1])
                    .method_22922(class_4608.field_21444)
                    .method_60803(0xF000F0).method_60831(pose, 0, 1, 0);
        }
    }

    /** Sparse drifting motes along the path (client tick only). */
    public static void clientTick(LightSourceBlockEntity be) {
        if (be.method_10997() == null) return;
        motes(be.path(), be.method_10997(), be.method_11016());
    }

    /** Spawns a few motes at random points along random segments, drifting along the beam direction.
      * Path coordinates are absolute, so the spawn points need no offset. */
    private static void motes(int[] path, class_1937 world, class_2338 pos) {
        if (path.length == 0) return;
        class_5819 random = world.field_9229;
        // Only when the player is within 64 blocks.
        class_310 mc = class_310.method_1551();
        // The comparison is on squared distance, and 4096 is 64 squared.
        if (mc.field_1724 == null || mc.field_1724.method_24515().method_10262(pos) > 4096) return;
        int n = path.length / 9;
        // There are up to three tries per call, each going ahead one time in three. A beam with
        // three or more segments averages one mote per call, and a one-segment beam one mote every
        // three calls.
        for (int k = 0; k < Math.min(3, n); k++) {
            if (random.method_43048(3) != 0) continue;
            int i = random.method_43048(n);
            // The zero origin keeps points in absolute world coordinates, as particles need.
            class_243[] ends = ends(path, i, class_2338.field_10980);
            // A random fraction t in [0,1) picks the point a + (b - a) * t on the segment.
            class_243 at = ends[0].method_1019(ends[1].method_1020(ends[0]).method_1021(random.method_43058()));
            class_2350 dir = LightSourceBlockEntity.dirOf(path[i * 9 + 6]);
            int rgb = path[i * 9 + 7];
            // Jitter of up to 0.15 blocks per axis spreads motes around the beam line.
            double jx = (random.method_43058() - 0.5) * 0.30, jy = (random.method_43058() - 0.5) * 0.30,
                    jz = (random.method_43058() - 0.5) * 0.30;
            // Motes move 0.015 along the beam direction with a 0.003 upward drift added.
            world.method_8406(new LightMoteOptions(rgb),
                    at.field_1352 + jx, at.field_1351 + jy, at.field_1350 + jz,
                    dir.method_10148() * 0.015, 0.003 + dir.method_10164() * 0.015, dir.method_10165() * 0.015);
        }
    }

    /**
     * Returns true because beams extend well past the source block's own bounds.
     */
    @Override
    public boolean method_3563(LightSourceBlockEntity be) { return true; }

    /**
     * This range of 128 decides how far away sources are still handed to the render call, and so
     * how far away they are queued.
     */
    public int method_33893() { return 128; }
}
