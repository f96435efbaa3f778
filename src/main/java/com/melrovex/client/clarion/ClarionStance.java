package com.melrovex.client.clarion;

import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.clarion.ClarionSong;
import com.melrovex.client.MelrovexClientConfig;
import com.melrovex.prism.PrismCrescendo;
import com.melrovex.registry.ModItems;
import com.melrovex.tithe.TitheSuit;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_3959;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_9779;
import org.lwjgl.glfw.GLFW;

/**
 * Client presentation of a casting session: the floating staff, input capture, and the recording camera.
 * The camera follows this client's own cinematics setting.
 */
@Environment(EnvType.CLIENT)
public final class ClarionStance {

    private static final class_2960 NOTES =
            Melrovex.id("textures/gui/clarion_notes.png");
    private static final class_2960 PLAYED_LULLABY =
            Melrovex.id("textures/gui/clarion_played_lullaby.png");
    private static final class_2960 PLAYED_REQUIEM =
            Melrovex.id("textures/gui/clarion_played_requiem.png");

    /** Width of each song's title art, by song index. */
    private static final int[] PLAYED_W = {196, 172};

    /** How many ticks an ended stance lingers while its staff fades out. */
    private static final int AFTER = 10;

    // ── The shot: out to the side of the performer's feet ─────────────────────

    private static final double SHOT_ANGLE = -38;
    private static final double SHOT_OUT = 3.4;
    private static final double SHOT_UP = 1.0;
    private static final double DRIFT = 4.0;
    private static class_304 crescendo;

    /** One performer's casting session, as this client sees it. */
    @Environment(EnvType.CLIENT)
    public static final class Stance {
        /**
         * Phases handled here: 0 opens a session, 1 takes notes, 2 sparkles, 3 replays, 4 marks
         * the song sung and 5 ends it.
         */
        public int phase;
        /**
         * song indexes PLAYED_W and picks the title art, so only 0 and 1 can be drawn.
         */
        public int song, songTicks;

        public final int[] notes = new int[6];
        public final long[] noteAt = new long[6];
        /**
         * Count of filled note slots; note() and phase() only ever raise it.
         */
        public int count;

        /**
         * start, phaseStart and overAt are world times in ticks; overAt stays -1 until phase 5.
         */
        public long start;
        public long phaseStart;
        public long overAt = -1;

        /**
         * Stays true once phase 4 arrives, through every later phase.
         */
        public boolean sang;
    }

    /**
     * Keyed by entity id, so other players' sessions are kept here too.
     */
    private static final Map<Integer, Stance> STANCES = new HashMap<>();

    /** True once this client has sent the session's cancel, so holding the key sends it only once. */
    private static boolean cancelSent;

    // ── Attention: who the caster's shot and gaze are about ────────────────────

    /** The entity the performance is aimed at, or -1. */
    private static int locked = -1;

    /** Last known centre of the locked entity. */
    private static class_243 lockedAt;

    /** Aim the performance at this entity; a negative id clears the lock. */
    public static void lock(int entity) {
        locked = entity;
        if (entity < 0) {
            return;
        }
        class_310 mc = class_310.method_1551();
        class_1297 e = mc.field_1687 != null ? mc.field_1687.method_8469(entity) : null;
        // Null when the entity isn't loaded here; cameraShot refreshes it while the target lives.
        lockedAt = e != null ? e.method_5829().method_1005() : null;
    }

    /** Whether the camera should be on the subject rather than on the performer. */
    public static boolean filmingRequiem(int player) {
        Stance s = STANCES.get(player);
        // Only the local player's own session qualifies, after Requiem (song 1) is sung at a
        // locked target, with cinematics on.
        return s != null && player == localId()
                && s.sang && s.song == 1 && locked >= 0
                && MelrovexClientConfig.get().deviceCinematics;
    }

    public static void init() {
        crescendo = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.melrovex.crescendo", class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_R, "key.categories.melrovex"));

        // Input runs at tick start so queued presses are consumed before the rest of the tick can
        // act on them.
        ClientTickEvents.START_CLIENT_TICK.register(ClarionStance::input);
        ClientTickEvents.END_CLIENT_TICK.register(ClarionStance::tick);
        HudRenderCallback.EVENT.register(ClarionStance::renderStaff);
    }

