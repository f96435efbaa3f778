package com.melrovex.chasm;

import com.melrovex.registry.ModBlocks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_2443;
import net.minecraft.class_2465;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2768;
import net.minecraft.class_2769;
import net.minecraft.class_3749;

/**
 * Block choices for the cells of the chasm works: the switchback stairs,
 * the gallery and the lower works.
 */
public final class ChasmWorks {
	private static final class_2680 AIR = class_2246.field_10124.method_9564();
	private static final class_2680 PLANKS = class_2246.field_9975.method_9564();
	private static final class_2680 FENCE = class_2246.field_10620.method_9564();
	private static final class_2680 LOG = class_2246.field_10431.method_9564();
	private static final class_2680 CHAIN = class_2246.field_23985.method_9564();

	private ChasmWorks() {
	}

	/** A stair facing against dv across the works' axis. */
	static class_2680 stair(ChasmCityLayout.Works w, double dv) {
		return class_2246.field_10569.method_9564()
			.method_11657(class_2510.field_11571, ChasmQuarters.dir(w.axis(), 0, -dv));
	}

	static class_2680 lantern() {
		return ModBlocks.MOON_LANTERN.method_9564();
	}

	static class_2680 hanging() {
		return ModBlocks.MOON_LANTERN.method_9564().method_11657(class_3749.field_16545, true);
	}

	static class_2680 log(ChasmCityLayout.Works w, boolean alongV) {
		class_2350.class_2351 along = alongV ? w.axis().across()
			: w.axis().across() == class_2350.class_2351.field_11048 ? class_2350.class_2351.field_11051 : class_2350.class_2351.field_11048;
		return LOG.method_11657(class_2465.field_11459, along);
	}

	/**
	 * Depth of the first rock at or below a cell, searching at most 30 deep.
	 * Cached, since the same columns are asked for again and again.
	 */
	private static final Map<String, Integer> FEET = new ConcurrentHashMap<>();

	/**
	 * Results are cached under plan.turn, the leg top, u, v and from. With no rock within 30 cells
	 * the answer is from + 30, e.g. from 14 gives 44.
	 */
	static int foot(ChasmCityLayout.Plan plan, ChasmCityLayout.Works w, double u, double v, int from) {
		return FEET.computeIfAbsent(plan.turn + ":" + w.leg().top() + ":" + u + ":" + v + ":" + from,
			key -> {
				int d = from;
				while (d < from + 30 && !plan.rock(w.axis(), u, v, d)) d++;
				return d;
			});
	}

	/** What sits in one cell of the shaft at depth d. */
	static class_2680 cell(ChasmCityLayout.Works w, ChasmCityLayout.Plan plan, double u, double v, int d) {
		// along-shaft cell index, counted from three blocks before the back wall
		double edge = w.back() - 3;
		// k runs from 0 at three blocks before the back wall to 3 at the back wall itself. For
		// example, u = back gives k = 3.
		int k = (int) Math.round(u - edge);

		int top = w.leg().top();
		// Only tops 16 and 56 have their own builders; any other top gets the lower works.
		return switch (top) {
			case 16 -> switchback(w, plan, u, v, d, k, edge);
			case 56 -> gallery(w, plan, u, v, d, k, edge);
			default -> lowerWorks(w, plan, u, v, d, k, edge);
		};
	}

