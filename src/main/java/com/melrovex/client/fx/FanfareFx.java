/*
 * Draws the per-player fanfare effect on the client. receive turns each incoming packet into a
 * Call, either reusing the caller's live keyed effect or registering a fresh one, and updates it
 * through struck. Each tick, Call eases its position toward a point above the target entity and
 * decides from over() whether it lives on. render then reads the shared note timestamps, fade and
 * fanfare age to lay out the staff, the notes and, after a fanfare, the burst.
 */
package com.melrovex.client.fx;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/** A player's fanfare call: up to three notes ring over a five-line staff above
 *  the target and fade when the call lapses. A completing fanfare gathers the
 *  notes into the target and ends in a burst of amber. One keyed
 *  {@link FxEffects} effect per calling player. */
@Environment(EnvType.CLIENT)
final class FanfareFx {

    static final int[] KINDS = {1, 0, 4};
    static final int[] TINTS = {0, 1, 2};
    static final double WIDTH = 0.95;
    static final double GAP = 0.075;
    static final double PX = 0.022;
    static final int DIVE = 3;
    static final int BURST = 14;
    static final int FADE = 14;

    /**
     * The packet holds at least four floats: a fanfare flag (above 0.5), the note count, the
     * target entity id and the gap in ticks. Shorter arrays are ignored.
     */
    static void receive(int player, float[] data) {
        if (data.length < 4) return;
        Call call = null;
        // If more than one effect carries this player's key, the last Call found in the list is
        // the one used.
        for (FxEffects.Effect effect : FxClient.all()) {
            if (effect.key == key(player) && effect instanceof Call found) call = found;
        }
        // A call that has already run its course is replaced rather than revived, so its old
        // timings never leak into the new one.
        if (call == null || call.over()) {
            call = new Call();
            FxClient.keyed(call, key(player));
        }
        call.struck(data[0] > 0.5f, (int) data[1], (int) data[2], (int) data[3]);
    }

    private static int key(int player) {
        // XOR with a fixed constant maps distinct player ids to distinct keys.
        return 0x46410000 ^ player;     // "FA"
    }

    @Environment(EnvType.CLIENT)
    static final class Call extends FxEffects.Effect {

        int target = -1;
        int notes, gap = 40;
        final int[] rang = new int[3];
        int lastHit;
        int fanfareAt = -1;     // age when the fanfare struck
        class_243 prev, cur, burstAt;

        Call() { super(Integer.MAX_VALUE / 2); }

        /**
         * Each note's strike age goes into rang, which render uses to time its pop, fade-in and
         * glow. lastHit and gap set when the call starts fading.
         */
        void struck(boolean fanfare, int count, int target, int gap) {
            this.target = target;
            this.gap = gap;
            lastHit = age;
            if (fanfare) {
                // A fanfare rings every note still missing at once.
                if (notes < 2) for (int i = notes; i < 2; i++) rang[i] = age;
                notes = 3;
                rang[2] = age;
                fanfareAt = age;
                // Clearing burstAt makes tick sample the target's centre again once this fanfare
                // reaches DIVE.
                burstAt = null;
            } else {
                if (count == 1 || fanfareAt >= 0) {     // a first note or a call after a fanfare starts over
                    fanfareAt = -1;
                    notes = 0;
                }
                // Only notes beyond those already shown get a new strike age. Example: notes 1,
                // count 3 stamps rang[1] and rang[2]. A count above three is capped, and a count
                // of zero leaves notes at 0, which ends the call.
                for (int i = notes; i < count && i < 3; i++) rang[i] = age;
                notes = Math.min(3, count);
            }
        }

        boolean over() {
            // After a fanfare the call lasts DIVE + BURST = 17 ticks. Otherwise it ends gap + FADE
            // ticks after the last hit, for example 54 ticks with the default gap of 40.
            return fanfareAt >= 0 ? age - fanfareAt >= DIVE + BURST : notes == 0 || age - lastHit >= gap + FADE;
        }

        private class_243 goal() {
            class_638 level = FxEffects.level();
            class_1297 entity = level == null ? null : level.method_8469(target);
            // With no loaded target, the staff holds its current spot. This is null if the target
            // was never seen, and then tick leaves the position unset.
            if (entity == null) return cur;
            class_238 box = entity.method_5829();
            return new class_243((box.field_1323 + box.field_1320) / 2, box.field_1325 + 0.45, (box.field_1321 + box.field_1324) / 2);
        }

        private class_243 heart() {
            class_638 level = FxEffects.level();
            class_1297 entity = level == null ? null : level.method_8469(target);
            // Falls back to one block below the staff. Both callers only reach this once cur is
            // set.
            return entity != null ? entity.method_5829().method_1005() : cur.method_1031(0, -1, 0);
        }

