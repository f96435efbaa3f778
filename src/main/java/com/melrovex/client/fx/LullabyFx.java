package com.melrovex.client.fx;

import com.melrovex.client.clarion.LulledClient;
import com.melrovex.client.clarion.StillnessDrain;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * Client effects for the lullaby: the ring, the footprints, the pillar, the lull marks and the wake burst,
 * all built from {@link FxDraw} primitives like the other theme effects.
 */
@Environment(EnvType.CLIENT)
final class LullabyFx {

    /** The song's palette: quiet blue-white. */
    static final float[] MOON = {0.86F, 0.92F, 1.0F};
    static final float[] MOON_MID = {0.62F, 0.72F, 0.95F};

    private LullabyFx() {}

    /**
     * The first value picks the effect. Each case checks the length before it reads anything, so a
     * short packet, an empty one or an unknown kind does nothing.
     */
    static void receive(int player, float[] d) {
        class_638 level = FxEffects.level();
        if (level == null || d.length < 1) return;
        switch ((int) d[0]) {
            // RING — {0, x, y, z, radius, lingerTicks}
            case 0 -> {
                // A ring needs six values: kind, x, y, z, radius and lingerTicks.
                if (d.length < 6) return;
                class_243 c = new class_243(d[1], d[2], d[3]);
                // Starts the client-side stillness drain for the ring's area.
                StillnessDrain.start(c, d[4], (int) d[5]);
                // The key mixes the player into a fixed constant, so each player's ring has its
                // own key.
                FxClient.keyed(new Ring(c, d[4], (int) d[5]), 0x4c520000 ^ player);
            }
            // FOOT RINGS — {1, x, y, z, ...}, a lull's footprints.
            case 1 -> {
                // Footprints come as x, y, z triples after the kind, and an incomplete triple at
                // the end is skipped. For example, a length of 8 gives two rings (i = 1 and 4).
                for (int i = 1; i + 2 < d.length; i += 3) {
                    FxClient.add(new FootRing(new class_243(d[i], d[i + 1], d[i + 2])));
                }
            }
            // PILLAR — {2, x, y, z, height}: a column, not a bolt.
            case 2 -> {
                if (d.length >= 5) FxClient.add(new Pillar(new class_243(d[1], d[2], d[3]), d[4]));
            }
            // LULL — {3, entityId, forTicks}: mark the entity and run the stillness vision.
            case 3 -> {
                if (d.length < 3) return;
                // The lull's end is stored as an absolute tick, method_8510() plus forTicks. For
                // example, 1000 + 60 gives 1060.
                LulledClient.lull((int) d[1], level.method_8510() + (long) d[2]);
                // Marks reads LulledClient.lulled every tick to decide whether it lives, so the
                // lull must be registered first.
                FxClient.add(new Marks((int) d[1]));
            }
            // WAKE — {4, entityId, x, y, z}: the lull ends with a burst.
            case 4 -> {
                if (d.length < 5) return;
                // Once woken, that entity's Marks stops adding notes and ends when its last note
                // fades.
                LulledClient.wake((int) d[1]);
                FxClient.add(new Burst(new class_243(d[2], d[3], d[4])));
            }
            // FINALE — {5}: the drain ends and every ring begins to release.
            case 5 -> {
                StillnessDrain.stop();
                // Only Ring effects are stopped. Calling stop again keeps the first stop tick.
                for (FxEffects.Effect e : FxClient.all()) {
                    if (e instanceof Ring r) r.stop();
                }
            }
            default -> { }
        }
    }

    /** A ring grows to its full span, stays, then shrinks and lets go. */
    @Environment(EnvType.CLIENT)
    static final class Ring extends FxEffects.Effect {
        final class_243 centre;
        final double radius;
        final int last;
        /** Notes that fall from the ring's edge while it grows. */
        final List<double[]> falling = new ArrayList<>();
        /**
         * A value of -1 means not stopped. Otherwise it holds the age at which release began.
         */
        int stoppedAt = -1;

        /**
         * The wall's language — a translucent stack of travelling hills around the rim, each hill carrying
         * a measure of notes, rendered as many line strips over the existing line primitive.
         */
        static final double WALL_MID = 1.3;       // the resting rim height above the ground
        static final double WALL_GAP = 0.2;       // the spacing of the stacked strips, also their heights
        static final double WALL_HILL = 0.55;     // a crest's half-swing
        static final double WALL_HILL_LENGTH = 8; // blocks from one crest to the next (the modulation)
        static final double WALL_SPEED = 0.05;    // the shapes' advance, radians per tick
        static final double WALL_NOTE = 0.05;     // a measure's height above its crest
        static final double WALL_EVERY = 2.2;     // an arc glyph every this many blocks of rim