	/**
	 * Records the bore shard points of the works and, for the lower works
	 * only, its echo points.
	 */
	static void bores(ChasmCityLayout.Plan plan, ChasmCityLayout.Works w) {
		double edge = w.back() - 3;
		double back = w.back();
		// each point: along, across, depth
		double[][] mouths = switch (w.leg().top()) {
			case 16 -> new double[][] {
				{edge + 2, -1.5, 16}, {edge, 11.5, 23}, {edge - 1, 12.5, 23}};
			case 56 -> new double[][] {
				{back + 3, 0.5, 56}, {back + 4, 8.5, 62},
				{back + 6, 0.5, 68}, {edge + 2, 2.5, 68}};
			default -> new double[][] {
				{edge + 1, -1.5, 94}, {edge + 1, 7.5, 97}, {edge + 2, 0.5, 100},
				{edge + 1, 8.5, 100}, {edge + 2, -1.5, 104}};
		};
		for (double[] p : mouths) {
			// Depth is stored negated with 1.1 added, so depth 23 becomes -21.9. Along and across
			// go through the axis to world x and z.
			plan.boreShards.add(new double[] { w.axis().cx(p[0], p[1]), -p[2] + 1.1, w.axis().cz(p[0], p[1]) });
		}

		// Echo points are added for every top except 16 and 56.
		if (w.leg().top() != 16 && w.leg().top() != 56) {
			for (double[] p : new double[][] {
				{edge + 1, 0.5, 94}, {edge + 2, 9.5, 97}, {edge + 1, 1.5, 104
			}}) {
				// Echo heights use +1.0 rather than the shards' +1.1, e.g. depth 94 gives -93.0.
				plan.echoes.add(new double[] { w.axis().cx(p[0], p[1]), -p[2] + 1.0, w.axis().cz(p[0], p[1]) });
			}
		}
	}

	/**
	 * The switchback stairs of the top works, with floors at depth 16, 23
	 * and 30. Returns null for cells the stairs leave alone.
	 */
	static class_2680 switchback(ChasmCityLayout.Works w, ChasmCityLayout.Plan plan, double u, double v, int d, int k, double edge) {
		int top = 16;
		int bottom = 30;
		int turn = 23;
		int iv = (int) Math.floor(v);
		// Rows span k -2..3, with u bounded on both sides so rounding at the ends cannot add a
		// seventh row.
		boolean inRows = k >= -2 && k <= 3 && u >= edge - 2.5 && u <= w.back() + 0.5;
		// beam over the approach
		if (k == -2 && d == top - 3 && iv >= -9 && iv <= -5) return log(w, true);

		// chain hanging from the beam, with a block at its end
		if (k == -2 && iv == -9 && d >= top - 2 && d <= top + 2) return CHAIN;
		// The chain fills depths 14..18, so this block hangs just below its last link.
		if (k == -2 && iv == -9 && d == top + 3) return class_2246.field_10593.method_9564();

		if (inRows && iv >= -4 && iv <= 14) {
			if (d == top - 3 && (k == -2 || k == 3)) return log(w, true);
			// corner posts running down to the rock
			for (int pv : new int[] { -4, 14 }) {
				// Posts run from depth 14 down to, but not into, the first rock found from 14.
				// With no rock they stop 30 deep, at 44.
				if (iv == pv && (k == -2 || k == 3) && d >= top - 2 && d < foot(plan, w, u, pv + 0.5, top - 2)) return LOG;
			}
			// Apart from their posts, the corner columns keep whatever is already there.
			if (iv == -4 || iv == 14) return null;

			// Within 2 of the centre line the rails stay open where the bridge meets the runs.
			boolean bridgeGap = Math.abs(v) < 2.0;
			// top and bottom runs
			if (iv >= -3 && iv <= 3) {
				if ((d == top && k >= 0) || d == bottom) return PLANKS;
				if (d == top - 1 && k == 0 && !bridgeGap) return FENCE;
				if (d == bottom - 1 && k == -2 && !bridgeGap) return FENCE;
				if (d == top - 2 && k == 0 && iv == 3) return lantern();
				if (d == bottom - 2 && k == -2 && iv == -3) return lantern();
			}
			// landing at the turn
			if (iv >= 10 && iv <= 13) {
				if (d == turn) return PLANKS;
				if (d == turn - 1 && k == -2) return FENCE;
				if (d == turn - 2 && k == -2 && iv == 13) return lantern();
				if (d == turn - 1 && k == 2 && iv <= 12) {
					return class_2246.field_10167.method_9564().method_11657(class_2443.field_11369,
						w.axis().across() == class_2350.class_2351.field_11048 ? class_2768.field_12674
							: class_2768.field_12665);
				}
				if (d == turn - 1 && k == 3 && iv >= 11) {
					return iv % 2 == 0 ? class_2246.field_33508.method_9564() : class_2246.field_33509.method_9564();
				}
				if (d == turn - 1 && iv == 13 && k == 1) return class_2246.field_16328.method_9564();
			}
			// two stair flights: down from the top run to the turn, then on to the bottom run
			if (iv >= 4 && iv <= 9) {
				// For iv 4..9, a goes 17..22, stepping down toward the turn at 23. b goes 29..24,
				// running from the turn back to the bottom at 30.
				int a = top + (iv - 3);
				int b = turn + (10 - iv);
				// The stair test comes before the plank tests so a tread is never covered by the
				// run's decking.
				if (k >= 2 && d == a) return stair(w, 1);
				if (k >= 1 && d == a + 1) return PLANKS;
				if (k == 1 && d == a) return PLANKS;
				if (k == 1 && d == a - 1) return FENCE;
				if (k >= -1 && k <= 0 && d == b) return stair(w, -1);
				if (k >= -2 && k <= 0 && d == b + 1) return PLANKS;
				if (k == -2 && d == b) return PLANKS;
				if (k == -2 && d == b - 1) return FENCE;
			}
			if (iv >= 4 && iv <= 6 && k == 3 && d == bottom - 1) return log(w, true);
			// everything else between the runs is cleared
			if (d >= top - 2 && d < bottom) return AIR;
			return null;
		}
		return null;
	}

