package com.melrovex.client.lift;

import com.melrovex.registry.ModParticles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_742;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_9779;

/**
 * Client half of the fold gate: the shutter overlay that closes over the screen and opens again,
 * and the travellers' bodies drawn as small skin cubes that scatter away toward the gate or
 * gather back together. While a body is drawn in pieces, the real player is hidden.
 */
@Environment(EnvType.CLIENT)
public final class FoldGateClient {

    private static int closeTicks, openTicks; // the shutter's close and open durations
    private static int age = -1;              // ticks into the current fold; <0 = open/idle

    // The folding's clock: advances only on client ticks where the game is NOT paused, so the
    // hide deadlines below pause along with the bodies.
    private static int clientTicks;
    private static final Map<Integer, Integer> HIDDEN = new HashMap<>(); // entity id → clientTick it shows again
    private static final List<Body> BODIES = new ArrayList<>();

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(FoldGateClient::tick);
        HudRenderCallback.EVENT.register(FoldGateClient::render);
        WorldRenderEvents.AFTER_ENTITIES.register(FoldGateClient::renderBodies);
    }

    /** Starts the shutter overlay: it closes over {@code close} ticks, stays shut for one tick and
     *  opens over {@code open} ticks. A second call restarts it. */
    public static void fold(int close, int open) {
        // Clamped to at least one tick because shut() divides by both durations.
        closeTicks = Math.max(1, close);
        // Clamped to at least one tick because shut() divides by both durations.
        openTicks = Math.max(1, open);
        // Resetting to zero restarts a shutter already in progress from fully open.
        age = 0;
    }

    private static void tick(class_310 mc) {
        // pause rule: nothing advances while the game is paused
        if (mc.method_1493()) return;
        // Counted only after the pause check, so every hide deadline stands still while paused.
        clientTicks++;

        // the shutter ends after close + one shut tick + open, or as soon as there is no player
        if (age >= 0 && (++age > closeTicks + 1 + openTicks || mc.field_1724 == null)) age = -1;

        // bodies: drop expired hides and bodies (a few ticks past their stream), then shed sparks
        // from the pieces still in flight
        if (mc.field_1687 == null) {
            // Once the world is gone, stored entity ids mean nothing, so all bodies and hides are
            // dropped.
            BODIES.clear();
            HIDDEN.clear();
            return;
        }
        // Same cutoff as inPieces, so an entry is removed on the first tick it would already read
        // as visible.
        HIDDEN.values().removeIf(until -> until <= clientTicks);
        // Age rises before the test, so a body with ticks = 20 is removed on the tick its age
        // reaches 25.
        BODIES.removeIf(b -> ++b.age > b.ticks + 4);
        for (Body b : BODIES) {
            // Sparks only while the stream runs; the empty check also keeps the random bound below
            // positive.
            if (b.age > b.ticks || b.pieces.isEmpty()) continue;
            class_243 at = b.at(mc, 1f);
            if (at == null) continue;
            for (int i = 0; i < 2; i++) {
                // Uses the world's random rather than the seeded dice random, so sparks differ
                // between folds.
                Piece p = b.pieces.get(mc.field_1687.field_9229.method_43048(b.pieces.size()));
                class_243 w = b.place(p, at, b.yaw(mc, 1f), b.progress(p, 1f));
                // a halo spark drifting up from a random piece
                mc.field_1687.method_8406(ModParticles.HALO_SPARK, w.field_1352, w.field_1351, w.field_1350, 0.0,
                        0.01, 0.0);
            }
        }
    }

    /** Shutter coverage 0..1: rises while closing, stays full for one tick, falls while opening,
     *  smoothstepped. */
    private static float shut(float t) {
        float s;
        // With close = 10 and open = 10, t = 5 gives 0.5, t = 10..11 gives 1, and t = 16 gives 0.5
        // again. The fold ends at age 22.
        if (t <= closeTicks) s = t / closeTicks;
        else if (t <= closeTicks + 1) s = 1f;
        else s = 1f - (t - closeTicks - 1f) / openTicks;
        s = class_3532.method_15363(s, 0f, 1f);
        // Smoothstep 3s² − 2s³: eases in and out without changing 0, 0.5 or 1.
        return s * s * (3f - 2f * s);
    }

    private static void render(class_332 graphics, class_9779 delta) {
        if (age < 0) return;
        float partial = delta.method_60637(false);
        float s = shut(age + partial);
        // Nothing is drawn once the coverage is negligible.
        if (s <= 0.001f) return;
        int w = graphics.method_51421(), h = graphics.method_51443();
        // Rounded up so the bars meet at full coverage. On an odd width such as 427 each bar is
        // 214 wide and they overlap by one column.
        int half = (int) Math.ceil(w / 2.0 * s);
        final int FELT = 0xFF120E1C;
        graphics.method_25294(0, 0, half, h, FELT);
        graphics.method_25294(w - half, 0, w, h, FELT);
        // a lighter band where the bars meet, a translucent glow and a bright edge line
        int band = Math.max(2, half / 6);
        // Layers go from the widest band to the one-pixel edge, each drawn over the last; the
        // clamps keep them on screen while the bars are narrow.
        graphics.method_25294(Math.max(0, half - band), 0, half, h, 0xFF1E1830);
        graphics.method_25294(w - half, 0, Math.min(w, w - half + band), h, 0xFF1E1830);
        graphics.method_25294(Math.max(0, half - 4), 0, half, h, 0x803FC8B4);
        graphics.method_25294(w - half, 0, Math.min(w, w - half + 4), h, 0x803FC8B4);
        graphics.method_25294(Math.max(0, half - 1), 0, half, h, 0xFFC8FFF6);
        graphics.method_25294(w - half, 0, Math.min(w, w - half + 1), h, 0xFFC8FFF6);
    }

    /** True while an entity is hidden because its body is being drawn in pieces. */
    public static boolean inPieces(class_1297 entity) {
        Integer until = HIDDEN.get(entity.method_5628());
        // An entry past its deadline still reads as visible even before tick() purges it.
        return until != null && until > clientTicks;
    }

    /** One traveller's fold. {@code together}=true gathers the pieces back onto the moving player;
     *  false scatters them away from the spot where the player stood. The stream lasts
     *  {@code ticks}; {@code gate} is where the pieces are pulled toward. */
    public static void body(int entityId, boolean together, int ticks, class_243 gate) {
        class_310 mc = class_310.method_1551();
        // Does nothing if no world is loaded or the id does not resolve to a class_742.
        if (mc.field_1687 == null || !(mc.field_1687.method_8469(entityId) instanceof class_742 player)) return;
        // At least two ticks; progress() still guards its ticks − 3 divisor against this small a
        // value.
        ticks = Math.max(2, ticks);
        BODIES.removeIf(b -> b.entityId == entityId); // a new fold replaces a running one
        Body b = new Body(entityId, together, ticks, gate, player.method_52814().comp_1626(),
                pieces(player, gate, together));
        // A scatter freezes the spot and body yaw, so the pieces stay where the player stood while
        // the player moves on. A gather keeps following the live entity.
        if (!together) {
            b.anchor = player.method_19538();
            b.anchorYaw = player.field_6283;
        }
        BODIES.add(b);
        // Math::max keeps the later deadline when folds overlap. A scatter hides three extra
        // ticks: at clientTicks 100 with ticks 20 the entity shows again at 123.
        HIDDEN.merge(entityId, clientTicks + ticks + (together ? 0 : 3), Math::max);
    }

    // ── the body-fold renderer ───────────────────────────────────────────────

    /** A dice unit lifted off the player's skin, in model space (pixels about the feet). */
    @Environment(EnvType.CLIENT)
    private record Piece(float bx, float by, float bz, // cube centre (px, about the feet)
                         float u, float v,             // source face corner on the 64x64 skin
                         class_243 scatter, float delay,
                         float spinX, float spinZ) {}

    @Environment(EnvType.CLIENT)
    private static final class Body {
        final int entityId;
        final boolean together;
        final int ticks;
        final class_243 gate;
        final class_2960 skin;
        final List<Piece> pieces;
        class_243 anchor;   // set when scattering — fixed where they stood
        float anchorYaw;
        int age;

        Body(int entityId, boolean together, int ticks, class_243 gate, class_2960 skin, List<Piece> pieces) {
            this.entityId = entityId;
            this.together = together;
            this.ticks = ticks;
            this.gate = gate;
            this.skin = skin;
            this.pieces = pieces;
        }

        class_243 at(class_310 mc, float partial) {
            // An anchored body never looks the entity up again.
            if (anchor != null) return anchor;
            class_1297 e = mc.field_1687.method_8469(entityId);
            // Null once the entity has left the world; both callers skip the body then.
            return e == null ? null : e.method_30950(partial);
        }

        float yaw(class_310 mc, float partial) {
            if (anchor != null) return anchorYaw;
            class_1297 e = mc.field_1687.method_8469(entityId);
            return e instanceof class_742 p ? class_3532.method_17821(partial, p.field_6220, p.field_6283) : 0f;
        }

        /** 0 → home, 1 → fully scattered. */
        float progress(Piece p, float partial) {
            // Each piece finishes three ticks early, less its delay. With ticks = 20 the divisor
            // is 17, so a piece with delay 2 reaches t = 1 at age 19.
            float t = class_3532.method_15363((age + partial - p.delay) / Math.max(1, ticks - 3), 0f, 1f);
            // scattering accelerates; gathering decelerates as the pieces settle home
            return together ? (1f - t) * (1f - t) : t * t;
        }

        /** A piece's world point mid-fold: home rotated into the body's facing (yaw is the model's
         *  only rotation), plus its scatter scaled by progress. */
        class_243 place(Piece p, class_243 at, float yaw, float q) {
            double rad = Math.toRadians(yaw);
            double fx = -Math.sin(rad), fz = Math.cos(rad);   // model +z axis in the world
            double rx = -Math.cos(rad), rz = -Math.sin(rad);  // model +x (the player's right)
            // Pixels to blocks. At yaw 0 the forward axis is (0, 1) and the right axis is (−1, 0),
            // so model +x lands on world −x.
            double x = (rx * p.bx + fx * p.bz) / 16.0;
            double y = p.by / 16.0f;
            double z = (rz * p.bx + fz * p.bz) / 16.0;
            // The scatter is added in world space and is not turned with the yaw.
            return at.method_1031(x, y, z).method_1019(p.scatter.method_1021(q));
        }
    }

    /** Dice a player's skin into 2px cubes on the outer shell of each body part, each with its skin
     *  UV, a random scatter pulled toward the gate, a height-based delay and a random spin. */
    private static List<Piece> pieces(class_742 player, class_243 gate, boolean together) {
        // per part: x, y and z bounds (px about the feet), the 64x64 skin UV origin, and the
        // part's width, height and depth
        float[][] parts = {
                {-4, 4, 24, 32, -4, 4, 0, 0, 8, 8, 8},      // head
                {-4, 4, 12, 24, -2, 2, 16, 16, 8, 12, 4},    // body
                {4, 8, 12, 24, -2, 2, 40, 16, 4, 12, 4},     // right arm
                {-8, -4, 12, 24, -2, 2, 32, 48, 4, 12, 4},   // left arm
                {0, 4, 0, 12, -2, 2, 0, 16, 4, 12, 4},       // right leg
                {-4, 0, 0, 12, -2, 2, 16, 48, 4, 12, 4},     // left leg
        };
        // Seeded from the entity id and the direction, so one player's dice come out the same on
        // every fold in the same direction.
        class_5819 rnd = class_5819.method_43049(player.method_5628() * 31L + (together ? 7 : 0));
        // Aimed from one block above the feet. A gate within 0.1 block of that point gives a zero
        // pull instead of normalising a near-zero vector.
        class_243 toGate = gate.method_1020(player.method_19538().method_1031(0, 1, 0));
        toGate = toGate.method_1027() > 0.01 ? toGate.method_1029() : class_243.field_1353;
        // 2px dice
        final int DICE = 2;
        List<Piece> out = new ArrayList<>();
        for (float[] q : parts) {
            float xa = q[0], xb = q[1], ya = q[2], yb = q[3], za = q[4], zb = q[5];
            float u0 = q[6], v0 = q[7], w = q[8], h = q[9], d = q[10];
            // All part bounds are even, so the 2px steps tile each part exactly. The head's 4×4×4
            // cubes leave a shell of 56.
            for (float cx = xa; cx < xb; cx += DICE)
                for (float cy = ya; cy < yb; cy += DICE)
                    for (float cz = za; cz < zb; cz += DICE) {
                        // hollow shell: only the outer layer is diced
                        boolean front = cz + DICE >= zb, back = cz <= za;
                        boolean right = cx + DICE >= xb, left = cx <= xa;
                        boolean top = cy + DICE >= yb, bottom = cy <= ya;
                        // Interior cubes are never seen and are skipped.
                        if (!(front || back || right || left || top || bottom)) continue;
                        // source UV corner (Minecraft's unfold layout, per face)
                        float lx = xb - DICE - cx, ly = cy - ya, lzb = cz - za; // lzb: depth from the back
                        // Texture v grows downward while model y grows upward. In the body, cy =
                        // 12 gives ly = 0 and row 30, the bottom cell of its face.
                        float row = v0 + d + (h - DICE - ly);
                        float u, v;
                        // A corner cube takes the first face that matches in this order. cube()
                        // then shows that one cell on all six sides.
                        if (front) { u = u0 + d + lx; v = row; }
                        else if (back) { u = u0 + 2 * d + w + (w - DICE - lx); v = row; }
                        else if (right) { u = u0 + lzb; v = row; }
                        else if (left) { u = u0 + d + w + (d - DICE - lzb); v = row; }
                        else if (top) { u = u0 + d + lx; v = v0 + lzb; }
                        else { u = u0 + d + w + lx; v = v0 + lzb; } // bottom
                        // Centres always fall on odd pixels, so the vector from (0, 16, 0) below
                        // is never zero.
                        float bx = cx + DICE / 2f, by = cy + DICE / 2f, bz = cz + DICE / 2f;
                        // radial scatter off the body's centre with some jitter and a lift, plus a
                        // pull toward the gate
                        class_243 scat = new class_243(bx, by - 16, bz).method_1029()
                                .method_1021(0.5 + rnd.method_43058() * 0.8);
                        // Sideways jitter of ±0.2, with vertical damped to 0.6 and lifted by 0.15
                        // to 0.45.
                        class_243 s = new class_243(
                                scat.field_1352 + (rnd.method_43058() - 0.5) * 0.4,
                                scat.field_1351 * 0.6 + 0.15 + rnd.method_43058() * 0.3,
                                scat.field_1350 + (rnd.method_43058() - 0.5) * 0.4);
                        // Every piece drifts half a block toward the gate on top of its spread.
                        s = s.method_1019(toGate.method_1021(0.5));
                        // Gathering: by = 1 waits 0.125 ticks and by = 31 waits 3.875. Scattering:
                        // the head waits about 0.06 and the feet 1.875.
                        float delay = together
                                ? (by / 32f) * 4f           // gathering: feet first
                                : ((32 - by) / 32f) * 2f;   // scattering: head first
                        out.add(new Piece(bx, by, bz, u, v, s, delay,
                                (rnd.method_43057() - 0.5f) * 540f,
                                (rnd.method_43057() - 0.5f) * 540f));
                    }
        }
        return out;
    }

    private static void renderBodies(WorldRenderContext context) {
        if (BODIES.isEmpty() || context.consumers() == null) return;
        class_310 mc = class_310.method_1551();
        float partial = context.tickCounter().method_60637(false);
        class_243 cam = context.camera().method_19326();
        // A fresh stack is enough as a fallback, since every piece is placed relative to the
        // camera.
        class_4587 poses = context.matrixStack() != null ? context.matrixStack() : new class_4587();
        class_4597 buffers = context.consumers();
        for (Body b : BODIES) {
            // the local player's own pieces are skipped in first person
            if (mc.field_1724 != null && b.entityId == mc.field_1724.method_5628()
                    && mc.field_1690.method_31044().method_31034()) continue;
            class_243 at = b.at(mc, partial);
            if (at == null) continue;
            float yaw = b.yaw(mc, partial);
            // One buffer per body, because each body draws its own skin.
            class_4588 vc = buffers.getBuffer(class_1921.method_23580(b.skin));
            // Light is sampled once per body, one block above its position.
            int light = class_761.method_23794(mc.field_1687, class_2338.method_49638(at.method_1031(0, 1, 0)));
            for (Piece p : b.pieces) {
                float q = b.progress(p, partial);
                // Pieces that are all but gone are not drawn.
                if (q >= 0.999f) continue;
                class_243 w = b.place(p, at, yaw, q);
                // pieces shrink and fade as they scatter
                float size = 0.0625f * (1f - q * 0.85f);
                float alpha = 1f - q * q;
                poses.method_22903();
                poses.method_22904(w.field_1352 - cam.field_1352, w.field_1351 - cam.field_1351,
                        w.field_1350 - cam.field_1350);
                // Yaw comes first, so the spins below turn within the body's frame.
                poses.method_22907(class_7833.field_40716.rotationDegrees(-yaw));
                poses.method_22907(class_7833.field_40714.rotationDegrees(p.spinX * q));
                poses.method_22907(class_7833.field_40718.rotationDegrees(p.spinZ * q));
                // One 2×2 cell of the 64×64 skin.
                cube(poses.method_23760(), vc, size, p.u / 64f, p.v / 64f, (p.u + 2f) / 64f, (p.v + 2f) / 64f,
                        light, (int) (alpha * 255f));
                poses.method_22909();
            }
        }
    }

    /** A cube of half-size {@code s} about the pose, every face showing the same skin cell. */
    private static void cube(class_4587.class_4665 pose, class_4588 vc, float s, float u0, float v0, float u1, float v1,
                             int light, int alpha) {
        // per face: four corners, then the normal
        float[][][] faces = {
                {{-s, -s, s}, {s, -s, s}, {s, s, s}, {-s, s, s}, {0, 0, 1}},
                {{s, -s, -s}, {-s, -s, -s}, {-s, s, -s}, {s, s, -s}, {0, 0, -1}},
                {{s, -s, s}, {s, -s, -s}, {s, s, -s}, {s, s, s}, {1, 0, 0}},
                {{-s, -s, -s}, {-s, -s, s}, {-s, s, s}, {-s, s, -s}, {-1, 0, 0}},
                {{-s, s, s}, {s, s, s}, {s, s, -s}, {-s, s, -s}, {0, 1, 0}},
                {{-s, -s, -s}, {s, -s, -s}, {s, -s, s}, {-s, -s, s}, {0, -1, 0}}};
        // The UV corners follow the corner order every face uses.
        float[][] uv = {{u0, v1}, {u1, v1}, {u1, v0}, {u0, v0}};
        for (float[][] f : faces)
            for (int i = 0; i < 4; i++)
                vc.method_56824(pose, f[i][0], f[i][1], f[i][2]).method_1336(255, 255, 255, alpha)
                        .method_22913(uv[i][0], uv[i][1]).method_22922(class_4608.field_21444).method_60803(light)
                        .method_60831(pose, f[4][0], f[4][1], f[4][2]);
    }

    private FoldGateClient() {}
}