    // ── The staff ──────────────────────────────────────────────────────────────

    /** The staff line a key's note sits on. */
    private static int lineOf(int key) {
        return switch (key) {
            case 0 -> 0;
            case 1 -> 1;
            case 3 -> 3;
            default -> 4;
        };
    }

    private static int localId() {
        class_746 p = class_310.method_1551().field_1724;
        // MIN_VALUE marks no local player, so performer ids compared against it don't match.
        return p == null ? Integer.MIN_VALUE : p.method_5628();
    }

    public static void phase(int player, float[] data) {
        class_310 mc = class_310.method_1551();
        // data holds phase, song and songTicks, then up to six notes; anything shorter is dropped.
        if (mc.field_1687 == null || data.length < 3) {
            return;
        }

        long now = mc.field_1687.method_8510();
        int phase = (int) data[0];
        Stance s = STANCES.get(player);
        // Phase 0 always starts a fresh session; a phase 5 for an unknown session is ignored
        // rather than creating one just to end it.
        if (s == null || phase == 0) {
            if (phase == 5) {
                return;
            }
            s = new Stance();
            s.start = now;
            STANCES.put(player, s);
            // Only the local player's new session re-arms the cancel key.
            if (player == localId()) {
                cancelSent = false;
            }
        }

        s.phase = phase;
        s.phaseStart = now;
        if (phase == 4) {
            s.sang = true;
        }

        s.song = (int) data[1];
        s.songTicks = (int) data[2];
        // At most six notes are copied; five values fill slots 0 and 1 and raise count to 2.
        for (int i = 3; i < data.length && i - 3 < 6; i++) {
            s.notes[i - 3] = (int) data[i];
            s.count = Math.max(s.count, i - 2);
        }

        class_742 p = mc.field_1687.method_8469(player) instanceof class_742 pl ? pl : null;
        if (phase == 0 && p != null) {
            ClarionClient.play(p, "clarion_stance", 3);
        }
        if (phase == 5) {
            s.overAt = now;

            if (p != null) {
                ClarionClient.play(p, null, 6);
            }
        }
    }

    public static void note(int player, int key, int index) {
        class_310 mc = class_310.method_1551();
        Stance s = STANCES.get(player);
        if (mc.field_1687 == null || s == null || index < 0 || index >= 6) {
            return;
        }

        s.notes[index] = key;
        s.noteAt[index] = mc.field_1687.method_8510();
        s.count = Math.max(s.count, index + 1);

        if (mc.field_1687.method_8469(player) instanceof class_742 p) {
            // Keys 0 and 1 get the high sound, every other key the low one.
            ClarionClient.play(p, key == 0 || key == 1 ? "clarion_note_high" : "clarion_note_low",
                    1);
        }
    }

    public static Stance stance(int player) {
        return STANCES.get(player);
    }

    /** Whether this performer should be animated singing/casting. */
    public static boolean playing(class_1657 player) {
        Stance s = STANCES.get(player.method_5628());
        // An ended stance lingers AFTER ticks to fade, but is no longer animated.
        return s != null && s.overAt < 0;
    }

    /** Draws the staff, its notes and the played song's title. */
    private static void renderStaff(class_332 g, class_9779 delta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1690.field_1842) {
            return;
        }

        Stance s = STANCES.get(mc.field_1724.method_5628());
        if (s == null) {
            return;
        }

        MelrovexConfig c = MelrovexConfig.get();
        double now = mc.field_1687.method_8510() + delta.method_60637(false);

        // The staff fades in halfway through the raise, and out as the stance ends.
        float alpha = (float) class_3532.method_15350((now - s.start - c.clarionRaiseTicks * 0.5) / 6.0, 0, 1);
        // With a 20-tick raise the staff fades in from tick 10 to 16; after the end it drops
        // linearly, to half five ticks in.
        if (s.overAt >= 0) {
            alpha *= (float) class_3532.method_15350(1 - (now - s.overAt) / AFTER, 0, 1);
        }
        if (alpha <= 0.01f) {
            return;
        }