	/**
	 * Floor depth of the gallery rooms at a cell, on the upper or the lower
	 * level, or Integer.MIN_VALUE where there is no floor.
	 */
	static int galleryFloor(int ub, int iv, boolean low) {
		// Only the centre strip differs between levels: upper 56 for ub 1..4, otherwise 68. Every
		// other cell gives the same floor on both levels.
		if (Math.abs(iv) <= 1 && ub >= 1 && ub <= 7) return low || ub > 4 ? 68 : 56;
		// This slope drops 57..62 as iv goes 2..7, meeting the 62 landing at iv 8..9.
		if (iv >= 2 && iv <= 7 && ub >= 2 && ub <= 4) return 55 + iv;
		if (iv >= 8 && iv <= 9 && ub >= 2 && ub <= 7) return 62;
		// This slope drops 63..68 as iv goes 7..2, leading back down to the lower centre floor.
		if (iv >= 2 && iv <= 7 && ub >= 5 && ub <= 7) return 70 - iv;
		return Integer.MIN_VALUE;
	}

	static boolean galleryOpen(int ub, int iv, int d) {
		for (boolean low : new boolean[] { false, true }) {
			int f = galleryFloor(ub, iv, low);
			// A cell counts as open in the three depths above a floor, e.g. floor 56 opens 53..55.
			if (f != Integer.MIN_VALUE && d >= f - 3 && d < f) return true;
		}
		return false;
	}

	static boolean galleryFloorAt(int ub, int iv, int d) {
		return galleryFloor(ub, iv, false) == d || galleryFloor(ub, iv, true) == d;
	}