        Ring(class_243 centre, double radius, int last) {
            // The life covers the linger, then 16 ticks of shrinking, then 6 spare ticks.
            super(last + 16 + 6);
            this.centre = centre;
            this.radius = radius;
            this.last = last;
        }

        /** The harmony stopped — begin releasing, from whatever isn't left yet. */
        void stop() { if (stoppedAt < 0) stoppedAt = age; }

        /**
         * The ring eases out to full radius over 20 ticks (t = 10 gives 0.75 of it), holds until
         * last, then shrinks over 16 ticks (last + 8 gives 0.75).
         */
        double reach(double t) {
            if (t < 20) return radius * (1 - Math.pow(1 - t / 20.0, 2));
            if (t < last) return radius;
            // If last is under 20, growth still runs its full 20 ticks, and the shrink then starts
            // part-way. With last = 10, t = 20 gives about 0.61 of the radius.
            return radius * (1 - Math.pow(Math.min(1, (t - last) / 16.0), 2));
        }

        @Override
        boolean tick() {
            // Three notes per tick, only while the ring grows, so at most 60 notes in all.
            if (age < 20) {
                for (int k = 0; k < 3; k++) {
                    double a = HeraldFx.RANDOM.method_43058() * Math.PI * 2;
                    // angle, radius, height, age, class 0..5, size variant — enough to rebuild the note
                    falling.add(new double[]{a, reach(age), 0.4 + HeraldFx.RANDOM.method_43058() * 0.6, 0,
                        HeraldFx.RANDOM.method_43048(6), HeraldFx.RANDOM.method_43048(4)});
                }
            }
            // Each note sinks 0.03 per tick, so it falls 0.54 over its 18-tick life.
            for (double[] f : falling) {
                f[3]++;
                f[2] -= 0.03;
            }
            falling.removeIf(f -> f[3] > 18);
            // A stopped ring ends 10 ticks after stop, which is the length of the fade in render.
            return ++age < life && (stoppedAt < 0 || age - stoppedAt < 10);
        }

        /** The wall's line colour while the ring is still cold. */
        static final float[] GREY_LINE = {0.8F, 0.84F, 0.9F};

        /** One crest's height above the ground at an angle, so every rim has its own skyline. */
        double hill(double th, double t, double r) {
            // A whole number of crests makes the wave meet itself at 2π with no seam. There is one
            // crest per 8 blocks of rim, at least 3. For example, r = 10 gives 62.8 / 8, which
            // rounds to 8.
            double hills = Math.max(3, Math.round(r * Math.PI * 2 / WALL_HILL_LENGTH));
            return WALL_MID + WALL_HILL * Math.sin(th * hills - t * WALL_SPEED);
        }

        /** The moving wall, drawn along the growing ring. */
        void wall(FxDraw d, double t, double r, float a, boolean warm) {
            if (r < 0.5 || a <= 0.01f) return;
            // They rise from the ground as the ring grows.
            double rise = Math.min(1, t / 20.0);
            float alpha = a * (warm ? 0.85f : 0.6f);
            // The strip count scales as 9 segments per block of radius, never fewer than 64. For
            // example, r = 10 gives 90.
            int seg = Math.max(64, (int) (r * 9));
            float[] lineCol = warm ? HeraldFx.AMBER_CORE : GREY_LINE;
            // The five strips sit at -2 to +2 gaps around the crest, which is -0.4 to +0.4 blocks.
            for (int line = 0; line < 5; line++) {
                class_243 prev = null;
                // The loop runs to k == seg so that the last point lands back on the first and
                // closes the loop.
                for (int k = 0; k <= seg; k++) {
                    double th = Math.PI * 2 * k / seg;
                    // Scaling by rise keeps the strips flat on the ground at the start, reaching
                    // full height by tick 20.
                    double y = (hill(th, t, r) + (line - 2) * WALL_GAP) * rise;
                    class_243 p = centre.method_1031(Math.cos(th) * r, y, Math.sin(th) * r);
                    // Over the top, down one face and up the next — that reads as a wall, not a fan.
                    if (prev != null) d.line(prev, p, 0.04f, alpha * 0.75f, lineCol);
                    prev = p;
                }
            }
            // The measures ride the strips in columns.
            int n = Math.max(6, (int) (r * Math.PI * 2 / WALL_EVERY));
            for (int k = 0; k < n; k++) {
                double th = Math.PI * 2 * (k + 0.5) / n;
                // This sets each column's height step, 0 to 8, in an uneven order (0, 3, 6, 0, 4,
                // 7, …), which puts it within ±0.4 of the crest.
                int step = (k * 3 + k / 4) % 9;
                double head = (hill(th, t, r) + (step - 4) * WALL_GAP / 2) * rise;
                class_243 p = centre.method_1031(Math.cos(th) * r, head + WALL_GAP * rise, Math.sin(th) * r);
                // Notes are never smaller than 0.2 of WALL_NOTE, even while the wall is still
                // rising.
                RequiemFx.note(d, p, WALL_NOTE * Math.max(0.2, rise), th + Math.PI / 2,
                    RequiemFx.STAVE_KINDS[k % RequiemFx.STAVE_KINDS.length], warm ? 1 : 4, alpha);
            }
        }