        // At 300 px, step is (300 - 75) / 5 = 45, placing the six notes from x0 + 30 to x0 + 255.
        int w = Math.min(300, g.method_51421() - 40);
        int x0 = (g.method_51421() - w) / 2;
        int y0 = g.method_51443() - 74;

        RenderSystem.enableBlend();

        // The sheet: five soft lines, faded at both ends.
        for (int i = 0; i < 5; i++) {
            int ly = y0 + i * 7;
            for (int seg = 0; seg < 8; seg++) {
                // Each end is eight 3 px segments (24 px) whose alpha climbs from 1/16 to 15/16
                // toward the middle.
                int a0 = seg * 3;
                float f = (seg + 0.5f) / 8;
                line(g, x0 + a0, x0 + a0 + 3, ly, alpha * f);
                line(g, x0 + w - a0 - 3, x0 + w - a0, ly, alpha * f);
            }
            line(g, x0 + 24, x0 + w - 24, ly, alpha);
        }

        // Notes, left to right; the state picks each note's row on the sheet.
        double step = (w - 75) / 5.0;
        double phaseT = now - s.phaseStart;
        for (int i = 0; i < s.count; i++) {
            int key = s.notes[i];
            int state;
            if (s.phase == 2) {
                state = phaseT < c.clarionSparkleTicks * 0.6 ? 1 : 0; // hanging, then set
            } else if (s.phase == 3) {
                // In the replay, note i switches to the song's row once i replay steps have
                // passed, and uses row 4 until then.
                state = phaseT >= i * c.clarionReplayStep ? 2 + s.song : 4;
            } else {
                state = s.sang ? 2 + s.song : 0;
            }

            int nx = (int) Math.round(x0 + 30 + i * step);
            // A 15 px note drawn from ny centres at y0 + line * 7 + 0.5, on its staff line.
            int ny = y0 + lineOf(key) * 7 - 7;

            // A freshly played note pops briefly.
            double pop = s.phase == 1 ? Math.max(0, 1 - (now - s.noteAt[i]) / 4.0) : 0;
            // 1.4 at the press, back to 1 after 4 ticks.
            float scale = (float) (1 + 0.4 * pop);

            g.method_51448().method_22903();
            // Translating to the note centre and drawing from -7 makes the pop scale about the
            // centre, not the corner.
            g.method_51448().method_46416(nx + 7.5f, ny + 7.5f, 0.0f);
            g.method_51448().method_22905(scale, scale, 1.0f);
            g.method_51422(1, 1, 1, alpha);
            // The 60 x 75 sheet is 4 key columns by 5 state rows of 15 px, so key must be 0 to 3
            // and state 0 to 4.
            g.method_25290(NOTES, -7, -7,
                    key * 15.0f, state * 15.0f, 15, 15, 60, 75);
            g.method_51448().method_22909();

            if (s.phase == 2 && phaseT < c.clarionSparkleTicks) {
                sparkles(g, nx + 7, ny + 7, i, phaseT, alpha);
            }
        }

        // The played song's title, from the replay on.
        if (s.phase == 3 || s.sang) {
            // Fades in over 5 ticks of the replay; in later phases AFTER / 5 clamps to full.
            float a = alpha * (float) class_3532.method_15350((s.phase == 3 ? phaseT : AFTER) / 5.0, 0, 1);
            // A song other than 0 or 1 throws here.
            int tw = PLAYED_W[s.song];
            int bw = tw + 40;
            int bh = 34;
            int bx = (g.method_51421() - bw) / 2;
            int by = 22;

            // A dark backing plate with trimmed corners.
            int col = ((int) (0xB8 * a) << 24) | 0x05050a;
            // Plate alpha is 0xB8 scaled by a; the shader colour is reset to opaque first so the
            // fills aren't dimmed twice.
            g.method_51422(1, 1, 1, 1);
            g.method_25294(bx + 3, by, bx + bw - 3, by + bh, col);
            // The three rectangles leave 3 px corner notches, which the 2 px squares partly fill
            // to bevel them.
            g.method_25294(bx, by + 3, bx + 3, by + bh - 3, col);
            g.method_25294(bx + bw - 3, by + 3, bx + bw, by + bh - 3, col);
            g.method_25294(bx + 1, by + 1, bx + 3, by + 3, col);
            g.method_25294(bx + bw - 3, by + 1, bx + bw - 1, by + 3, col);
            g.method_25294(bx + 1, by + bh - 3, bx + 3, by + bh - 1, col);
            g.method_25294(bx + bw - 3, by + bh - 3, bx + bw - 1, by + bh - 1, col);

            g.method_51422(1, 1, 1, a);
            g.method_25290(s.song == 0 ? PLAYED_LULLABY : PLAYED_REQUIEM,
                    (g.method_51421() - tw) / 2, by + 6, 0.0f, 0.0f, tw, 22, tw, 22);
        }