	/** The gallery works between depth 56 and 68: a bridge, two floors and the rooms cut behind the wall. */
	static class_2680 gallery(ChasmCityLayout.Works w, ChasmCityLayout.Plan plan, double u, double v, int d, int k, double edge) {
		int top = 56;
		int bottom = 68;
		int iv = (int) Math.floor(v);
		// ub is positive behind the back wall.
		double ub = u - w.back();
		double gapFrom = 24.5;
		double gapTo = edge - 0.5;

		// beam across the gap with a ring hung at its middle
		if (Math.abs(v) < 1.0 && d == top - 6 && u >= gapFrom && u <= edge + 0.5)
			return log(w, false);
		if (Math.abs(v) < 1.0 && d == top - 5 && Math.abs(u - (gapFrom + gapTo) / 2) < 0.6)
			return ChasmQuarters.facing(ModBlocks.MOON_RING, ChasmQuarters.dir(w.axis(), 1, 0));
		if (Math.abs(v) < 1.0 && k == 0 && d >= top - 5 && d < top) return LOG;
		// lower deck with its side rails
		if (Math.abs(v) < 3.0 && d == top + 6 && u >= gapFrom - 1 && u <= edge + 0.5) return PLANKS;
		if (Math.abs(v) > 2 && Math.abs(v) < 3 && d == top + 5 && u >= gapFrom - 1 && u <= edge - 0.5) return FENCE;
		// posts between the two decks, and a ladder beside the outer one
		if (Math.abs(v) < 1.0 && k == 0 && d > top && d < top + 6) return LOG;
		if (Math.abs(v) < 1.0 && u >= gapFrom - 1 && u < gapFrom && d > top && d < top + 6) return LOG;
		if (Math.abs(v) < 1.0 && u >= gapFrom && u < gapFrom + 1 && d > top && d < top + 6)
			return class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, ChasmQuarters.dir(w.axis(), 1, 0));

		boolean inRows = k >= 0 && k <= 3 && u >= edge - 0.5 && u <= w.back() + 0.5;
		if (inRows && iv >= -3 && iv <= 3) {
			if (d == top || d == bottom) return PLANKS;
			if ((d == top - 1 || d == bottom - 1) && k == 0 && (Math.abs(v) >= 1.0)) return FENCE;
			if (((d == top - 2 && iv == 3) || (d == bottom - 2 && iv == -3)) && k == 0) return lantern();
			if ((d >= top - 3 && d < top) || (d >= bottom - 3 && d < bottom)) return AIR;
			// Post columns at iv ±3 run from below the upper deck down to the rock, skipping the
			// bottom deck's depth.
			if ((iv == -3 || iv == 3) && k == 0 && d > top && d < foot(plan, w, u, iv + 0.5, top + 1) && d != bottom) return LOG;
			return null;
		}