        @Override
        void render(FxDraw d) {
            double t = age + d.partial;
            double r = reach(t);
            // After stop, alpha falls linearly from 1 to 0 over 10 ticks.
            float a = stoppedAt < 0 ? 1
                : (float) class_3532.method_15350(1 - (t - stoppedAt) / 10.0, 0, 1);
            if (r < 0.1 || a <= 0.01f) return;
            // The palette turns amber and gold once the linger is over.
            boolean warm = t >= last;
            // The cold ring pulses every 12 ticks and eases back to half brightness.
            double since = (t - 1) % 12.0;
            float breathe = warm ? 1f : (float) (0.5 + 0.5 * Math.exp(-since / 3.0));
            class_243 c = centre.method_1031(0, 0.06, 0);
            // Five concentric strips.
            for (int line = 0; line < 5; line++) {
                // Each strip is 0.17 further inward. Strips under 0.05 are skipped, so a small
                // ring shows fewer of them.
                double rr = r - line * 0.17;
                if (rr <= 0.05) continue;
                float[] col = warm ? (line % 2 == 0 ? HeraldFx.AMBER_CORE : RequiemFx.GOLD_MID)
                    : (line % 2 == 0 ? LullabyFx.MOON : MOON_MID);
                // Each strip is lifted 0.004 above the last so the flat rings don't share one
                // plane.
                HeraldFx.flatRing(d, c.method_1031(0, line * 0.004, 0), rr, 0.05, col, 0.85f * a * breathe);
            }
            if (warm) {
                d.glowBall(c.method_1031(0, 0.3, 0), 0.6, 0.3f * a, HeraldFx.AMBER_CORE);
            }
            // The moving wall, between the lines and the note falls.
            wall(d, t, r, a, warm);
            // Notes falling back to the ground.
            for (double[] f : falling) {
                // The radius was stored when the note spawned, so each note falls where the rim
                // was at that moment.
                class_243 p = centre.method_1031(Math.cos(f[0]) * f[1], f[2], Math.sin(f[0]) * f[1]);
                RequiemFx.note(d, p, 0.018, f[0], (int) f[4], (int) f[5],
                    (float) class_3532.method_15350(1 - f[3] / 18.0, 0, 1) * a);
            }
        }
    }

    /** A lull's footprint — where it stood, ringed in border line. */
    @Environment(EnvType.CLIENT)
    static final class FootRing extends FxEffects.Effect {
        final class_243 at;

        FootRing(class_243 at) {
            // A footprint lasts 9 ticks.
            super(9);
            this.at = at.method_1031(0, 0.05, 0);
        }

        @Override
        void render(FxDraw d) {
            float t = (age + d.partial) / life;
            for (int line = 0; line < 3; line++) {
                // The ring widens from 0.35 to 1.0 while fading out. Each inner strip is 0.12
                // smaller than the one outside it.
                HeraldFx.flatRing(d, at.method_1031(0, line * 0.004, 0),
                    0.35 + 0.65 * FxEffects.easeOut(t) - line * 0.12, 0.04,
                    line == 1 ? MOON_MID : MOON, 1 - t);
            }
        }
    }

    /** A column from the sky. */
    @Environment(EnvType.CLIENT)
    static final class Pillar extends FxEffects.Effect {
        final class_243 foot;
        final double height;

        Pillar(class_243 foot, double height) {
            super(14);
            this.foot = foot;
            // The height is floored at 1. It only places the flash, because the column always
            // starts 12 blocks above the foot.
            this.height = Math.max(1, height);
        }

