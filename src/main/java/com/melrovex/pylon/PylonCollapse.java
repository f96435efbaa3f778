package com.melrovex.pylon;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import net.minecraft.class_18;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7225;

/**
 * Per-level saved data of the pylons falling after their siphon core was taken. A pylon falls from
 * the crown down, one piece at a time, and its lowest segment is left standing as a stump. Each
 * piece first cracks ({@link Fx#PYLON_BREAK}) and then falls ({@link Fx#PYLON_FALL}); clients rebuild
 * the pylon's layout from the seed, centre and colour the effects carry. Only blocks still as the
 * pylon placed them are taken down.
 */
public class PylonCollapse extends class_18 {
    private static final String NAME = "melrovex_pylon_collapses";

    /** A collapse in progress: the pylon, the next piece to fall, and when. */
    private static final class Falling {
        final long seed;
        final int cx, gy, cz, colour;
        int piece;
        long nextAt;
        /**
         * This is not saved. After a load it is rebuilt from the seed, centre and colour on first
         * use.
         */
        PylonLayout layout;

        Falling(long seed, int cx, int gy, int cz, int colour, int piece, long nextAt) {
            this.seed = seed;
            this.cx = cx;
            this.gy = gy;
            this.cz = cz;
            this.colour = colour;
            this.piece = piece;
            this.nextAt = nextAt;
        }

        PylonLayout layout() {
            if (layout == null) layout = new PylonLayout(seed, cx, gy, cz, colour);
            return layout;
        }
    }

    private final List<Falling> falling = new ArrayList<>();

    public static void init() {
        ServerTickEvents.END_WORLD_TICK.register(level -> get(level).tick(level));
    }

    public static PylonCollapse get(class_3218 level) {
        // Created empty when the level has no saved collapses. No data fixer is given.
        return level.method_17983().method_17924(new class_18.class_8645<>(PylonCollapse::new, PylonCollapse::load, null), NAME);
    }

    /** Starts this pylon's collapse; a pylon already falling is left to go on. */
    public void start(class_3218 level, PylonLayout layout) {
        // A pylon is known only by its centre (cx, gy, cz). Seed and colour are not compared.
        for (Falling f : falling) {
            if (f.cx == layout.cx && f.gy == layout.gy && f.cz == layout.cz) return;
        }
        Falling f = new Falling(layout.seed, layout.cx, layout.gy, layout.cz, layout.colour, PylonLayout.CROWN,
                level.method_8510() + MelrovexConfig.get().pylonCollapseFirstTicks);
        f.layout = layout;
        falling.add(f);
        // Marked dirty at once, so a collapse that starts just before a save is still stored.
        method_80();
        send(level, f, Fx.PYLON_BREAK, f.piece);
        level.method_8396(null, layout.lens, class_3417.field_15081, class_3419.field_15245, 2.0f, 0.5f);
    }

    /** The layout seed carried by an effect as three floats, each holding 21 or 22 bits exactly. */
    public static long seedOf(float high, float mid, float low) {
        // A float holds every integer up to 2^24 exactly, so each part survives the trip. For
        // example, parts 3, 5 and 7 give (3 << 42) | (5 << 21) | 7.
        return ((long) high << 42) | ((long) mid << 21) | (long) low;
    }

    /** The inverse of {@link #seedOf}. */
    static double[] seedParts(long seed) {
        // That seed gives back 3, 5 and 7. The top part is the 22 bits above bit 42.
        return new double[] {seed >>> 42, (seed >>> 21) & 0x1FFFFFL, seed & 0x1FFFFFL};
    }