		// rooms cut into the rock behind the back wall
		int ib = (int) Math.round(ub);
		// ib reaches 8, one past the last room cell, so the rock next to room 7 is still placed
		// and braced.
		if (ib >= 1 && ib <= 8 && iv >= -2 && iv <= 10 && d >= 52 && d <= 69) {
			if (galleryFloorAt(ib, iv, d)) {
				// sloping parts of the upper level are stairs
				if (iv >= 2 && iv <= 7 && galleryFloor(ib, iv, false) == d)
					return stair(w, ib <= 4 ? 1 : -1);
				return PLANKS;
			}
			if (galleryOpen(ib, iv, d)) {
				if (d == 67 && iv == 0 && ib >= 2)
					return class_2246.field_10167.method_9564()
						.method_11657(class_2443.field_11369,
							w.axis().across() == class_2350.class_2351.field_11051 ? class_2768.field_12674
								: class_2768.field_12665);
				// lanterns hung from some of the ceiling cells
				if (!galleryOpen(ib, iv, d - 1) && Math.floorMod(iv * 3 + ib, 8) == 0)
					return hanging();
				return AIR;
			}
			// logs bracing the rock next to open cells
			if (Math.floorMod(iv + ib, 3) == 0 && (galleryOpen(ib, iv, d + 1)
				|| galleryOpen(ib + 1, iv, d) || galleryOpen(ib - 1, iv, d)
				|| galleryOpen(ib, iv + 1, d) || galleryOpen(ib, iv - 1, d)))
				return galleryOpen(ib, iv, d + 1) ? log(w, true) : LOG;
			return rock(d, iv, ib);
		}
		return null;
	}

	static class_2680 rock(int d, int iv, int ub) {
		int f = ChasmCityLayout.fleck(iv * 7 + ub, d, 31);
		if (f < 6) return class_2246.field_29027.method_9564();
		if (f < 9) return class_2246.field_29221.method_9564();
		return (f < 60 ? class_2246.field_28888 : class_2246.field_29031).method_9564();
	}

	// platforms as {from v, to v, floor depth}; ladders as {v, from depth, to depth};
	// the v of each platform's lantern
	static final int[][] PLATFORMS = {{-3, 3, 94}, {3, 11, 97}, {-3, 11, 100}, {-3, 3, 104}};
	/**
	 * Each ladder joins two floors at a shared end of their platforms, e.g. v 3 from 94 to 97.
	 * LANTERNS is indexed like PLATFORMS and must keep the same length.
	 */
	static final int[][] LADDERS = {{3, 94, 97}, {11, 97, 100}, {-3, 100, 104}};
	static final int[] LANTERNS = {-2, 10, -1, 2};

	static class_2680 lowerWorks(ChasmCityLayout.Works w, ChasmCityLayout.Plan plan, double u, double v,
		int d, int k, double edge) {
		int iv = (int) Math.floor(v);
		boolean inRows = k >= -2 && k <= 3 && u >= edge - 2.5 && u <= w.back() + 0.5;
		if (!inRows || iv < -9 || iv > 16 || d < 86 || d > 112) return null;

		// beam with a chain and a ring hanging from it
		if (iv == 7 && d == 90) return log(w, false);
		if (iv == 7 && k == -2 && d >= 91 && d <= 95) return CHAIN;
		if (iv == 7 && k == -2 && d == 96) return ChasmQuarters.facing(ModBlocks.MOON_RING, ChasmQuarters.dir(w.axis(), 1, 0));
		// Cells with k below 0 hold only the beam, chain and ring above.
		if (k < 0) return null;

		if (k == 3 && (iv == -8 || iv == -7 || iv == 15))
			return d % 4 == 0 ? ModBlocks.SPIRE_SEAM.method_9564() : ModBlocks.SPIRE_STONE.method_9564();
		if (k == 3 && (iv == 13 || iv == 14) && d >= 92 && d <= 103) return class_2246.field_33408.method_9564();

		// ladders: rung column at k=2, backed by a log at k=3
		for (int[] l : LADDERS) {
			// A ladder fills the upper floor's depth down to one above the lower floor.
			if (iv == l[0] && d >= l[1] && d < l[2]) {
				if (k == 3) return LOG;
				if (k == 2) return class_2246.field_9983.method_9564()
					.method_11657(class_2399.field_11253, ChasmQuarters.dir(w.axis(), -1, 0));
			}
		}
		// platforms
		for (int i = 0; i < PLATFORMS.length; i++) {
			int[] p = PLATFORMS[i];
			if (iv >= p[0] && iv <= p[1]) {
				if (d == p[2]) return PLANKS;
				if (d == p[2] + 1 && k == 3 && (iv == p[0] || iv == p[1])) return log(w, false);
				// inner rail, left open where the first and last platforms meet the bridge
				if (d == p[2] - 1 && k == 0 && !(Math.abs(v) < 2.0 && (i == 0 || i == PLATFORMS.length - 1))) return FENCE;
				// end rails, left open for the ladders
				if (d == p[2] - 1 && (iv == p[0] || iv == p[1]) && !(k == 2 && ladderAt(iv, p[2]))) return FENCE;
				if (d == p[2] - 2 && k == 0 && iv == LANTERNS[i]) return lantern();
			}
		}
		// air: headroom above the platforms
		for (int[] p : PLATFORMS) {
			if (iv >= p[0] && iv <= p[1] && d < p[2] && d >= p[2] - 3) return AIR;
		}
		return null;
	}

	static boolean ladderAt(int iv, int floor) {
		// True when the given floor is either end of a ladder in column iv.
		for (int[] l : LADDERS) if (l[0] == iv && (l[1] == floor || l[2] == floor)) return true;
		return false;
	}
}
