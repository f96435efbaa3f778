/*
 * Holds the drain grid of each tithe engine, keyed by engine id, decodes field updates into it,
 * and draws it each frame after the translucent pass. receive() turns a float array into grey and
 * held cell sets and stamps the tick each cell turns grey, which drives the fade-in. A scour
 * update stores its cells and the current tick instead, and render() lifts and fades those cells
 * over 24 ticks. Grey crust is drawn in a first pass using world light, then held shimmer and
 * scour cells in a second, full-bright pass. All fields are dropped on disconnect.
 */
package com.melrovex.client.chasm;

import com.melrovex.Melrovex;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_765;

import org.joml.Matrix4f;

/**
 * Client-side drain fields of the tithe engines. Grey cells are drawn as a crust
 * on the ground that fades in, held cells shimmer pale blue, and a scour makes the
 * scoured cells rise and fade out.
 */
@Environment(EnvType.CLIENT)
public final class TitheDrainClient {
    /**
     * The texture holds four side-by-side quarters; variant() picks one per cell.
     */
    private static final class_2960 CRUST = Melrovex.id("textures/fx/tithe_drain.png");

    /**
     * Ticks a newly grey cell takes to fade from invisible to full alpha.
     */
    private static final float FADE_IN = 10f;
    /** Length of the scour pulse, in ticks. */
    private static final float SCOUR = 24f;

    /**
     * Engine id mapped to its grid; entries are created on the first update and only removed by
     * the disconnect clear.
     */
    private static final Map<Integer, Field> FIELDS = new HashMap<>();

    /**
     * Cells are indexed k = i * n + j, where i is the x offset from x0 and j the z offset from z0.
     */
    private static final class Field {
        int x0, y, z0, n;
        BitSet grey = new BitSet();
        BitSet held = new BitSet();
        BitSet scoured = new BitSet();
        /**
         * since[k] is the world tick at which cell k last turned grey; the array is sized n * n
         * once n is known.
         */
        long[] since = new long[0];
        /**
         * Starts far in the past, so no scour pulse shows before the first scour update.
         */
        long scourAt = -1000;
    }

    private TitheDrainClient() {}