        g.method_51422(1, 1, 1, 1);
        RenderSystem.disableBlend();
    }

    private static void line(class_332 g, int x0, int x1, int y, float a) {
        // Shadow alpha 0x59 and line alpha 0xE6, both scaled by a.
        g.method_25294(x0, y + 1, x1, y + 2, ((int) (0x59 * a) << 24)); // shadow
        g.method_25294(x0, y, x1, y + 1, ((int) (0xE6 * a) << 24) | 0xf4f4f4);
    }

    private static void sparkles(class_332 g, int cx, int cy, int seed, double t, float alpha) {
        // Fades over 24 ticks while spreading 0.25 px per tick from a radius of 9 to 15; points
        // sit about 72 degrees apart, arms alternate 3 and 2 px every 3 ticks.
        float a = alpha * (float) class_3532.method_15350(1 - t / 24.0, 0, 1);
        int col = ((int) (0xFF * a) << 24) | 0xffffff;
        for (int k = 0; k < 5; k++) {
            double ang = k * 1.256 + seed * 0.7 + t * 0.05;
            double r = 9 + (k * 5 + seed * 3) % 7 + t * 0.25;
            int x = cx + (int) Math.round(Math.cos(ang) * r);
            int y = cy + (int) Math.round(Math.sin(ang) * r);
            int len = (k + (int) (t / 3)) % 2 == 0 ? 3 : 2;
            g.method_25294(x - len, y, x + len + 1, y + 1, col);
            g.method_25294(x, y - len, x + 1, y + len + 1, col);
        }
    }

    // ── Input: this client's whole contribution ────────────────────────────────

    private static void input(class_310 mc) {
        class_746 p = mc.field_1724;
        if (p == null || mc.field_1687 == null) {
            return;
        }
        Stance s = STANCES.get(p.method_5628());
        // Outside a session, or once it is ending, the key starts whichever of the three items is
        // held; presses with a screen open are consumed and dropped.
        if (s == null || s.overAt >= 0) {
            while (crescendo.method_1436()) {
                if (mc.field_1755 == null && p.method_6047().method_31574(ModItems.CLARION)) {
                    ClientPlayNetworking.send(new ClarionSong.Input(0, 0));
                } else if (mc.field_1755 == null && p.method_6047().method_31574(ModItems.TITHE)) {
                    ClientPlayNetworking.send(new TitheSuit.Input(0));
                } else if (mc.field_1755 == null && p.method_6047().method_31574(ModItems.PRISM_EDGE)) {
                    ClientPlayNetworking.send(new PrismCrescendo.Input(0));
                }
            }
            return;
        }

        // Playing: drain every queued press regardless of screen or phase, so a keystroke can't be
        // sent later by surprise. Only a movement key pressed in phase 1 with no screen open becomes a note.
        while (crescendo.method_1436()) { }
        while (mc.field_1690.field_1886.method_1436()) { }
        while (mc.field_1690.field_1904.method_1436()) { }
        class_304[] keys = {
                mc.field_1690.field_1894, mc.field_1690.field_1913, mc.field_1690.field_1881, mc.field_1690.field_1849
        };
        // Position in this array is the note key sent, so the order decides which movement key
        // plays which note.
        for (int k = 0; k < keys.length; k++) {
            while (keys[k].method_1436()) {
                if (s.phase == 1 && mc.field_1755 == null) {
                    ClientPlayNetworking.send(new ClarionSong.Input(1, k));
                }
            }
        }

        // Cancel is sent once per session, not every tick the key is held.
        if (mc.field_1690.field_1832.method_1434() && !cancelSent
                && (s.phase == 0
                        || (s.phase == 1 && s.count < 6))) {
            // Only allowed while opening or before the sixth note, and read from the held state
            // rather than the press queue.
            cancelSent = true;
            ClientPlayNetworking.send(new ClarionSong.Input(2, 0));
        }
    }

    private static void tick(class_310 mc) {
        if (mc.field_1687 == null) {
            // Leaving the world drops every session.
            STANCES.clear();
            return;
        }
        long now = mc.field_1687.method_8510();
        STANCES.entrySet().removeIf(e ->
                (e.getValue().overAt >= 0 && now - e.getValue().overAt > AFTER)
                        || now - e.getValue().start > 2400); // backstop for stances that never ended
    }

    private static boolean cinematic() {
        return MelrovexClientConfig.get().deviceCinematics;
    }

    public static boolean cameraAway() {
        class_746 p = class_310.method_1551().field_1724;
        // True for the whole session, including the fade after the end.
        return cinematic() && p != null && STANCES.containsKey(p.method_5628());
    }

    /**
     * The recording camera for the local performer: out to the side of the feet, pulled in short of
     * terrain, easing back to the eye as the session ends. Once Requiem has been sung at a locked
     * target, the shot frames performer and target together. Returns x, y, z, yaw and pitch, or null
     * for the normal camera.
     */
    public static double[] cameraShot(class_1297 entity, float partial) {
        class_310 mc = class_310.method_1551();
        if (entity != mc.field_1724 || mc.field_1687 == null || !cinematic()) {
            return null;
        }

        Stance s = STANCES.get(entity.method_5628());
        if (s == null) {
            return null;
        }

        MelrovexConfig c = MelrovexConfig.get();
        double now = mc.field_1687.method_8510() + partial;
        double raise = c.clarionRaiseTicks;

        // k rises 0 to 1 over the raise, or falls 1 to 0 over AFTER ticks after the end; with a
        // 20-tick raise the normal camera holds until about tick 4.4.
        double k = s.overAt >= 0 ? 1 - (now - s.overAt) / (double) AFTER : (now - s.start) / raise;
        k = class_3532.method_15350(k, 0, 1);
        if (k <= 0.22) {
            return null; // close enough to the eye: use the normal camera
        }

        // Smoothstep: k = 0.25 gives e of about 0.16, k = 0.5 gives 0.5.
        double e = k * k * (3 - 2 * k);
        class_243 feet = entity.method_30950(partial);
        class_243 eye = entity.method_5836(partial);
        double yaw = entity.method_5705(partial);
        // Sways the shot angle by up to 4 degrees, one cycle about every 314 ticks.
        double drift = Math.sin((now - s.start) * 0.02) * DRIFT;

        class_243 chest = feet.method_1031(0, 1.3, 0);
        // The curve runs from the eye through the side point to here, 3.4 blocks out at 38 degrees
        // from facing.
        class_243 shot = feet.method_1019(dir(yaw + SHOT_ANGLE + drift).method_1021(SHOT_OUT)).method_1031(0, SHOT_UP, 0);
        class_243 side = feet.method_1019(dir(yaw - 100).method_1021(2.6)).method_1031(0, 1.6, 0); // control point, at shoulder height

        class_243 pos = bezier(eye, side, shot, e);

        class_239 hit = mc.field_1687.method_17742(new class_3959(chest, pos,
                class_3959.class_3960.field_23142, class_3959.class_242.field_1348, entity));
        if (hit.method_17783() != class_239.class_240.field_1333) {
            // Pulled 0.25 from the hit back toward the chest so the camera sits short of the block
            // face.
            pos = hit.method_17784().method_1019(chest.method_1020(pos).method_1029().method_1021(0.25));
        }

        // The gaze eases from 6 blocks ahead of the eye down to the chest.
        class_243 look = eye.method_1019(dir(yaw).method_1021(6)).method_35590(chest, e);

        // Requiem frames performer and target together; Lullaby stays on the performer.
        if (s.sang && s.song == 1 && lockedAt != null) {
            class_1297 t = locked >= 0 ? mc.field_1687.method_8469(locked) : null;
            // Otherwise the last known point stays in use.
            if (t != null && t.method_5805()) {
                lockedAt = t.method_30950(partial).method_1031(0, t.method_17682() / 2.0F, 0);
            }

            class_243[] stage = stageShot(mc, entity, chest, lockedAt);
            // In phase 4 the stage shot is used as is; before that it eases in through the
            // eye-to-stage midpoint raised 0.6.
            pos = s.phase == 4 ? stage[0]
                    : bezier(eye, eye.method_35590(stage[0], 0.5).method_1031(0, 0.6, 0), stage[0], e);
            look = s.phase == 4 ? stage[1]
                    : eye.method_1019(dir(yaw).method_1021(6)).method_35590(stage[1], e);
        }

        class_243 to = look.method_1020(pos);
        double horiz = Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350);
        // Yaw inverts dir() via atan2(-x, z); pitch is negated so looking down is positive.
        return new double[]{
                pos.field_1352, pos.field_1351, pos.field_1350,
                Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350)),
                -Math.toDegrees(Math.atan2(to.field_1351, horiz))
        };
    }

    /**
     * A raised shot behind the performer, off to one side of the line toward the target, looking at a
     * point most of the way to it. Both sides are tried; if neither is clear, the first is pulled in
     * short of the blocking terrain.
     */
    private static class_243[] stageShot(class_310 mc, class_1297 player, class_243 chest, class_243 target) {
        class_243 line = target.method_1020(chest).method_18805(1, 0, 1);
        // Only the horizontal line counts; span is at least 1 so close targets keep a minimum
        // offset.
        double span = Math.max(1, line.method_1033());
        // A target straight above or below gives no line, so the performer's yaw stands in.
        class_243 along = line.method_1027() < 1.0E-4 ? dir(player.method_36454()) : line.method_1029();
        class_243 side = new class_243(-along.field_1350, 0, along.field_1352);

        class_243 look = chest.method_35590(target, 0.72).method_1031(0, -0.25, 0);
        double back = 1.8 + span * 0.18;
        // At span 10 the shot sits 3.6 back and 4.5 up.
        double up = 2.3 + span * 0.22;

        class_243 best = null;
        // Side -1 is tried first, and is the one pulled in, 0.3 short of its hit, when both are
        // blocked.
        for (int sgn : new int[]{-1, 1}) {
            class_243 p = chest.method_1019(along.method_1021(-back)).method_1019(side.method_1021(sgn * 1.7)).method_1031(0, up, 0);
            class_239 hit = mc.field_1687.method_17742(new class_3959(chest.method_1031(0, 0.5, 0), p,
                    class_3959.class_3960.field_23142, class_3959.class_242.field_1348, player));
            if (hit.method_17783() == class_239.class_240.field_1333) {
                best = p;
                break;
            }
            if (best == null) {
                best = hit.method_17784().method_1019(chest.method_1020(p).method_1029().method_1021(0.3));
            }
        }
        return new class_243[]{best, look};
    }

    private static class_243 dir(double yawDeg) {
        double r = Math.toRadians(yawDeg);
        // Yaw 0 faces +z, yaw 90 faces -x.
        return new class_243(-Math.sin(r), 0, Math.cos(r));
    }

    private static class_243 bezier(class_243 a, class_243 b, class_243 c, double t) {
        // t = 0 gives a, t = 1 gives c, t = 0.5 gives a/4 + b/2 + c/4.
        double u = 1 - t;
        return a.method_1021(u * u).method_1019(b.method_1021(2 * u * t)).method_1019(c.method_1021(t * t));
    }

    private ClarionStance() {
    }
}