        @Override
        void render(FxDraw d) {
            float t = age + d.partial;
            float a = class_3532.method_15363(1 - t / 14f, 0, 1);
            class_243 top = foot.method_1031(0, 12, 0);
            // Descends fast, stands, thins.
            class_243 reach = top.method_35590(foot, Math.min(1, t / 2f));
            d.line(top, reach, 1.4f * a, 0.4f * a, FxEffects.GOLD_WHITE);
            d.strip(new class_243[]{top, reach}, 0.4f * a, 0, 1, HeraldFx.WHITE_HOT, 0.9f * a,
                null, FxDraw.PIXEL);
            if (t < 5) {
                d.glowBall(foot.method_1031(0, height * 0.5, 0), 1.2, 0.8f * (1 - t / 5f),
                    HeraldFx.WHITE_HOT);
            }
            // The ground ring widens 0.12 per tick, from 0.3 to about 2.0 by tick 14.
            HeraldFx.flatRing(d, foot.method_1031(0, 0.05, 0), 0.3 + t * 0.12, 0.2, HeraldFx.AMBER_MID, a);
        }
    }

    /** A wavechord drifting above a lulled creature's body, for as long as the lull holds. */
    @Environment(EnvType.CLIENT)
    static final class Marks extends FxEffects.Effect {
        final int entity;
        /** A few wavechord notes rising from its body during the stillness, for as long as the lull holds. */
        final List<double[]> notes = new ArrayList<>();

        Marks(int entity) {
            // 24000 ticks is only a cap, because tick ends the effect as soon as the lull is over
            // and the notes are gone.
            super(20 * 60 * 20); // until the lull does; tick decides
            this.entity = entity;
        }

        @Override
        boolean tick() {
            class_638 level = FxEffects.level();
            class_1297 e = level != null ? level.method_8469(entity) : null;
            // The effect stays on only while the entity is found, method_5805 holds and the lull
            // is still registered.
            boolean on = e != null && e.method_5805() && LulledClient.lulled(entity);
            // One note every 14 ticks. Each note is x, y, z, age and a kind that is 3 one time in
            // three and 0 otherwise.
            if (on && age % 14 == 0) {
                class_238 box = e.method_5829();
                // x and z are the box centre jittered by up to 0.2, and y is field_1325 plus 0.1.
                notes.add(new double[]{
                    (box.field_1323 + box.field_1320) / 2 + (HeraldFx.RANDOM.method_43058() - 0.5) * 0.4,
                    box.field_1325 + 0.1,
                    (box.field_1321 + box.field_1324) / 2 + (HeraldFx.RANDOM.method_43058() - 0.5) * 0.4,
                    0,
                    HeraldFx.RANDOM.method_43048(3) == 0 ? 3 : 0
                });
            }
            for (double[] n : notes) {
                n[1] += 0.025;
                n[3]++;
            }
            // Notes live 30 ticks and rise 0.75 in that time.
            notes.removeIf(n -> n[3] > 30);
            // age is advanced here because this tick replaces the base one, and the 14-tick
            // cadence depends on it.
            age++;
            // The effect outlives the lull until its last note has faded.
            return on || !notes.isEmpty();
        }

        @Override
        void render(FxDraw d) {
            for (double[] n : notes) {
                // Notes fade in over 5 ticks and out over the last 8. For example, age 26 gives
                // 0.5.
                float a = (float) class_3532.method_15350(Math.min(n[3] / 5.0, (30 - n[3]) / 8.0), 0, 1);
                RequiemFx.note(d, new class_243(n[0], n[1], n[2]), 0.02, Math.sin(n[3] * 0.2) * 0.5,
                    (int) n[4], 3, a);
            }
        }
    }

    /** The wake: a moonlight flash and a spray of glints. */
    @Environment(EnvType.CLIENT)
    static final class Burst extends FxEffects.Effect {
        final class_243 at;
        final List<ClarionFx.Glint> glints = new ArrayList<>();

        Burst(class_243 at) {
            super(20);
            this.at = at;
            // Glints are spawned once, when the burst is built.
            ClarionFx.burstOf(glints, at, 10, 0.3, 0.14);
        }

        @Override
        void onTick() {
            // A glint is dropped as soon as its own tick returns false.
            glints.removeIf(g -> !g.tick());
        }

        @Override
        void render(FxDraw d) {
            float t = age + d.partial;
            if (t < 5) d.glowBall(at, 1.0, 0.7f * (1 - t / 5f), MOON);
            for (ClarionFx.Glint g : glints) g.render(d);
        }
    }
}
