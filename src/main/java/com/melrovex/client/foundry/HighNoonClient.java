package com.melrovex.client.foundry;

import com.melrovex.foundry.HighNoon;
import com.melrovex.spire.HeraldHold;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_7833;
import net.minecraft.class_9779;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * High Noon, client side.
 *
 * The CLASH OVERLAY: a diamond on the contact point, key cues flying in from the blade tip
 * to the seam, a verdict word for each judged beat, and a bar showing who is ahead.
 * Presses are judged here against each beat's due tick (see HighNoon) and each verdict is
 * sent to the server.
 *
 * STEERING happens here too: every tick of a clash the player is turned to face the
 * contact point.
 *
 * The client also tracks entities to hide by id (see {@link #hide}), each until a given tick.
 */
@Environment(EnvType.CLIENT)
public final class HighNoonClient {
    private HighNoonClient() {}

    private static int boss = -1;
    private static int prompts;
    private static int toWin;
    private static long seed;
    private static long start = -1;      // -1 = no clash running
    private static long endedAt = -1;    // the sheathe, once
    private static double leeway;
    private static class_243 contact = class_243.field_1353;

    private static int[] judged = new int[0];     // 0 open, 1 struck, 2 missed
    private static int[] pressed = new int[0];    // bitmask of keys already pressed for a key pair
    /**
     * Tick each verdict was given; the verdict word drifts and fades over the 12 ticks after it.
     */
    private static long[] judgedAt = new long[0];

    private static float bar = 0.5f;     // 0 her side .. 1 yours, 0.5 means tied
    /**
     * Value of bar on the previous tick, so render can blend the two by partial tick.
     */
    private static float barO = 0.5f;

    /** Entity id to the client tick it hides until. See {@link #hide}. */
    private static final Map<Integer, Long> HIDDEN = new HashMap<>();

    private static final double SWING = 10.0;
    private static int heldTicks;

    public static void init() {
        HighNoonScene.init();
        ReflectedScene.init();
        ReflectedBladeHand.init();
        HudRenderCallback.EVENT.register(HighNoonClient::render);
        ClientTickEvents.END_CLIENT_TICK.register(HighNoonClient::tick);
    }

    /// Begin a clash from the parameters packed by the server.
    public static void start(int bossId, float[] p) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || p.length < 8) {
            return;
        }
        boss = bossId;
        prompts = (int) p[1];
        seed = (long) p[2];
        leeway = p[3];
        // Kept at least 1 because the bar target divides by it every tick.
        toWin = Math.max(1, (int) p[4]);
        contact = new class_243(p[5], p[6], p[7]);
        // Arrays are rebuilt per clash so no verdict or half-pressed pair carries over from the
        // last one.
        judged = new int[prompts];
        pressed = new int[prompts];
        judgedAt = new long[prompts];
        start = mc.field_1687.method_8510();
        endedAt = -1L;
        barO = bar = 0.5f;
        // Clicks queued before the clash began must not count as presses.
        for (class_304 k : keys(mc)) {
            while (k.method_1436()) {
                // drained
            }
        }
    }

    /// Sheathe. The overlay stops at once; the camera holds for {@code hold} more ticks
    /// before easing back.
    public static void end(int hold) {
        class_310 mc = class_310.method_1551();
        // Only the first sheathe of a clash counts; later calls cannot stretch the hold.
        if (start >= 0 && endedAt < 0) {
            endedAt = (mc.field_1687 != null ? mc.field_1687.method_8510() : 0L) + Math.max(0, hold);
        }
    }

    /// Hide these entities from view for the next {@code ticks}, or reveal them now.
    public static void hide(int ticks, int... ids) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            return;
        }
        for (int id : ids) {
            if (id < 0) {
                continue;
            }
            // Zero or negative ticks reveal the ids at once instead of hiding them.
            if (ticks <= 0) {
                HIDDEN.remove(id);
            } else {
                HIDDEN.put(id, mc.field_1687.method_8510() + ticks);
            }
        }
    }

    /// Is this entity hidden right now? Expired entries are removed here, lazily.
    public static boolean hidden(class_1297 e) {
        Long until = HIDDEN.get(e.method_5628());
        if (until == null) {
            return false;
        }
        // Hidden through the expiry tick itself: hide(5) at tick 100 keeps it hidden through tick
        // 105 and reveals it at 106.
        if (e.method_37908().method_8510() > until) {
            HIDDEN.remove(e.method_5628());
            return false;
        }
        return true;
    }

    /**
     * Order matters: HighNoon.key returns an index into this array, and pressed stores 1 << index,
     * so reordering changes which key each beat asks for.
     */
    static class_304[] keys(class_310 mc) {
        return new class_304[] {mc.field_1690.field_1894, mc.field_1690.field_1913, mc.field_1690.field_1881,
                mc.field_1690.field_1849, mc.field_1690.field_1903};
    }

    static long due(int i) {
        return HighNoon.due(seed, prompts, start, i);
    }

    static double window(int i) {
        return HighNoon.leeway(prompts, i, leeway);
    }

    /**
     * False once sheathed, while cameraAway stays true until the ease-back ends.
     */
    static boolean clashing() {
        return start >= 0 && endedAt < 0;
    }

    /// Whether the camera is taken over for the duel (see {@link #cameraShot}).
    public static boolean cameraAway() {
        return start >= 0;
    }

    private static void tick(class_310 mc) {
        // Leaving the world drops any clash and every hide entry.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            start = -1;
            HIDDEN.clear();
            return;
        }
        long now = mc.field_1687.method_8510();
        if (mc.field_1724.method_5854() instanceof HeraldHold) {
            // Clear the overlay message for the first few ticks of being held.
            if (heldTicks++ < 6) {
                mc.field_1705.method_1758(class_2561.method_43473(), false);
            }
        } else {
            heldTicks = 0;
        }
        if (start < 0) {
            return;
        }
        if (endedAt >= 0) {
            // Leave the camera ten ticks to ease back before the clash is cleared.
            if (now > endedAt + 10) {
                start = -1;
            }
            return;
        }
        int struck = 0;
        int missed = 0;
        for (int j : judged) {
            if (j == 1) {
                struck++;
            }
            if (j == 2) {
                missed++;
            }
        }
        barO = bar;
        // Each strike moves the target by 1/toWin, each miss by 1 over the number of misses that
        // leaves fewer than toWin beats to strike. With 5 prompts and toWin 3, 2 struck and 1
        // missed gives 0.5 + 0.5 * (2/3 - 1/3) = 0.667.
        float want = class_3532.method_15363(0.5f + 0.5f * ((float) struck / toWin - (float) missed / Math.max(1, prompts - toWin + 1)),
                0f, 1f);
        // Closes 30% of the gap per tick, so the bar slides instead of jumping.
        bar += (want - bar) * 0.3f;

        // Input first, before any beat is judged as timed out.
        if (mc.field_1755 == null) {
            class_304[] keys = keys(mc);
            for (int k = 0; k < keys.length; k++) {
                while (keys[k].method_1436()) {
                    press(now, k);
                }
            }
        }
        // Beats left unanswered past their window: a feint counts as struck, any other as missed.
        for (int i = 0; i < prompts; i++) {
            if (judged[i] == 0 && now > due(i) + window(i)) {
                judge(i, HighNoon.kind(seed, prompts, i) == 2, now);
            }
        }
        // Keep the player facing the contact point.
        class_243 to = contact.method_1020(mc.field_1724.method_33571());
        // Minecraft yaw of 0 faces +Z, hence atan2(-x, z); pitch is negated because looking up is
        // negative.
        float yaw = (float) Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350));
        float pitch = (float) -Math.toDegrees(Math.atan2(to.field_1351,
                Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350)));
        // Every rotation field is written so that none lags behind the forced facing.
        mc.field_1724.method_36456(yaw);
        mc.field_1724.method_36457(pitch);
        mc.field_1724.method_5847(yaw);
        mc.field_1724.field_6283 = yaw;
        // Give up on a clash that somehow never resolved, so it frees you eventually.
        if (now > start + HighNoon.clashTicks(seed, prompts) + 60) {
            end(0);
        }
    }

    private static void press(long now, int key) {
        // Nearest open beat by tick distance; on a tie the lower index wins because the test is
        // strict.
        int best = -1;
        double bd = Double.MAX_VALUE;
        for (int i = 0; i < prompts; i++) {
            if (judged[i] != 0) {
                continue;
            }
            double off = Math.abs(now - due(i));
            if (off < bd) {
                bd = off;
                best = i;
            }
        }
        // A press outside the nearest beat's window is ignored, not counted as a miss.
        if (best < 0 || bd > window(best)) {
            return;    // nothing to be on time for, or nowhere near it: nothing happens at all
        }
        switch (HighNoon.kind(seed, prompts, best)) {
            case 1 -> {
                int a = HighNoon.key(seed, best);
                int b = HighNoon.key2(seed, best);
                if (key != a && key != b) {
                    // The first wrong key misses the pair even if half of it was already down.
                    judge(best, false, now);    // a wrong key lands instead of the pair
                    break;
                }
                // A pair wants BOTH, inside the window, in any order, and the beat
                // counts at the moment the second one lands.
                pressed[best] |= 1 << key;
                if (pressed[best] == (1 << a | 1 << b)) {
                    judge(best, true, now);
                }
            }
            // Any key at all on a feint misses it.
            case 2 -> judge(best, false, now);        // the trap, sprung
            // A plain beat is struck only by its own key.
            default -> judge(best, HighNoon.key(seed, best) == key, now);
        }
    }

    private static void judge(int i, boolean struck, long now) {
        // Callers only pass open beats, so each beat is judged and sent to the server once.
        judged[i] = struck ? 1 : 2;
        judgedAt[i] = now;
        ClientPlayNetworking.send(new HighNoon.Beat(boss, i, struck));
    }

    /**
     * The duel camera: a raised shot from the player's side, looking across the line to the
     * contact point. Eases in with a smoothstep over the first ten ticks of the clash and out
     * over ten ticks after the sheathe. Returns the position, yaw and pitch, or null for any
     * other entity, outside a clash, or while the turn is still too small to matter.
     */
    public static double[] cameraShot(class_1297 entity, float partial) {
        class_310 mc = class_310.method_1551();
        if (entity != mc.field_1724 || start < 0 || mc.field_1687 == null) {
            return null;
        }
        // partial-tick time, so the turn is fluid at any framerate.
        double now = mc.field_1687.method_8510() + partial;
        // Runs 0 to 1 over the ten ticks after start and 1 to 0 over the ten after endedAt. Five
        // ticks in gives 0.5.
        double progress = endedAt >= 0 ? 1.0 - (now - endedAt) / 10.0 : (now - start) / 10.0;
        progress = class_3532.method_15350(progress, 0.0, 1.0);
        if (progress <= 0.05) {
            return null;
        }
        // Smoothstep: 0.25 maps to 0.156 and 0.5 stays 0.5.
        double e = progress * progress * (3.0 - 2.0 * progress);
        // Flat line from feet to the contact point, and the direction out to the player's side.
        class_243 eye = entity.method_5836(partial);
        class_243 feet = entity.method_30950(partial);
        class_243 line = new class_243(contact.field_1352 - feet.field_1352, 0.0, contact.field_1350 - feet.field_1350);
        // Standing on the contact point leaves no horizontal direction, so it falls back to +Z.
        line = line.method_1027() < 1.0E-4 ? new class_243(0.0, 0.0, 1.0) : line.method_1029();
        // The line turned 90 degrees in the horizontal plane.
        class_243 side = new class_243(-line.field_1350, 0.0, line.field_1352);
        // Aim point 1.5 blocks toward the contact and 1.7 up; the shot sits 6.2 to the side, 1.2
        // back and 1 higher.
        class_243 mid = feet.method_1019(line.method_1021(1.5)).method_1031(0.0, 1.7, 0.0);
        class_243 shot = mid.method_1019(side.method_1021(6.2)).method_1019(line.method_1021(-1.2)).method_1031(0.0, 1.0, 0.0);
        class_243 pos = eye.method_35590(shot, e);
        class_243 look = mid.method_1020(pos);
        // Ease FROM where the player is looking, into the shot.
        class_243 lookE = eye.method_1019(entity.method_5828(partial).method_1021(6.0)).method_1020(pos);
        // The blend is not normalized, but the yaw and pitch from atan2 depend only on direction.
        class_243 dir = lookE.method_1029().method_35590(look.method_1029(), e);
        return new double[] {
                pos.field_1352, pos.field_1351, pos.field_1350,
                Math.toDegrees(Math.atan2(-dir.field_1352, dir.field_1350)),
                -Math.toDegrees(Math.atan2(dir.field_1351, Math.sqrt(dir.field_1352 * dir.field_1352 + dir.field_1350 * dir.field_1350)))
        };
    }

    private static void render(class_332 g, class_9779 delta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) {
            return;
        }
        float partial = delta.method_60637(true);
        double now = mc.field_1687.method_8510() + partial;
        if (clashing()) {
            renderClash(g, mc, now, partial);
        }
    }

    private static void renderClash(class_332 g, class_310 mc, double now, float partial) {
        // Cues fly from the boss's blade tip, or from above the contact point without one.
        class_243[] blade = GlasswrightRenderer.blade(boss);
        class_243 tipW = blade != null ? blade[1] : contact.method_1031(0, 2.6, 0);
        double[] meet = project(mc, contact, g);
        double[] tip = project(mc, tipW, g);
        if (meet == null) {
            return;    // the seam is behind the camera
        }
        if (tip == null) {
            // Offset in GUI pixels: 60 left and 90 up from the seam.
            tip = new double[] {meet[0] - 60, meet[1] - 90};    // tip behind the camera: fly in from above
        }
        class_304[] keys = keys(mc);

        // The seam: a diamond that pulses just after any beat's due tick.
        float pulse = 0f;
        for (int i = 0; i < prompts; i++) {
            double since = now - due(i);
            // Linear fade over 15 ticks: 5 ticks after a due tick the pulse is 0.667.
            if (since >= 0 && since < 15) {
                pulse = Math.max(pulse, (float) (1.0 - since / 15.0));
            }
        }
        diamond(g, meet[0], meet[1], 11 + 4 * pulse, 0xFFFFF4E0, 2);
        // Alpha comes from the pulse, so this outer ring is invisible between beats.
        diamond(g, meet[0], meet[1], 16 + 6 * pulse, 0xFFB848 | (((int) (120 * pulse)) << 24), 1);

        for (int i = 0; i < prompts; i++) {
            long dueAt = due(i);
            if (judged[i] != 0) {
                // The verdict drifts out of the seam and fades.
                double since = now - judgedAt[i];
                if (since < 12) {
                    boolean ok = judged[i] == 1;
                    class_2561 word = class_2561.method_43471(ok ? "melrovex.high_noon.struck" : "melrovex.high_noon.missed");
                    int alpha = (int) (255 * (1.0 - since / 12.0));
                    int col = (Math.max(8, alpha) << 24) | (ok ? 0xFFF2C0 : 0xD0603A);
                    g.method_27535(mc.field_1772, word, (int) (meet[0] + 22 + since * 1.2),
                            (int) (meet[1] + 6 - since * 0.6), col);
                }
                continue;
            }
            double ahead = dueAt - now;
            // A cue shows from 24 ticks before its due tick until its window has passed.
            if (ahead > 24 || ahead < -window(i)) {
                continue;
            }
            // The cue moves from the tip and docks ON the seam at its due tick.
            double t = class_3532.method_15350(1.0 - ahead / 24.0, 0.0, 1.15);
            double x = tip[0] + (meet[0] - tip[0]) * t;
            double y = tip[1] + (meet[1] - tip[1]) * t;
            // Fades in over the first 4 ticks: 24 ahead is transparent, 20 ahead is opaque.
            float alpha = (float) Math.min(1.0, (24 - ahead) / 4.0);
            int kind = HighNoon.kind(seed, prompts, i);
            if (kind == 1) {
                class_304 k1 = keys[HighNoon.key(seed, i)];
                class_304 k2 = keys[HighNoon.key2(seed, i)];
                int w1 = capWidth(mc, k1);
                int w2 = capWidth(mc, k2);
                int gap = 10;
                // Centres both caps and the gap on the cue's x.
                int left = (int) x - (w1 + w2 + gap) / 2;
                // A key you have already put down dims: "you did THAT part, now this one".
                boolean d1 = (pressed[i] & (1 << HighNoon.key(seed, i))) != 0;
                boolean d2 = (pressed[i] & (1 << HighNoon.key2(seed, i))) != 0;
                keycap(g, mc, k1, left + w1 / 2, (int) y, d1 ? alpha * 0.45f : alpha, false);
                g.method_25300(mc.field_1772, "+", left + w1 + gap / 2, (int) y - 4,
                        ((int) (alpha * 255) << 24) | 0xFFE6A0);
                keycap(g, mc, k2, left + w1 + gap + w2 / 2, (int) y, d2 ? alpha * 0.45f : alpha, false);
            } else {
                class_304 key = keys[HighNoon.key(seed, i)];
                keycap(g, mc, key, (int) x, (int) y, alpha, kind == 2);
            }
        }

        // The bar between you: her name, your name, and the tide of the thing.
        int bw = 200;
        int bh = 9;
        int bx = g.method_51421() / 2 - bw / 2;
        int by = g.method_51443() - 86;
        // Blends last tick's bar into this tick's so the bar moves smoothly between ticks.
        float f = class_3532.method_16439(partial, barO, bar);
        g.method_25294(bx - 2, by - 2, bx + bw + 2, by + bh + 2, 0xB0000000);
        // Her side fills from the left. f = 1 puts the split at bx (all yours), and 0.75 puts it
        // 50 pixels in.
        int split = bx + (int) (bw * (1f - f));
        g.method_25294(bx, by, split, by + bh, 0xFFFFA83A);          // her side
        g.method_25294(split, by, bx + bw, by + bh, 0xFFE6ECF4);     // yours
        g.method_25294(split - 1, by - 3, split + 1, by + bh + 3, 0xFFFFFFFF);
        g.method_51439(mc.field_1772, class_2561.method_43471("melrovex.high_noon.blade"), bx, by - 11, 0xFFFFC870, true);
        class_2561 mirror = class_2561.method_43471("melrovex.high_noon.mirror");
        g.method_51439(mc.field_1772, mirror, bx + bw - mc.field_1772.method_27525(mirror), by - 11, 0xFFE6ECF4, true);
    }

    static int capWidth(class_310 mc, class_304 key) {
        // At least 14 wide, otherwise the label width plus 4 pixels each side.
        return Math.max(14, mc.field_1772.method_27525(key.method_16007()) + 8);
    }

    private static void keycap(class_332 g, class_310 mc, class_304 key, int x, int y, float a, boolean feint) {
        class_2561 name = key.method_16007();
        int w = capWidth(mc, key);
        int h = 14;
        int alpha = (int) (class_3532.method_15363(a, 0f, 1f) * 255);
        g.method_25294(x - w / 2 - 2, y - h / 2 - 2, x + w / 2 + 2, y + h / 2 + 2,
                (alpha * 3 / 5) << 24 | (feint ? 0xE0302A : 0xFFB848));
        g.method_25294(x - w / 2, y - h / 2, x + w / 2, y + h / 2, (alpha << 24) | (feint ? 0x3A0A0A : 0x2A1608));
        g.method_27534(mc.field_1772, name, x, y - 4, (alpha << 24) | (feint ? 0xFF8A80 : 0xFFF8E8));
        if (feint) {
            g.method_25294(x - w / 2 + 2, y - 1, x + w / 2 - 2, y + 1, (alpha << 24) | 0xFF4A3A);
        }
    }

    // A diamond outline: four plain rects, rotated 45 degrees on the pose stack.
    private static void diamond(class_332 g, double x, double y, double r, int col, int thick) {
        g.method_51448().method_22903();
        g.method_51448().method_22904(x, y, 0);
        g.method_51448().method_22907(class_7833.field_40718.rotationDegrees(45));
        // The half-side of the square is r/sqrt 2, so the corners reach r once rotated: r = 11
        // gives s = 7.
        int s = (int) (r / Math.sqrt(2));
        g.method_25294(-s, -s, s, -s + thick, col);
        g.method_25294(-s, s - thick, s, s, col);
        g.method_25294(-s, -s, -s + thick, s, col);
        g.method_25294(s - thick, -s, s, s, col);
        g.method_51448().method_22909();
    }

    // Projects a world point to GUI coordinates using the camera's position and rotation and
    // the fov option. Null means the point is behind the camera.
    private static double[] project(class_310 mc, class_243 p, class_332 g) {
        class_4184 cam = mc.field_1773.method_19418();
        class_243 rel = p.method_1020(cam.method_19326());
        Vector3f local = new Vector3f((float) rel.field_1352, (float) rel.field_1351, (float) rel.field_1350)
                .rotate(new Quaternionf(cam.method_23767()).conjugate());
        // The camera looks down -Z in its own frame, so depth is -z.
        double depth = -local.z;
        // Also rejects points almost on the camera plane, where the divide would blow up.
        if (depth <= 0.1) {
            return null;
        }
        // The fov option is the vertical angle, so the horizontal scale needs the aspect ratio.
        double tan = Math.tan(Math.toRadians(mc.field_1690.method_41808().method_41753()) / 2.0);
        double aspect = (double) g.method_51421() / g.method_51443();
        double x = local.x / depth / (tan * aspect);
        double y = local.y / depth / tan;
        // Maps -1..1 to GUI pixels, with y flipped so up is toward the top of the screen.
        return new double[] {(0.5 + x / 2.0) * g.method_51421(), (0.5 - y / 2.0) * g.method_51443()};
    }
}