        @Override
        boolean tick() {
            class_243 g = goal();
            if (g != null) {
                prev = cur == null ? g : cur;
                // Moves 35% of the remaining distance per tick. prev keeps the last position so
                // render can interpolate between ticks.
                cur = cur == null ? g : cur.method_35590(g, 0.35);
            }
            // The burst point is fixed once, at the moment the notes finish diving, so the burst
            // stays put even if the target moves.
            if (fanfareAt >= 0 && age - fanfareAt == DIVE && cur != null) burstAt = heart();
            age++;
            return !over();
        }

        @Override
        void render(FxDraw d) {
            if (cur == null) return;
            double t = age + d.partial;
            class_243 at = prev.method_35590(cur, (double) d.partial);
            class_243 left = new class_243(d.camLeft.x(), 0, d.camLeft.z());
            // The camera's left vector is flattened and negated to give a horizontal right axis.
            // When it is nearly vertical, world +X is used instead.
            class_243 right = left.method_1027() < 1.0e-6 ? new class_243(1, 0, 0) : left.method_1029().method_1021(-1);

            double f = fanfareAt >= 0 ? t - fanfareAt : -1;
            // Example: gap 40, last hit at 100, t = 147 gives fade (147 - 140) / 14 = 0.5. During
            // a fanfare, fade stays 0.
            float fade = fanfareAt >= 0 ? 0f : (float) class_3532.method_15350((t - lastHit - gap) / FADE, 0, 1);
            float alpha = (float) class_3532.method_15350((t - rang[0]) / 3, 0, 1) * (1 - fade);
            // Alpha stays full through the dive, then falls to zero over six ticks.
            if (f >= 0) alpha *= (float) class_3532.method_15350(1 - (f - DIVE) / 6, 0, 1);     // decays, then burst

            // The staff opens out from the first note and narrows as the call fades.
            double open = class_3532.method_15350((t - rang[0]) / 4, 0, 1) * (1 - fade * 0.6);
            // Half width tops out at 0.475, so the full staff spans up to 0.95 blocks.
            double half = 0.475 * FxEffects.easeOut((float) open);
            boolean flare = f >= 0 && f < 7;
            for (int line = 0; line < 5; line++) {
                class_243 mid = at.method_1031(0, (line * GAP - fade * 0.12), 0);
                class_243 lo = mid.method_1019(right.method_1021(-half)), hi = mid.method_1019(right.method_1021(half));
                // As fade rises, each line's colour blends from the amber core toward a fixed pale
                // tone.
                float[] col = fade > 0
                        ? new float[] {class_3532.method_16439(fade, HeraldFx.AMBER_CORE[0], 0.72f),
                                class_3532.method_16439(fade, HeraldFx.AMBER_CORE[1], 0.74f),
                                class_3532.method_16439(fade, HeraldFx.AMBER_CORE[2], 0.78f)}
                        : HeraldFx.AMBER_MID;
                HeraldFx.softBand(d, new class_243[] {lo, mid, hi}, new float[] {0.035f, 0.05f, 0.035f},
                        0.75f * alpha, col);
                // For the first seven ticks of a fanfare the lines flare thicker, brighter and
                // white-hot.
                d.line(lo, hi, flare ? 0.03f : 0.014f, (flare ? 0.9f : 0.45f) * alpha,
                        flare ? HeraldFx.WHITE_HOT : HeraldFx.AMBER_CORE);
            }

            for (int i = 0; i < notes; i++) {
                double since = t - rang[i];
                if (since < 0) continue;
                // The three notes sit at -0.28, 0 and +0.28 along the right axis, each 0.09 higher
                // than the last.
                class_243 spot = at.method_1019(right.method_1021(-0.28 + 0.28 * i))
                        .method_1031(0, 0.06 + i * GAP * 1.2, 0);
                // A note starts at 1.6 times its size and shrinks to normal over four ticks.
                double pop = since < 4 ? 1 + 0.6 * (1 - since / 4) : 1;
                float na = (float) class_3532.method_15350(since / 2, 0, 1);
                int tint = TINTS[i];
                double sway = Math.sin((t + i * 7) * 0.12) * 0.3;

                if (fade > 0) {         // fading notes drift apart and sink
                    tint = 4;
                    // Even-indexed notes drift left and odd ones right, and later notes sink
                    // further.
                    spot = spot.method_1019(right.method_1021((i % 2 == 0 ? -1 : 1) * fade * 0.15))
                            .method_1031(0, -fade * (0.35 + i * 0.12), 0);
                    na *= 1 - fade;
                }
                if (f >= 0) {           // on a fanfare the notes gather into the target, then burst
                    double k = class_3532.method_15350(f / DIVE, 0, 1);
                    class_243 heart = burstAt != null ? burstAt : heart();
                    // k runs from 0 to 1 over DIVE ticks, so each note eases into the target's
                    // centre. Its alpha then drops to zero within two ticks.
                    spot = spot.method_35590(heart, FxEffects.easeIn((float) k));
                    na *= (float) class_3532.method_15350(1 - (f - DIVE) / 2, 0, 1);
                    RequiemFx.aura(d, spot, PX * pop, KINDS[i], 0, (int) ((t * 0.5 + i * 3) % 8), na);
                    if (f < DIVE) {
                        // A white trail above each diving note shortens as it closes in.
                        d.line(spot, spot.method_1031(0, 0.5 * (1 - k) + 0.15, 0), 0.04f, 0.6f * na, HeraldFx.WHITE_HOT);
                    }
                }
                if (since < 4 && f < 0) {
                    d.glowBall(spot.method_1019(right.method_1021(0.08)).method_1031(0, 0.12, 0), 0.22 * (1 - since / 4),
                            0.8f * (float) (1 - since / 4), HeraldFx.AMBER_CORE);
                }
                RequiemFx.note(d, spot, PX * pop, sway, KINDS[i], tint, na);
            }

            // k runs from 0 to 1 over BURST ticks after the dive.
            if (f >= DIVE) burst(d, burstAt != null ? burstAt : heart(), (float) ((f - DIVE) / BURST));
        }