    public static void init() {
        WorldRenderEvents.AFTER_TRANSLUCENT.register(TitheDrainClient::render);
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> FIELDS.clear());
    }

    /** Field update: origin, size, scour flag, then the grey and held bit words (24 bits each). */
    public static void receive(int engine, float[] d) {
        class_638 level = class_310.method_1551().field_1687;
        // Layout: d[0..2] origin x, y, z, d[3] grid size n, d[4] scour flag, then the grey words
        // followed by the held words.
        if (level == null || d.length < 5) return;
        int n = (int) d[3];
        // Each word carries 24 bits because a float holds every integer up to 2^24 exactly; for
        // example n = 5 gives 25 cells, so (25 + 23) / 24 = 2 words.
        int words = (n * n + 23) / 24;
        // With n = 5 the array must hold at least 5 + 2 * 2 = 9 floats, or the update is ignored.
        if (d.length < 5 + 2 * words) return;
        Field f = FIELDS.computeIfAbsent(engine, k -> new Field());
        // A size change makes the old indices meaningless, so the timestamps are reset and
        // clearing grey makes every cell fade in again.
        if (f.n != n) { f.since = new long[n * n]; f.grey.clear(); }
        f.x0 = (int) d[0]; f.y = (int) d[1]; f.z0 = (int) d[2]; f.n = n;
        BitSet grey = new BitSet(n * n), held = new BitSet(n * n);
        for (int w = 0; w < words; w++) {
            int g = (int) d[5 + w], h = (int) d[5 + words + w];
            for (int b = 0; b < 24; b++) {
                int k = w * 24 + b;
                // Stops at the trailing bits of the last word, which lie past the n * n cells.
                if (k >= n * n) break;
                if ((g >> b & 1) != 0) grey.set(k);
                if ((h >> b & 1) != 0) held.set(k);
            }
        }
        long now = level.method_8510();
        // The flag is a float, so any value above 0.5 counts as a scour.
        if (d[4] > 0.5f) {
            // Scour: keep the sent cells for the pulse; the live grey and held sets stay as they were.
            f.scoured = grey; f.scourAt = now; return;
        }
        // Only cells that were not grey before get a new timestamp; cells that stay grey keep
        // their old one, so their fade-in does not restart.
        for (int k = grey.nextSetBit(0); k >= 0; k = grey.nextSetBit(k + 1))
            if (!f.grey.get(k)) f.since[k] = now;
        // The sets are replaced whole, so a cell missing from the update vanishes at once with no
        // fade-out.
        f.grey = grey; f.held = held;
    }

    private static void render(WorldRenderContext ctx) {
        if (FIELDS.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        if (level == null) return;
        class_243 cam = ctx.camera().method_19326();
        // Without a matrix stack an identity pose is used.
        Matrix4f pose = ctx.matrixStack() != null
                ? new Matrix4f(ctx.matrixStack().method_23760().method_23761()) : new Matrix4f();
        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        // Time in ticks including the partial tick, so fades and ripples move smoothly between
        // ticks.
        float t = level.method_8510() + ctx.tickCounter().method_60637(false);
        // One mutable position is reused for every light lookup.
        class_2338.class_2339 at = new class_2338.class_2339();

        class_4588 vc = buffers.getBuffer(class_1921.method_23580(CRUST));
        for (Field f : FIELDS.values()) {
            if (f.grey.isEmpty() && t - f.scourAt > SCOUR) continue;
            for (int k = f.grey.nextSetBit(0); k >= 0; k = f.grey.nextSetBit(k + 1)) {
                // For example with n = 5, k = 7 gives i = 1 and j = 2.
                int i = k / f.n, j = k % f.n;
                // Five ticks after a cell turns grey, its alpha is 5 / 10 = 0.5.
                float a = class_3532.method_15363((t - f.since[k]) / FADE_IN, 0f, 1f);
                if (!inner(f, i, j)) a *= 0.7f;     // the edge of the grey area is dimmer
                // World light at the cell, with block light raised to at least 12.
                at.method_10103(f.x0 + i, f.y, f.z0 + j);
                int light = class_761.method_23794(level, at);
                light = class_765.method_23687(
                        Math.max(12, class_765.method_24186(light)),
                        class_765.method_24187(light));
                // The small lift keeps the quad just above the ground surface so it does not
                // z-fight with it.
                cell(vc, pose, cam, f.x0 + i, f.y + 0.015, f.z0 + j, variant(i, j),
                        1f, 1f, 1f, a, light);
            }
        }
        // Ends the crust batch so it is drawn before the glow layer's buffer is taken.
        buffers.method_22994(class_1921.method_23580(CRUST));

        // A second render layer over the same texture; the shimmer and scour cells go here.
        class_4588 glow = buffers.getBuffer(class_1921.method_42600(CRUST));
        for (Field f : FIELDS.values()) {
            // Held cells: a pale blue shimmer that ripples across the field.
            for (int k = f.held.nextSetBit(0); k >= 0; k = f.held.nextSetBit(k + 1)) {
                int i = k / f.n, j = k % f.n;
                // Alpha ranges from 0.2 to 0.5, and the (i + j) phase offset sends the ripple
                // along the diagonals.
                float a = 0.35f + 0.15f * class_3532.method_15374(t * 0.25f + (i + j) * 0.7f);
                // 15728880 is the packed value for full block and sky light, so the shimmer
                // ignores world light.
                cell(glow, pose, cam, f.x0 + i, f.y + 0.03, f.z0 + j, variant(i, j),
                        0.75f, 0.85f, 1f, a, 15728880);
            }
            // Scour: the scoured cells rise and fade out.
            float s = t - f.scourAt;
            if (s >= 0 && s < SCOUR) {
                // Alpha falls linearly from 1 to 0 over SCOUR; at s = 12, a = 0.5 and the cell
                // sits 0.36 higher.
                float a = 1f - s / SCOUR;
                for (int k = f.scoured.nextSetBit(0); k >= 0; k = f.scoured.nextSetBit(k + 1)) {
                    int i = k / f.n, j = k % f.n;
                    cell(glow, pose, cam, f.x0 + i, f.y + 0.03 + s * 0.03, f.z0 + j,
                            variant(i, j), 0.9f, 0.95f, 1f, a,
                            15728880);
                }
            }
        }
        buffers.method_22994(class_1921.method_42600(CRUST));
    }

    /**
     * True only for cells off the grid border whose four side neighbours are all grey; any other
     * grey cell counts as the edge.
     */
    private static boolean inner(Field f, int i, int j) {
        return i > 0 && j > 0 && i < f.n - 1 && j < f.n - 1
                && f.grey.get((i + 1) * f.n + j) && f.grey.get((i - 1) * f.n + j)
                && f.grey.get(i * f.n + j + 1) && f.grey.get(i * f.n + j - 1);
    }

    private static int variant(int i, int j) {
        // Mixes i and j with large multipliers so nearby cells get different quarters, and
        // floorMod keeps the result in 0..3 even when the product overflows to a negative value; a
        // given cell always gets the same quarter.
        return Math.floorMod(i * 73856093 ^ j * 19349663, 4);
    }

    /** One upward-facing cell quad at height y; the variant picks a quarter of the texture. */
    private static void cell(class_4588 vc, Matrix4f pose, class_243 cam,
                             double x, double y, double z, int v,
                             float r, float g, float b, float a, int light) {
        // Quads that are nearly invisible are skipped.
        if (a <= 0.01f) return;
        // Positions are made relative to the camera before narrowing to float, which keeps
        // precision far from the world origin.
        float x0 = (float) (x - cam.field_1352), x1 = x0 + 1f;
        float z0 = (float) (z - cam.field_1350), z1 = z0 + 1f;
        float yy = (float) (y - cam.field_1351);
        // For example v = 2 gives u from 0.5 to 0.75.
        float u0 = v * 0.25f, u1 = u0 + 0.25f;
        // The four corners go round the cell, each with an upward normal.
        vc.method_22918(pose, x0, yy, z0).method_22915(r, g, b, a).method_22913(u0, 0f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1, 0);
        vc.method_22918(pose, x0, yy, z1).method_22915(r, g, b, a).method_22913(u0, 1f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1, 0);
        vc.method_22918(pose, x1, yy, z1).method_22915(r, g, b, a).method_22913(u1, 1f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1, 0);
        vc.method_22918(pose, x1, yy, z0).method_22915(r, g, b, a).method_22913(u1, 0f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1, 0);
    }
}