    private void tick(class_3218 level) {
        if (falling.isEmpty()) return;
        long now = level.method_8510();
        // Iterates over a copy, because finished collapses are removed inside the loop.
        for (Falling f : new ArrayList<>(falling)) {
            // A pylon whose centre isn't loaded waits. Its overdue piece falls on the first tick
            // the centre is loaded.
            if (now < f.nextAt || !level.method_8477(new class_2338(f.cx, f.gy, f.cz))) continue;
            fall(level, f);
            // Pieces count down from CROWN. The piece at STUMP never falls, and the entry ends
            // once it is reached.
            f.piece--;
            if (f.piece <= PylonLayout.STUMP) {
                falling.remove(f);
            } else {
                // The next piece cracks now and falls this many ticks later.
                f.nextAt = now + MelrovexConfig.get().pylonCollapseStepTicks;
                send(level, f, Fx.PYLON_BREAK, f.piece);
            }
            method_80();
        }
    }

    /** Takes down one piece, with the struts, lens and other loose blocks at or above its foot. */
    private void fall(class_3218 level, Falling f) {
        PylonLayout layout = f.layout();
        LongArrayList keys = layout.pieces.get(f.piece);
        // The lowest y among the piece's blocks. For a piece with no blocks it stays at
        // Integer.MAX_VALUE, so no loose blocks are taken.
        int foot = Integer.MAX_VALUE;
        for (int i = 0; i < keys.size(); i++) foot = Math.min(foot, class_2338.method_10071(keys.getLong(i)));
        List<Long> loose = new ArrayList<>();
        for (var e : layout.pieceOf.long2IntEntrySet()) {
            // Every SEAMS block at or above the foot is taken, even one level with an earlier
            // piece. Blocks already gone fail the check in takeDown and are skipped.
            if (e.getIntValue() == PylonLayout.SEAMS && class_2338.method_10071(e.getLongKey()) >= foot) loose.add(e.getLongKey());
        }
        for (int i = 0; i < keys.size(); i++) takeDown(level, layout, keys.getLong(i));
        for (long key : loose) takeDown(level, layout, key);
        send(level, f, Fx.PYLON_FALL, f.piece);
        // The sound plays at the foot's height, but never below the pylon's ground level.
        level.method_8396(null, new class_2338(f.cx, f.gy + Math.max(0, foot - f.gy), f.cz),
                class_3417.field_15081, class_3419.field_15245, 2.0f, 0.6f);
    }

    private static void takeDown(class_3218 level, PylonLayout layout, long key) {
        class_2680 placed = layout.blocks.get(key);
        class_2338 pos = class_2338.method_10092(key);
        // A block is removed only if it still equals the state the pylon placed, so anything
        // changed or replaced stays. Flag 3 updates neighbours and clients.
        if (placed != null && placed.equals(level.method_8320(pos))) {
            level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }
    }

    private static void send(class_3218 level, Falling f, int kind, int piece) {
        double[] seed = seedParts(f.seed);
        class_243 near = new class_243(f.cx + 0.5, f.gy + 30.0, f.cz + 0.5);
        Fx.send(level, near, kind, seed[0], seed[1], seed[2], f.cx, f.gy, f.cz, f.colour, piece);
    }

    // ---- persistence ----

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (Falling f : falling) {
            class_2487 c = new class_2487();
            c.method_10544("seed", f.seed);
            // The order matters, because load reads cx, gy, cz and colour back by index.
            c.method_10539("pylon", new int[] {f.cx, f.gy, f.cz, f.colour});
            c.method_10569("piece", f.piece);
            c.method_10544("nextAt", f.nextAt);
            list.add(c);
        }
        tag.method_10566("falling", list);
        return tag;
    }

    private static PylonCollapse load(class_2487 tag, class_7225.class_7874 registries) {
        PylonCollapse data = new PylonCollapse();
        // 10 is the compound tag type. A missing list reads as empty.
        for (class_2520 entry : tag.method_10554("falling", 10)) {
            class_2487 c = (class_2487) entry;
            int[] p = c.method_10561("pylon");
            // Entries with a short pylon array are dropped.
            if (p.length < 4) continue;
            // A missing seed, piece or nextAt reads as 0. A nextAt of 0 lets the piece fall on the
            // next loaded tick.
            data.falling.add(new Falling(c.method_10537("seed"), p[0], p[1], p[2], p[3],
                    c.method_10550("piece"), c.method_10537("nextAt")));
        }
        return data;
    }
}