        /** The fanfare's burst at the target: a hot flash, an amber glow,
         *  sixteen rays and a ring in the camera plane, and a fountain of
         *  notes. */
        private void burst(FxDraw d, class_243 c, float k) {
            // Guards against drawing past the burst's span.
            if (k >= 1) return;
            class_243 l = new class_243(d.camLeft.x(), d.camLeft.y(), d.camLeft.z());
            class_243 u = new class_243(d.camUp.x(), d.camUp.y(), d.camUp.z());
            float eased = FxEffects.easeOut(k), fadeOut = 1 - k;
            // The white-hot flash lasts only the first 35% of the burst.
            if (k < 0.35f) d.glowBall(c, 0.5 + 0.9 * (1 - k / 0.35), 1 - k / 0.35f, HeraldFx.WHITE_HOT);
            d.glowBall(c, 0.8 + 0.8 * eased, 0.6f * fadeOut, HeraldFx.AMBER_MID);

            for (int r = 0; r < 16; r++) {      // rays in the camera plane
                // The sixteen rays are 22.5 degrees apart. Even rays are longer, amber and backed
                // by a soft band; odd ones are shorter and white.
                double ang = r * Math.PI / 8 + 0.2;
                class_243 dir = l.method_1021(Math.cos(ang)).method_1019(u.method_1021(Math.sin(ang)));
                double r0 = 0.35 + 0.9 * eased;
                double len = (r % 2 == 0 ? 0.55 : 0.32) * (1 - k * 0.6);
                class_243 r1 = c.method_1019(dir.method_1021(r0)), r2 = c.method_1019(dir.method_1021(r0 + len));
                if (r % 2 == 0) {
                    HeraldFx.softBand(d, new class_243[] {r1, r2}, new float[] {0.14f, 0.06f},
                            0.8f * fadeOut, HeraldFx.AMBER_MID);
                }
                d.line(r1, r2, r % 2 == 0 ? 0.09f : 0.05f, fadeOut,
                        r % 2 == 0 ? HeraldFx.AMBER_MID : HeraldFx.WHITE_HOT);
            }

            HeraldFx.softBand(d, ring(c, l, u, 0.3 + 0.75 * eased), widths(0.13f), 0.75f * fadeOut, HeraldFx.AMBER_MID);
            for (int q = 0; q < 6; q++) {       // the fountain
                double ang = q * Math.PI / 3 + 0.5;
                // The six fountain notes spread 60 degrees apart, flattened vertically to 0.6, and
                // rise as the burst eases out.
                class_243 out = l.method_1021(Math.cos(ang)).method_1019(u.method_1021(Math.sin(ang) * 0.6)).method_1031(0, 0.3 * eased, 0);
                RequiemFx.note(d, c.method_1019(out.method_1021(0.3 + 1.1 * eased)), 0.018, 0,
                        RequiemFx.STAVE_KINDS[q], q % 4, fadeOut);
            }
        }

        private static class_243[] ring(class_243 c, class_243 l, class_243 u, double r) {
            // Twenty-five points make the last one repeat the first, closing the loop. widths
            // matches that length.
            class_243[] p = new class_243[25];
            for (int i = 0; i <= 24; i++) {
                double ang = Math.PI * 2 * i / 24;
                p[i] = c.method_1019(l.method_1021(Math.cos(ang) * r)).method_1019(u.method_1021(Math.sin(ang) * r));
            }
            return p;
        }

        private static float[] widths(float w) {
            float[] a = new float[25];
            Arrays.fill(a, w);
            return a;
        }
    }

    private FanfareFx() {}
}
