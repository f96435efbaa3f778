/*
 * Builds the foundry once, when the class loads, as an ordered list of box fills in local
 * coordinates, then writes it into a level one chunk box at a time. The static block runs build().
 * Its helpers append fill ops, record padded room rects that inMesa keeps solid around, and
 * collect anchors such as bridges, drives, stands, suns, dials, caches and spawn posts. The block
 * then derives the local bounds and the distance field used for land blending. place() maps chunk
 * columns and op cells between world and local space with rotate and unrotate, and it blends or
 * founds each column. It then runs the ops in list order, so later ops overwrite earlier ones, and
 * finally links block entities and spawns mobs whose anchors fall inside the chunk box.
 */
package com.melrovex.foundry;

import com.melrovex.Melrovex;
import com.melrovex.crashsite.VesperineCacheBlock;
import com.melrovex.lift.LitanyWellBlock;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.FocusingLensBlock;
import com.melrovex.light.LightFontBlock;
import com.melrovex.light.MirrorBlock;
import com.melrovex.light.MirrorFacing;
import com.melrovex.light.SanctumDoorBlock;
import com.melrovex.light.SplittingPrismBlock;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_243;
import net.minecraft.class_2465;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_3341;
import net.minecraft.class_3481;
import net.minecraft.class_3730;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8934;

/**
 * The foundry as geometry: a mesa split by a canyon, with rooms, mechanisms
 * and spawn posts recorded as fill operations in local coordinates, then
 * placed chunk by chunk under a rotation. The land around the mesa is
 * blended toward it so the structure does not stop at a hard edge.
 */
public final class FoundryLayout {

	/** Half-width of the mesa on local x. */
	public static final int MESA_X = 64;
	/** Half-width of the canyon cut through the mesa. */
	public static final int CANYON = 15;
	/** Mesa bounds on local z. */
	public static final int MESA_Z0 = -46, MESA_Z1 = 72;
	/** Rim height above grade. */
	public static final int MESA_TOP = 42;
	/** Top of the mesa fill and of the ground search when blending. */
	static final int SKY = 92;

	/** Works arch: centre height, plane and radius. */
	public static final int ARCH_Y = 44, ARCH_Z = -14, ARCH_R = 24;
	/** Lens ring: centre height and radius. */
	public static final int LENS_Y = 50, LENS_R = 15;
	/** Lens terrace: height, centre z and radius. */
	public static final int TERRACE_Y = 51, TERRACE_Z = 10, TERRACE_R = 13;

	/**
	 * Selects the surface and rock palette: top(), under() and rock() branch on it. BADLANDS gets
	 * banded strata, and SNOWY has its own top block. MOUNTAINS takes the last branch of top() and
	 * under(), and it shares the mixed-stone rock with SNOWY.
	 */
	public enum Land {
		BADLANDS,
		MOUNTAINS,
		SNOWY
	}

	/**
	 * Rule for one cell of an op, given local coordinates and the land; null leaves the level's
	 * block untouched. build() only stores these lambdas, and place() evaluates them later, so
	 * anything they read, such as BAD_BANDS, has been set by then.
	 */
	interface Fill {
		class_2680 at(int gx, int y, int gz, Land land);
	}

	/** A box [x0, x1) x [y0, y1) x [z0, z1) filled by a rule; null keeps what is there. */
	record Op(int x0, int y0, int z0, int x1, int y1, int z1, Fill fill) {}

	/** Origin of the gate's sanctum door. */
	public static final class_2338 GATE_DOOR = new class_2338(0, 0, -30);
	/** Axis of the cooling spiral. */
	public static final int SPIRAL_X = -37, SPIRAL_Z = -20;
	/** Spiral walk: inner and outer radius, total turn in radians, total rise. */
	static final double WALK_IN = 6.5, WALK_OUT = 10.6, WALK_TURN = Math.PI * 2.5, WALK_RISE = 18.0;
	/** Spawn posts for prism sentinels. */
	public static final List<class_2338> CONSTRUCT_POSTS = new ArrayList<>();
	/** Spawn posts for mirror mimics; the first one watches a line. */
	public static final List<class_2338> MIMIC_POSTS = new ArrayList<>();
	/** Spawn posts for lens turrets around the dawnlens vault. */
	public static final List<class_2338> TURRET_POSTS = new ArrayList<>();
	/** Relic stand holding the dawnlens. */
	static final class_2338 DAWNLENS_STAND = new class_2338(46, 13, -12);
	/** A pour bridge with its bell, its bridge blocks and its curtain blocks. */
	record Bridge(class_2338 at, class_2338 bell, List<class_2338> bridge, List<class_2338> curtain) {}
	/**
	 * Six entries: three from castingFloor, one from reliquary, one from the offering room in
	 * secrets and one from dawnlensVault. place() links each entry whose anchor lies in the chunk
	 * box, passing the bell and both lists as world positions.
	 */
	static final List<Bridge> BRIDGES = new ArrayList<>();
	/** An assembly drive with its bell, belt and bridge blocks. */
	record Drive(class_2338 at, class_2338 bell, List<class_2338> belt, List<class_2338> bridge) {}
	/**
	 * Holds the single drive added by assemblyLine.
	 */
	static final List<Drive> DRIVES = new ArrayList<>();
	/**
	 * Anchor of the furnace heart and every position its block entity is linked to: four feed
	 * bells, four high mirrors, turn bells, the molten-glass top cells and the well cells. It also
	 * holds core and coreOut, which furnaceHeart sets to the mouth opening at (0, 0, -1) and the
	 * cell two further out at (0, 0, -3).
	 */
	record Heart(class_2338 at, List<class_2338> feeds, List<class_2338> mirrors,
			List<class_2338> turnBells, List<class_2338> top, List<class_2338> wells,
			class_2338 core, class_2338 coreOut) {}
	/**
	 * furnaceHeart adds one entry; place() uses element 0 as the large sun's link target.
	 */
	static final List<Heart> HEARTS = new ArrayList<>();
	/**
	 * Relic stand, the item it is linked with and its seal cells. The seal is empty for every
	 * stand except the reliquary's, whose seal is the 4 x 4 corridor cross-section at z 45.
	 */
	record Stand(class_2338 at, class_1792 item, List<class_2338> seal) {}
	static final List<Stand> STANDS = new ArrayList<>();
	/**
	 * small is true only for the dawnlens vault sun. stand is the stand that sun is tied to, and
	 * it is null for the large sun above the furnace heart.
	 */
	record Sun(class_2338 at, boolean small, class_2338 stand) {}
	static final List<Sun> SUNS = new ArrayList<>();
	/** Vesperine caches filled from the named loot table. */
	record Cache(class_2338 at, String table) {}
	/**
	 * One apprentice cache from secrets and six store caches from stores().
	 */
	static final List<Cache> CACHES = new ArrayList<>();
	/** Kiln reject posts: spawn point and the second point handed to it. */
	static final List<class_2338[]> GARDENERS = new ArrayList<>();
	/** Mirror mimic keepers: spawn point, watched point, guarded stand. */
	static final List<class_2338[]> KEEPERS = new ArrayList<>();
	/**
	 * Sundial plinth plus seven hour bells, seven amber pips one ring inside them, the six-cell
	 * line below the dial centre and the four door blocks of the hidden room, each list in the
	 * order secrets() adds them.
	 */
	record Dial(class_2338 plinth, List<class_2338> hours, List<class_2338> pips,
			List<class_2338> line, List<class_2338> door) {}
	/**
	 * Holds the one dial built in secrets().
	 */
	static final List<Dial> DIALS = new ArrayList<>();
	/** Relic stands that start out already holding a mirrorward. */
	static final List<class_2338> OFFERINGS = new ArrayList<>();
	/** The caught sun above the furnace heart. */
	static final class_2338 SUN_AT = new class_2338(0, 32, 3);
	/** Awake litany wells, local coordinates. */
	static final List<class_2338> WELLS = new ArrayList<>();

	/** How far below grade the bounds and the ground search reach. */
	static final int FOUNDATION_DEPTH = 30;
	/** Back end of the canyon on local z. */
	static final int BACK_Z = 64;
	/** Blend margin outside the built area: beyond this the ground is untouched. */
	static final int BLEND = 20;

	/**
	 * Origin of the blend grid. The mesa spans x -64..64 and z -46..72, and BLEND adds 20 on each
	 * side, which gives x -84..84 and z -66..92. That is where NW = 169 (84 + 84 + 1) and ND = 159
	 * (66 + 92 + 1) come from.
	 */
	private static final int NX0 = -84, NZ0 = -66;
	private static final int NW = 169, ND = 159;
	/** Distance to the nearest built column, per column. */
	private static float[] near;
	/**
	 * Every fill, in the order build() created it. place() runs them in this order, so a later op
	 * wins wherever its rule returns non-null.
	 */
	private static final List<Op> OPS = new ArrayList<>();
	/** Padded room rects the mesa keeps solid around. */
	private static final List<int[]> KEPT = new ArrayList<>();
	/**
	 * Padding on every side of a kept rect. It keeps the room shell, one block out, plus two more
	 * blocks of rock inside the mesa's solid part.
	 */
	private static final int KEEP = 3;
	/**
	 * Inclusive local bounds over all ops. The static block widens them by FOUNDATION_DEPTH below
	 * and out to the blend grid, so bounds() also covers foundations and blended land.
	 */
	private static int minX, minY, minZ, maxX, maxY, maxZ;
	private static final class_2680 AIR = class_2246.field_10124.method_9564();
	/** Badlands strata, bottom to top. */
	private static final class_2248[] BAD_BANDS;

	static {
		// build() must run first because it fills OPS and KEPT, and inMesa, called by nearField()
		// below, reads KEPT. Java runs static initialisers in text order, so this block stays
		// after the list and position fields that build() writes to and reads.
		build();
		// Start at the opposite extremes so the first op sets every bound.
		minZ = Integer.MAX_VALUE;
		minY = Integer.MAX_VALUE;
		minX = Integer.MAX_VALUE;
		maxZ = Integer.MIN_VALUE;
		maxY = Integer.MIN_VALUE;
		maxX = Integer.MIN_VALUE;
		for (Op o : OPS) {
			minX = Math.min(minX, o.x0);
			minY = Math.min(minY, o.y0);
			minZ = Math.min(minZ, o.z0);
			// Op upper bounds are exclusive, so 1 is subtracted to keep the maxima inclusive.
			maxX = Math.max(maxX, o.x1 - 1);
			maxY = Math.max(maxY, o.y1 - 1);
			maxZ = Math.max(maxZ, o.z1 - 1);
		}
		// Foundations reach FOUNDATION_DEPTH below the lowest op.
		minY -= FOUNDATION_DEPTH;
		// blend() may rewrite any column of the grid, so the bounds are widened to cover the whole
		// grid.
		minX = Math.min(minX, NX0);
		maxX = Math.max(maxX, NX0 + NW - 1);
		minZ = Math.min(minZ, NZ0);
		maxZ = Math.max(maxZ, NZ0 + ND - 1);
		nearField();
		// Assigned after build() and nearField() without harm, because build() only stores the
		// lambdas that call rock() and place() runs them later. nearField() goes through inMesa,
		// which never reads the bands.
		BAD_BANDS = new class_2248[]{
				class_2246.field_10415, class_2246.field_10184, class_2246.field_10611,
				class_2246.field_10415, class_2246.field_10143, class_2246.field_10123,
				class_2246.field_10590, class_2246.field_10328, class_2246.field_10184,
				class_2246.field_10415};
	}

	/** Foundry stone, banded on odd rows. */
	private static class_2680 stone(int y) {
		// floorMod keeps negative rows consistent: y = -1 gives 1, so the row under grade is
		// banded like y = 1.
		return (Math.floorMod(y, 2) == 1 ? ModBlocks.FOUNDRY_STONE_BANDED : ModBlocks.FOUNDRY_STONE).method_9564();
	}
	private static class_2680 plain() { return ModBlocks.FOUNDRY_STONE.method_9564(); }
	private static class_2680 seam() { return ModBlocks.FOUNDRY_SEAM.method_9564(); }
	private static class_2680 copper() { return ModBlocks.COPPER_PLATE.method_9564(); }

	/** Floor stone with a copper-plate grid every eight blocks. */
	private static class_2680 floor(int x, int z) {
		// Copper lines fall where x or z is 4 mod 8, such as -4, 4 and 12. floor(0, 0) always
		// yields plain stone, and several callers use it as a fixed plain floor.
		return (Math.floorMod(x, 8) == 4 || Math.floorMod(z, 8) == 4) ? copper() : plain();
	}

	/** Deterministic cell hash, 0..99, for scatter and strata wobble. */
	static int hash(int x, int y, int z) {
		// Mixes the coordinates with large odd multipliers and xor-shifts in 64-bit arithmetic. It
		// keeps only the low 16 bits, which are never negative, so the result is 0..99. The same
		// cell always hashes the same, which keeps scatter identical in every chunk and every run;
		// hash(0, 0, 0) is 0.
		long h = x * 374761393L + y * 668265263L + z * 2147483647L;
		h = (h ^ (h >>> 13)) * 1274126177L;
		h ^= h >>> 16;
		return (int) (Math.abs(h & 0xFFFF) % 100);
	}

	/** Rock within the mesa: banded in badlands, mixed stone elsewhere. */
	static class_2680 rock(Land land, int x, int y, int z) {
		// Bands are three blocks tall, and y / 3 picks the band. A 9 x 9 column patch whose hash
		// is under 30 is shifted up one band, so neighbouring patches disagree at band edges.
		// floorMod wraps over the ten bands; at y = -7, Java's truncating division gives -2, which
		// wraps to index 8 on an unshifted patch.
		if (land == Land.BADLANDS)
			return BAD_BANDS[Math.floorMod(y / 3 + (hash(x / 9, 0, z / 9) < 30 ? 1 : 0), BAD_BANDS.length)].method_9564();
		// Outside the badlands, each 3 x 3 x 3 cell picks one of five blocks by hash: 0..11,
		// 12..19, 20..25, 26..29, and 30..99 for the last, so the last block fills about 70
		// percent of cells.
		int h = hash(x / 3, y / 3, z / 3);
		return (h < 12 ? class_2246.field_10115 : h < 20 ? class_2246.field_10474
				: h < 26 ? class_2246.field_27165 : h < 30 ? class_2246.field_10508
				: class_2246.field_10340).method_9564();
	}

	/**
	 * Surface block for the land. It is used for the mesa's top layer and for the top of each
	 * blended column.
	 */
	static class_2680 top(Land land) {
		return (land == Land.BADLANDS ? class_2246.field_10184
				: land == Land.SNOWY ? class_2246.field_10491 : class_2246.field_10219).method_9564();
	}

	/**
	 * Subsoil for the land. It goes under blended surfaces, on the top two layers of a raised fill
	 * and in the first foundation layer.
	 */
	static class_2680 under(Land land) {
		return (land == Land.BADLANDS ? class_2246.field_10415
				: land == Land.SNOWY ? class_2246.field_10340 : class_2246.field_10566).method_9564();
	}

	/** Smoothed 1D value noise in -1..1. */
	static double wobble(double t, int seed) {
		// Values at integer t, hash(i, seed, 7) mapped from 0..99 to -1..1 by /49.5 - 1, are
		// blended with the smoothstep weight f*f*(3-2f). At t = 2.5 the weight is 0.5, so the
		// result is the mean of the values at 2 and 3. Different seeds give unrelated curves,
		// which lets inset() and dip() vary each face independently.
		int i = (int) Math.floor(t);
		double f = t - i;
		f = f * f * (3 - 2 * f);
		double a = hash(i, seed, 7) / 49.5 - 1;
		double b = hash(i + 1, seed, 7) / 49.5 - 1;
		return a + (b - a) * f;
	}

	/**
	 * How far a mesa face is pulled in at height y: a stepped ease-off that
	 * steepens above band 8, plus wobble along the face and per band.
	 */
	private static int inset(int y, int along, int face) {
		// Worked example at y = 30: band 10, over 2, so steps = 11 + 2 = 13, and adding the fixed
		// 4 gives 17. The three wobble terms add at most ±7, so the face is pulled in 10..24
		// blocks. At y = 0 the steps are 0, and the result is 0..11 after the clamp at 0.
		int band = y / 3;
		int over = Math.max(0, band - 8);
		double steps = band * 1.1 + over * over * 0.5;
		double plan = wobble(along / 13.0, face) * 4.0
				+ wobble(along / 5.0, face + 40) * 1.5;
		// Adding band * 3.7 shifts the noise per band, so each three-block step gets its own ledge
		// wobble.
		double ledge = wobble(along / 9.0 + band * 3.7, face + 80) * 1.5;
		return (int) Math.max(0L, Math.round(steps + 4.0 + plan + ledge));
	}

	/** Depth the mesa top is lowered at a column, fading out near the arch feet. */
	private static int dip(int x, int z) {
		// d ranges from -0.5 to 5.5 and is clamped at 0. The second factor is 0 within 6 blocks of
		// either arch foot (x = ±ARCH_R, z = ARCH_Z) and reaches 1 at 14. At the foot (24, -14)
		// the dip is 0, so the rim there stays at MESA_TOP.
		double d = 2.5 + 1.5 * wobble(x / 11.0, 90) + wobble(z / 11.0, 91) * 1.5;
		double toArch = Math.hypot(Math.abs(x) - ARCH_R, z - ARCH_Z);
		return (int) Math.round(Math.max(0, d) * Math.min(1, Math.max(0, (toArch - 6) / 8)));
	}

	/** Records a room rect, padded by KEEP, that the mesa must stay solid around. */
	private static void keep(int x0, int y0, int z0, int x1, int y1, int z1) {
		// Stored as {x0, y0, z0, x1, y1, z1} with the upper bounds still exclusive; inMesa
		// subtracts 1 wherever it needs the last cell.
		KEPT.add(new int[]{x0 - KEEP, y0 - KEEP, z0 - KEEP, x1 + KEEP, y1 + KEEP, z1 + KEEP});
	}

	/**
	 * The mesa: solid around kept rooms (with a widening skirt below them),
	 * otherwise an eased footprint with rounded corners, a dipped top and an
	 * opening at the canyon mouth.
	 */
	static boolean inMesa(int x, int y, int z) {
		// Nothing below grade or at or above MESA_TOP is mesa. The canyon test comes before the
		// kept rects, so |x| < 15 is always open, even where a padded rect reaches into it.
		if (y < 0 || y >= MESA_TOP) return false;
		int ax = Math.abs(x);
		if (ax < CANYON) return false;
		// Kept rects are tested before the dip and mouth cuts, so rooms stay enclosed even where
		// the top is lowered or the mouth flares. Only layers at or below the padded top count,
		// and every layer below it does, so the column under a room is solid down to grade.
		for (int[] k : KEPT) {
			int top = k[4] - 1;
			if (y > top) continue;
			// dx and dz are the distances outside the rect on x and z; each is 0 within the rect's
			// span.
			int dx = Math.max(Math.max(k[0] - x, x - (k[3] - 1)), 0);
			int dz = Math.max(Math.max(k[2] - z, z - (k[5] - 1)), 0);
			if (dx == 0 && dz == 0) return true;
			// Rects more than 13 away on either axis are skipped, since the spread never exceeds
			// 12.8.
			if (dx > 13 || dz > 13) continue;
			// The skirt widens half a block per layer below the padded top, up to 12, with ±0.8 of
			// wobble. Ten layers down the spread is 5 ± 0.8, so a cell at dx = 3, dz = 4 (distance
			// 5) can fall either side.
			double spread = Math.min(12.0, (top - y) * 0.5)
					+ 0.8 * wobble((x + z) / 6.0, 70);
			if (Math.hypot(dx, dz) <= spread) return true;
		}
		// Lowers the rim by dip(): with a dip of 3 the top solid layer is y = 38.
		if (y >= MESA_TOP - dip(x, z)) return false;
		// Canyon mouth: flares outward in front of the gate, wider with height.
		if (z < -30 && ax < CANYON + (-30 - z) * 0.55 * (0.4 + y / (double) MESA_TOP)) return false;

		// Each side's outer face uses its own seed, 10 or 11, indexed by z. The front face uses 20
		// and the back face 30, both indexed by x.
		int side = x < 0 ? 0 : 1;
		int ox = MESA_X - inset(y, z, 10 + side);
		int z0 = MESA_Z0 + inset(y, x, 20);
		int z1 = MESA_Z1 - inset(y, x, 30);
		// The cell is outside the stepped side face or either stepped end face.
		if (ax > ox || z < z0 || z > z1) return false;
		// Rounded outside corners.
		double r = 14 + y / 3.0;
		// The corner radius grows with height, from 14 at grade to about 27.7 at y = 41. The test
		// applies only past both the corner centre's x and its z, so straight faces are untouched.
		// At y = 0 with ox = 60: r = 14 and cx = 46, and a cell at ax = 59 one block inside z0 is
		// 18.4 from the centre and is dropped.
		double cx = ox - r, cz0 = z0 + r, cz1 = z1 - r;
		if (ax > cx && z < cz0 && Math.hypot(ax - cx, z - cz0) > r) return false;
		if (ax > cx && z > cz1 && Math.hypot(ax - cx, z - cz1) > r) return false;
		return true;
	}

	/** Inside the mesa footprint at any height. */
	static boolean footprint(int x, int z) {
		// A loose test: it ignores insets, corners, dips, skirts and the canyon. It is therefore
		// true for more columns than inMesa(x, 0, z).
		return Math.abs(x) <= MESA_X && z >= MESA_Z0 && z <= MESA_Z1;
	}

	/** Inside the canyon between the two halves of the mesa. */
	static boolean canyon(int x, int z) {
		// BACK_Z is exclusive, so z 62..63, where the back wall stands, still count as canyon.
		return Math.abs(x) < CANYON && z >= MESA_Z0 && z < BACK_Z;
	}

	/** Columns the structure occupies: the canyon plus the mesa at grade. */
	static boolean built(int x, int z) { return canyon(x, z) || inMesa(x, 0, z); }

	/** Two-pass chamfer distance transform from built columns over the blend grid. */
	private static void nearField() {
		// Seed pass: built columns get 0 and all others Float.MAX_VALUE. Adding 1 or 1.4142 to
		// Float.MAX_VALUE rounds back to Float.MAX_VALUE, so unreached cells stay at the maximum
		// instead of becoming infinity.
		near = new float[NW * ND];
		for (int i = 0; i < NW; i++)
			for (int j = 0; j < ND; j++)
				near[i * ND + j] = built(NX0 + i, NZ0 + j) ? 0 : Float.MAX_VALUE;
		final float r2 = 1.4142F;
		// The forward pass walks i and j upward, reading the left, lower and two diagonal
		// neighbours, which that pass has already visited; the backward pass mirrors it. Step
		// costs of 1 and √2 approximate Euclidean distance: two diagonal steps give 2.83, and
		// three straight steps plus one diagonal give 4.41.
		for (int pass = 0; pass < 2; pass++) {
			int step = pass == 0 ? 1 : -1;
			for (int i = pass == 0 ? 0 : NW - 1; i >= 0 && i < NW; i += step)
			for (int j = pass == 0 ? 0 : ND - 1; j >= 0 && j < ND; j += step) {
				float v = near[i * ND + j];
				if (i - step >= 0 && i - step < NW) v = Math.min(v, near[(i - step) * ND + j] + 1);
				if (j - step >= 0 && j - step < ND) v = Math.min(v, near[i * ND + (j - step)] + 1);
				if (i - step >= 0 && i - step < NW && j - step >= 0 && j - step < ND)
					v = Math.min(v, near[(i - step) * ND + (j - step)] + r2);
				if (i - step >= 0 && i - step < NW && j + step >= 0 && j + step < ND)
					v = Math.min(v, near[(i - step) * ND + (j + step)] + r2);
				near[i * ND + j] = v;
			}
		}
	}

	/** Distance to the nearest built column, or Float.MAX_VALUE outside the grid. */
	static float near(int x, int z) {
		// Grid row i = x - NX0 and column j = z - NZ0. Outside the grid the result is
		// Float.MAX_VALUE, which blend() treats as beyond BLEND.
		int i = x - NX0, j = z - NZ0;
		return i < 0 || i >= NW || j < 0 || j >= ND ? Float.MAX_VALUE : near[i * ND + j];
	}

	private static void box(int x0, int y0, int z0, int x1, int y1, int z1, class_2680 s) {
		// The state is captured once, and every cell of the box gets it whatever the land.
		OPS.add(new Op(x0, y0, z0, x1, y1, z1, (x, y, z, l) -> s));
	}

	private static void fn(int x0, int y0, int z0, int x1, int y1, int z1, Fill f) {
		OPS.add(new Op(x0, y0, z0, x1, y1, z1, f));
	}

	/**
	 * A room: air inside the rect, walls one block out, floor one block below
	 * and ceiling at the top. Rooms outside the canyon are kept in the mesa.
	 */
	private static void room(int x0, int y0, int z0, int x1, int y1, int z1) {
		// A room is kept only when neither its first nor its last x column lies in the canyon. The
		// entry hall (x -14..14) is therefore not kept, while room(20, ..., 34, ...) covering x
		// 20..33 is.
		if (!(Math.abs(x0) < CANYON || Math.abs(x1 - 1) < CANYON))
			keep(x0, y0, z0, x1, y1, z1);
		// The shell reaches one block past the interior on x and z, from y0 - 1 up to y1. Outside
		// the interior, the floor layer takes the copper grid, the top layer plain stone, layer y0
		// + 3 a seam and every other wall layer banded stone. Every shell cell is written, so a
		// room overwrites anything earlier in its box.
		fn(x0 - 1, y0 - 1, z0 - 1, x1 + 1, y1 + 1, z1 + 1, (x, y, z, l) -> {
			if (x >= x0 && x < x1 && y >= y0 && y < y1 && z >= z0 && z < z1) return AIR;
			if (y == y0 - 1) return floor(x, z);
			if (y == y1) return plain();
			return y == y0 + 3 ? seam() : stone(y);
		});
	}

	private static void roundRoom(int cx, int cz, double r, int y0, int y1) {
		// R = ceil(r) + 1 so the wall band out to r + 1.2 fits the box; r = 11 gives R = 12 and a
		// box 25 wide. The kept rect is the whole square.
		int R = (int) Math.ceil(r) + 1;
		keep(cx - R, y0, cz - R, cx + R + 1, y1, cz + R + 1);
		fn(cx - R, y0 - 1, cz - R, cx + R + 1, y1 + 1, cz + R + 1, (x, y, z, l) -> {
			double d = Math.hypot(x - cx, z - cz);
			// Square-box corners beyond the wall band return null and keep what was there.
			if (d > r + 1.2) return null;
			if (d <= r && y >= y0 && y < y1) return AIR;
			if (y == y0 - 1) return floor(x, z);
			if (y == y1) return plain();
			return y == y0 + 3 ? seam() : stone(y);
		});
	}

	private static void corridor(int x0, int y0, int z0, int x1, int y1, int z1) {
		// Uses the same fill and the same keep rule as room().
		room(x0, y0, z0, x1, y1, z1);
	}

	private static void build() {
		// The mesa itself; the canyon through it is cleared to air.
		fn(NX0, 0, -48, 85, SKY, 93, (x, y, z, l) -> {
			if (inMesa(x, y, z)) {
				boolean top = !inMesa(x, y + 1, z);
				return top ? top(l) : rock(l, x, y, z);
			}
			return canyon(x, z) ? AIR : null;
		});
		// Canyon floor one layer below grade over x -14..14 and z MESA_Z0..63, with the copper
		// grid.
		fn(-14, -1, MESA_Z0, 15, 0, BACK_Z, (x, y, z, l) -> floor(x, z));

		// Works arch: a banded ring over the canyon with open slots every 15 degrees.
		fn(-28, 44, -17, 29, 72, -10, (x, y, z, l) -> {
			// dx and dy run from block centres to the arch centre at height ARCH_Y, and only
			// distances of 21.5..26.5 belong to the ring. A cell whose angle floors to a multiple
			// of 15 degrees is a slot about one degree wide: seam in the arch plane z = -14 and
			// air on the other layers. Beyond radius 25.6, the two outer layers z = -17 and z =
			// -11 are copper.
			double dx = x + 0.5, dy = y + 0.5 - ARCH_Y;
			double r = Math.hypot(dx, dy);
			if (r < ARCH_R - 2.5 || r > ARCH_R + 2.5) return null;
			double a = Math.toDegrees(Math.atan2(dy, dx));
			if (Math.floorMod((int) Math.floor(a), 15) == 0) return z == ARCH_Z ? seam() : AIR;
			if (r > 25.6 && (z == -17 || z == -11)) return copper();
			return stone(y);
		});
		// Lens ring: copper and seam rims in the arch plane, stone backing.
		fn(-19, LENS_Y - 19, ARCH_Z - 1, 20, LENS_Y + 20, ARCH_Z + 2, (x, y, z, l) -> {
			// Copper at radius 15..16 and seam at 16..16.8, both only in the arch plane. Stone at
			// 16.8..18.6 fills all three layers z -15..-13.
			double r = Math.hypot(x + 0.5, y + 0.5 - LENS_Y);
			if (r >= LENS_R && r < LENS_R + 1) return z == ARCH_Z ? copper() : null;
			if (r >= LENS_R + 1 && r < 16.8) return z == ARCH_Z ? seam() : null;
			if (r >= 16.8 && r < 18.6) return stone(y);
			return null;
		});

		// Gate wall across the canyon, with a passage in the middle.
		fn(-15, 0, -30, 15, 14, -26, (x, y, z, l) -> {
			// The passage at |x| ≤ 1, y 0..2 stays open, and gatePuzzle later places the sanctum
			// door from GATE_DOOR (0, 0, -30) in this wall's front layer.
			if (Math.abs(x) <= 1 && y <= 2) return AIR;
			if (y == 13) return copper();
			if (y == 4 && Math.abs(x) <= 3 && z == -30) return ModBlocks.SUN_TRIM.method_9564();
			if (y == 6 && x == 0 && z == -30) return ModBlocks.ENGRAVED_SUN.method_9564();
			return stone(y);
		});
		// Gate towers, crowned with amber crystal.
		for (int s = -1; s <= 1; s += 2) {
			// The towers mirror each other at x -13..-8 and 8..13, z -34..-27, y 0..22. At grade
			// the edge cells are air and the inner cells seam. Above that come stone to y 19,
			// copper at y 20, and crystal in the interior from y 21 with the edge cells left
			// untouched.
			int tx0 = s < 0 ? -13 : 8, tx1 = s < 0 ? -7 : 14;
			fn(tx0, 0, -34, tx1, 23, -26, (x, y, z, l) -> {
				boolean edge = x == tx0 || x == tx1 - 1 || z == -34 || z == -27;
				if (y == 0) return edge ? AIR : seam();
				if (y < 20) return stone(y);
				if (y == 20) return copper();
				return edge ? null : ModBlocks.AMBER_CRYSTAL.method_9564();
			});
		}

		// Entry hall.
		room(-14, 0, -26, 15, 12, -14);

		// Furnace hall, with a round opening in its ceiling.
		room(-14, 0, -11, 15, 16, 17);
		// Clears a disc of radius 3 around (0, 3) in the ceiling layer y 16. The disc shares its
		// column with SUN_AT and with the two downward fonts placed in furnaceHeart.
		fn(-3, 16, 0, 4, 17, 7, (x, y, z, l) -> Math.hypot(x, z - 3) <= 3 ? AIR : null);

		// Back wall of the canyon.
		fn(-14, 0, 62, 15, 20, 64, (x, y, z, l) -> y == 19 ? copper() : stone(y));

		// Lens terrace: floor disc, copper rail and a seam underside.
		fn(-14, TERRACE_Y - 2, -4, 15, TERRACE_Y + 1, 25, (x, y, z, l) -> {
			// The rail sits on the ring 12..13 from the centre at TERRACE_Y, the floor disc one
			// layer below and a seam underside of radius 11 two layers below. The rail is left
			// open where x ≤ -11 and z is 13..16, toward the columns x -14..-13, z 14..15 that
			// furnaceHeart opens in the hall ceiling and caps at y 54..55.
			double d = Math.hypot(x + 0.5, z + 0.5 - TERRACE_Z);
			if (y == TERRACE_Y) return d <= TERRACE_R && d > TERRACE_R - 1 && (x > -11 || z < 13 || z > 16) ? copper() : null;
			if (y == TERRACE_Y - 1) return d <= TERRACE_R ? floor(x, z) : null;
			return d <= TERRACE_R - 2 ? seam() : null;
		});

		// West wing.
		corridor(-26, 0, -21, -15, 4, -18);
		// Cooling spiral room, radius 11, with its ceiling at y 22. Its wall band reaches 12.2
		// from the axis, which takes in x = -49, where secrets() sets the hidden segment.
		roundRoom(SPIRAL_X, SPIRAL_Z, 11, 0, 22);
		corridor(-39, 19, -9, -35, 23, -4);
		// Casting floor hall. castingFloor() lays its channels in the layers under this floor (y
		// 15..18) and its fittings from y 19.
		room(-50, 19, -4, -18, 32, 20);
		corridor(-36, 19, 20, -32, 23, 24);
		// Assembly hall; assemblyLine() digs a sunken level below its floor.
		room(-56, 19, 24, -20, 33, 42);
		corridor(-40, 19, 42, -36, 23, 46);
		// Reliquary round room, ceiling at y 31; reliquary() adds the dome above it.
		roundRoom(-38, 56, 10, 19, 31);
		corridor(-28, 19, 54, -15, 23, 58);

		// East wing.
		corridor(15, 0, -21, 21, 4, -18);
		// Grinding hall, interior x 20..33 and z -22..21.
		room(20, 0, -22, 34, 11, 22);
		corridor(26, 0, 22, 30, 4, 26);
		// Mirror gallery, interior x 22..53 and z 26..43.
		room(22, 0, 26, 54, 12, 44);
		corridor(46, 0, 22, 50, 4, 26);
		// Prism loft, 18 layers tall, with a second floor added at y 11.
		room(38, 0, 2, 58, 18, 22);
		corridor(44, 12, -2, 48, 16, 2);
		// Dawnlens vault, ceiling at y 24; its floor is at y 11.
		roundRoom(46, -12, 10, 12, 24);
		corridor(20, 12, -14, 36, 16, -10);
		// Long corridor at y 12 along x 16..19 from z -14 to 49. The door cut at x 14..15, z
		// 48..51 joins it to the +x ledge.
		corridor(16, 12, -14, 20, 16, 50);

		// Order matters where boxes overlap. For example, secrets() runs after mirrorGallery(), so
		// its glass pane at x 49..51, z 43 replaces the core of the window bay built around x 50.
		// yard() also runs after ledge(), which is why the streaks avoid the ledge wells.
		coolingSpiral();
		castingFloor();
		assemblyLine();
		doors();
		reliquary();
		grindingHalls();
		mirrorGallery();
		prismLoft();
		dawnlensVault();
		furnaceHeart();
		mechanisms();
		secrets();
		stores();
		ledge(-1, 19, 54, 57);
		ledge(+1, 12, 48, 51);
		gatePuzzle();
		entryHall();
		yard();
	}

	/**
	 * Cooling spiral: a ramp climbing WALK_RISE blocks over WALK_TURN radians
	 * between WALK_IN and WALK_OUT, around a molten glass pool.
	 */
	private static void coolingSpiral() {
		int cx = SPIRAL_X, cz = SPIRAL_Z;
		// The box covers radius 11 around the axis from y -1 to 21, with distances taken from
		// block centres. Below the walk, a molten-glass pool of radius 5 lies one layer under
		// grade, ringed with copper at grade.
		fn(cx - 11, -1, cz - 11, cx + 12, 22, cz + 12, (x, y, z, l) -> {
			double dx = x + 0.5 - (cx + 0.5), dz = z + 0.5 - (cz + 0.5);
			double d = Math.hypot(dx, dz);
			if (y == -1 && d < 5) return ModBlocks.MOLTEN_GLASS.method_9564();
			if (y == 0 && d >= 5 && d < 6) return copper();
			if (d < WALK_IN || d > WALK_OUT) return null;
			// phi is brought into 0..2π. WALK_TURN is 1.25 full turns, so angles under π/2 are
			// crossed twice.
			double phi = Math.atan2(dz, dx);
			if (phi < 0) phi += Math.PI * 2;
			// One pass per winding that reaches this angle.
			for (int k = 0; k < 3; k++) {
				double th = phi + Math.PI * 2 * k;
				if (th > WALK_TURN) break;
				int floor = (int) Math.floor(th / WALK_TURN * WALK_RISE);
				// The inner band (d < 7.4) is a copper tread with amber glass above it, and the
				// outer band is stone.
				if (y == floor) return d < 7.4 ? copper() : stone(y);
				if (y == floor + 1 && d < 7.4) return ModBlocks.AMBER_GLASS.method_9564();
				// There are twelve 30-degree sectors. Sector % 3 == 1 gets outer glass panels two
				// high under copper, and sector % 3 == 2 gets crystals at floor + 3 on alternate
				// 15-degree halves.
				int sector = (int) Math.floor(phi / (Math.PI / 6));
				if (d > 9.7 && y >= floor + 1 && y <= floor + 3 && sector % 3 == 1)
					return y == floor + 3 ? copper() : ModBlocks.AMBER_GLASS.method_9564();
				if (d > 9.7 && y == floor + 3 && sector % 3 == 2
						&& Math.floorMod((int) Math.floor(phi / (Math.PI / 12)), 2) == 0)
					return ModBlocks.AMBER_CRYSTAL.method_9564();
			}
			return null;
		});
		// Each post is one block above the tread, 8.5 from the axis. For th = π: y = floor(7.2) +
		// 1 = 8, x = -37 + round(-8.5) = -45 (Math.round rounds halves up) and z = -20, giving
		// (-45, 8, -20).
		for (double th : new double[] {Math.PI, 3 * Math.PI}) {
			int y = (int) Math.floor(th / WALK_TURN * WALK_RISE) + 1;
			CONSTRUCT_POSTS.add(new class_2338(
					cx + (int) Math.round(Math.cos(th) * (WALK_IN + 2)), y,
					cz + (int) Math.round(Math.sin(th) * (WALK_IN + 2))));
		}
	}

	/**
	 * Casting floor: three molten glass channels, each with a pour bridge, a
	 * bell that works it and a falling curtain of glass.
	 */
	private static void castingFloor() {
		// Channels start at z 1, 8 and 15, each three wide. Each has a copper base at y 15 and
		// molten glass at y 16..18 across x -50..-19, plus a one-block glass sheet on the
		// channel's middle z from y 19 to 30. A copper-shelled basin at x -49..-46, y 28..30 holds
		// a glass core.
		int[] channels = {1, 8, 15};
		int gx = -30;
		int[] bellX = {-24, -36, -24};
		for (int k = 0; k < 3; k++) {
			int z0 = channels[k];
			fn(-50, 15, z0, -18, 19, z0 + 3,
					(x, y, z, l) -> y == 15 ? copper() : y <= 18 ? ModBlocks.MOLTEN_GLASS.method_9564() : null);
			fn(-50, 19, z0 + 1, -18, 31, z0 + 2, (x, y, z, l) -> ModBlocks.MOLTEN_GLASS.method_9564());
			fn(-49, 28, z0 - 1, -45, 31, z0 + 4,
					(x, y, z, l) -> y != 28 && x != -49 && x != -46 && z != z0 - 1 && z != z0 + 3
							? ModBlocks.MOLTEN_GLASS.method_9564() : copper());
			// The bridge anchor is at x -30, y 18, one z before the channel, and the bell stands
			// on a pillar at y 19 one further back. For z0 = 1 the bridge is at (-30, 18, 0) and
			// the bell at (-24, 19, -1).
			class_2338 at = new class_2338(gx, 18, z0 - 1);
			class_2338 bell = new class_2338(bellX[k], 19, z0 - 2);
			box(at.method_10263(), at.method_10264(), at.method_10260(), at.method_10263() + 1,
					at.method_10264() + 1, at.method_10260() + 1, ModBlocks.POUR_BRIDGE.method_9564());
			box(bell.method_10263(), 18, bell.method_10260(), bell.method_10263() + 1, 19, bell.method_10260() + 1,
					ModBlocks.FOUNDRY_PILLAR.method_9564());
			box(bell.method_10263(), bell.method_10264(), bell.method_10260(), bell.method_10263() + 1,
					bell.method_10264() + 1, bell.method_10260() + 1, ModBlocks.BELLSTONES[0].method_9564());
			List<class_2338> brPos = new ArrayList<>();
			List<class_2338> brCur = new ArrayList<>();
			// Bridge cells are the 3 x 3 channel top at y 18 over x -31..-29, and curtain cells
			// are the 3 x 12 strip of the sheet above them on the channel's middle z. Each Bridge
			// therefore holds 9 and 36 positions.
			for (int x = gx - 1; x <= gx + 1; x++) {
				for (int z = z0; z < z0 + 3; z++) brPos.add(new class_2338(x, 18, z));
				for (int y = 19; y < 31; y++) brCur.add(new class_2338(x, y, z0 + 1));
			}
			BRIDGES.add(new Bridge(at, bell, brPos, brCur));
		}
		// Font at x -30, the bridges' x, on the hall's first interior row z -4.
		box(gx, 19, -4, gx + 1, 20, -3, ModBlocks.LIGHT_FONTS[0].method_9564()
				.method_11657(LightFontBlock.FACING, class_2350.field_11035));
		box(-34, 19, -3, -33, 20, -2, ModBlocks.VOTIVE_MIRRORS[0].method_9564());
		for (int[] m : new int[][]{{-48, -3}, {-44, -3}, {-48, 5}, {-20, 5},
				{-48, 12}, {-20, 12}})
			fn(m[0], 19, m[1], m[0] + 2, 20, m[1] + 2, (hx, hy, hz, hl) -> ModBlocks.COPPER_PLATE.method_9564());
		for (int[] p : new int[][]{{-50, -4}, {-19, -4}, {-50, 7}, {-19, 7},
				{-50, 14}, {-19, 14}, {-50, 19}, {-19, 19}}) {
			box(p[0], 19, p[1], p[0] + 1, 26, p[1] + 1, ModBlocks.FOUNDRY_PILLAR.method_9564());
			box(p[0], 26, p[1], p[0] + 1, 27, p[1] + 1, ModBlocks.AMBER_CRYSTAL.method_9564());
		}
		for (int x = -44; x <= -40; x += 2) {
			box(x, 19, 18, x + 1, 22, 19, ModBlocks.COPPER_PLATE.method_9564());
			box(x + 1, 19, 18, x + 2, 21, 19, ModBlocks.AMBER_GLASS.method_9564());
		}
	}

	/**
	 * Assembly line: a sunken hall under a belt running east, its drive and
	 * bell, a glass tank and a light path of font and mirrors above.
	 */
	private static void assemblyLine() {
		// The belt is centred on z 30 and runs from x -56 to -22 inclusive.
		final int bz = 30, belt0 = -56, belt1 = -22;
		// The hall above is kept from y 19; this rect keeps the mesa solid around the dug level
		// from y 13.
		keep(-56, 13, 24, -20, 19, 38);
		// Inside x -56..-21, z 24..37, layers 14..17 are dug out except the landing (x -42..-26, z
		// ≤ 28), which stays solid. Layer 13 is the sunken floor with about 22 percent amber glass
		// (hash < 22), except under the landing. Layer 18 returns null so the hall floor from
		// room() stays; all other cells are wall stone with a seam at y 16.
		fn(-57, 13, 23, -19, 19, 39, (x, y, z, l) -> {
			boolean landing = x >= -42 && x <= -26 && z <= 28;
			boolean dug = x >= -56 && x <= -21 && z >= 24 && z <= 37 && y >= 14 && !landing;
			if (dug) return AIR;
			if (y == 13 && !landing && x >= -56 && x <= -21 && z >= 24 && z <= 37)
				return hash(x, y, z) < 22 ? ModBlocks.AMBER_GLASS.method_9564() : plain();
			if (y == 18) return null;
			return y == 16 ? seam() : stone(y);
		});
		List<class_2338> belt = new ArrayList<>();
		class_2680 running = ModBlocks.ASSEMBLY_BELT.method_9564()
				.method_11657(AssemblyBeltBlock.FACING, class_2350.field_11034);
		// 105 belt positions (35 x 3), the same cells the running belt box fills at y 18.
		for (int x = belt0; x <= belt1; x++)
			for (int z = bz - 1; z <= bz + 1; z++)
				belt.add(new class_2338(x, 18, z));
		box(belt0, 18, bz - 1, belt1 + 1, 19, bz + 2, running);
		box(belt0, 17, bz - 1, belt1 + 1, 18, bz + 2, seam());
		for (int x = -52; x <= -24; x += 7)
			box(x, 14, bz, x + 1, 17, bz + 1, ModBlocks.FOUNDRY_PILLAR.method_9564());
		// The drive sits under the belt's first cell at x -56 and replaces the seam row there. The
		// bell at (-25, 24, 30) is above the belt near its high-x end.
		class_2338 drive = new class_2338(belt0, 17, bz);
		class_2338 bell = new class_2338(-25, 24, bz);
		box(drive.method_10263(), drive.method_10264(), drive.method_10260(), drive.method_10263() + 1,
				drive.method_10264() + 1, drive.method_10260() + 1, ModBlocks.ASSEMBLY_DRIVE.method_9564());
		List<class_2338> bridge = new ArrayList<>();
		// Bridge cells form a 3 x 6 patch at x -55..-53, y 18, z 32..37, beside the first belt
		// columns on the high-z side.
		for (int x = -55; x <= -53; x++)
			for (int z = bz + 2; z <= 37; z++)
				bridge.add(new class_2338(x, 18, z));
		DRIVES.add(new Drive(drive, bell, belt, bridge));
		box(-43, 14, 26, -42, 19, 27, class_2246.field_9983.method_9564()
				.method_11657(class_2399.field_11253, class_2350.field_11039));
		// A copper-shelled tank at x -57..-55, y 27..30, z 28..32 holds glass at x -56, z 29..31.
		// The glass column at (-56, 19..26, 30) runs from it down to the belt's start.
		fn(-57, 27, bz - 2, -54, 31, bz + 3,
				(x, y, z, l) -> y != 27 && x != -57 && x != -55 && z != bz - 2 && z != bz + 2
						? ModBlocks.MOLTEN_GLASS.method_9564() : copper());
		box(-56, 19, bz, -55, 27, bz + 1, ModBlocks.MOLTEN_GLASS.method_9564());
		// Two stone posts and a stone lintel frame a crystal bar at x -46..-44, y 22, z 29..31
		// over the belt.
		for (int z : new int[]{bz - 2, bz + 2})
			box(-46, 18, z, -43, 23, z + 1, stone(20));
		box(-46, 23, bz - 2, -43, 25, bz + 3, stone(23));
		box(-46, 22, bz - 1, -43, 23, bz + 2, ModBlocks.AMBER_CRYSTAL.method_9564());
		box(-47, 22, bz - 1, -46, 23, bz + 2, stone(22));
		box(-43, 22, bz - 1, -42, 23, bz + 2, stone(22));
		box(belt0, 32, bz, belt1 + 1, 33, bz + 1, copper());
		for (int x : new int[]{-37, -31}) {
			box(x, 24, bz, x + 1, 32, bz + 1, copper());
			box(x - 1, 23, bz - 1, x + 2, 24, bz + 2, plain());
			box(x, 22, bz, x + 1, 23, bz + 1, seam());
		}
		box(bell.method_10263(), bell.method_10264() + 1, bz, bell.method_10263() + 1, 32, bz + 1, copper());
		box(bell.method_10263(), bell.method_10264(), bell.method_10260(), bell.method_10263() + 1,
				bell.method_10264() + 1, bell.method_10260() + 1, ModBlocks.BELLSTONES[0].method_9564());
		// Plain walkway at y 23 over x -46..-21, z 24..26, with a glass rail at z 27 that leaves x
		// -34..-28 and x -25 open. The five step boxes rise one layer each from (-33, 19) to (-29,
		// 19..23), reaching walkway height inside the first gap.
		box(-46, 23, 24, -20, 24, 27, plain());
		fn(-46, 24, 27, -20, 25, 28,
				(x, y, z, l) -> x >= -34 && x <= -28 || x == -25 ? null : ModBlocks.AMBER_GLASS.method_9564());
		for (int k = 0; k < 5; k++)
			box(-33 + k, 19, 27, -32 + k, 20 + k, 29, plain());
		box(-46, 24, 24, -45, 25, 25, ModBlocks.LIGHT_FONTS[0].method_9564()
				.method_11657(LightFontBlock.FACING, class_2350.field_11034));
		box(-38, 24, 24, -37, 25, 25, copper());
		box(-38, 25, 24, -37, 26, 25, ModBlocks.AMBER_GLASS.method_9564());
		// The font at (-46, 24, 24) and these mirrors at (-42, 24, 24), (-42, 24, 26) and (-25,
		// 24, 26) are all at y 24. The first two mirrors share x -42 and the last two share z 26.
		// The rows are cast back from boxed Integers and a MirrorFacing.
		Object[][] mirrors = {{-42, 24, MirrorFacing.FLAT_NORTH}, {-42, 26, MirrorFacing.FLAT_WEST},
				{-25, 26, MirrorFacing.FLAT_NORTH}};
		for (Object[] m : mirrors)
			box((Integer) m[0], 24, (Integer) m[1], (Integer) m[0] + 1, 25, (Integer) m[1] + 1,
					ModBlocks.MIRRORS[0].method_9564().method_11657(MirrorBlock.MIRROR, (MirrorFacing) m[2]));
		// Window bays every four x along z 41. x -40 and -36 are skipped, which leaves the doorway
		// at x -40..-37 into the reliquary corridor clear.
		for (int x = -52; x <= -24; x += 4) {
			if (x < -41 || x > -36) {
				box(x, 19, 41, x + 1, 22, 42, copper());
				box(x + 1, 19, 41, x + 2, 21, 42, ModBlocks.AMBER_GLASS.method_9564());
			}
		}
		for (int x = -53; x <= -23; x += 6)
			box(x, 27, 42, x + 1, 28, 43, ModBlocks.AMBER_CRYSTAL.method_9564());
		for (int x = -53; x <= -23; x += 6)
			box(x, 27, 23, x + 1, 28, 24, ModBlocks.AMBER_CRYSTAL.method_9564());
		CONSTRUCT_POSTS.add(new class_2338(-30, 19, 39));
		CONSTRUCT_POSTS.add(new class_2338(-47, 19, 39));
		CONSTRUCT_POSTS.add(new class_2338(-28, 19, 25));
	}

	/**
	 * Reliquary: a domed round room whose relic stand holds the mirrorward,
	 * a bell ring above it and a glass curtain at the corridor.
	 */
	private static void reliquary() {
		int cx = -38, cz = 56;
		// The centre matches roundRoom(-38, 56, 10, 19, 31), and the dome is kept so the mesa
		// stays solid around it.
		keep(cx - 9, 31, cz - 9, cx + 10, 35, cz + 10);
		// Stepped dome: air radius 7 at y 31, cutting through the room's ceiling, then 5 at y 32,
		// 3 at y 33 and none at y 34. The shell reaches out to 8.2, with sun trim on the lowest
		// layer and plain stone above.
		fn(cx - 9, 31, cz - 9, cx + 10, 35, cz + 10, (x, y, z, l) -> {
			double d = Math.hypot(x - cx, z - cz);
			double r = y == 31 ? 7 : y == 32 ? 5 : y == 33 ? 3 : -1;
			if (d < r) return AIR;
			if (d < 8.2) return y == 31 ? ModBlocks.SUN_TRIM.method_9564() : plain();
			return null;
		});
		// The font sits at the top of the air shaft, y 33, directly above the stand at (cx, 19,
		// cz).
		box(cx, 33, cz, cx + 1, 34, cz + 1, ModBlocks.LIGHT_FONTS[0].method_9564()
				.method_11657(LightFontBlock.FACING, class_2350.field_11033));
		box(cx, 19, cz, cx + 1, 20, cz + 1, ModBlocks.RELIC_STAND.method_9564());
		// Seal cells are the whole 4 x 4 cross-section of the corridor from the assembly hall (x
		// -40..-37, y 19..22) at its last row, z 45.
		List<class_2338> sealIn = new ArrayList<>();
		for (int x = -40; x <= -37; x++)
			for (int y = 19; y <= 22; y++)
				sealIn.add(new class_2338(x, y, 45));
		STANDS.add(new Stand(new class_2338(cx, 19, cz), ModItems.MIRRORWARD, sealIn));
		for (int[] c : new int[][]{{-1, 0}, {1, 0}, {0, -1}, {0, 1}})
			box(cx + c[0], 19, cz + c[1], cx + c[0] + 1, 20, cz + c[1] + 1, ModBlocks.SUN_TRIM.method_9564());
		// The bell stands on a seam ring of radius 4 at y 28, four cells from the stand toward +z.
		// The same bell serves this room's pour bridge.
		class_2338 bell = new class_2338(cx, 28, cz + 4);
		fn(cx - 5, 28, cz - 5, cx + 6, 29, cz + 6,
				(x, y, z, l) -> Math.abs(Math.hypot(x - cx, z - cz) - 4) < 0.5 ? seam() : null);
		box(bell.method_10263(), bell.method_10264(), bell.method_10260(), bell.method_10263() + 1,
				bell.method_10264() + 1, bell.method_10260() + 1, ModBlocks.BELLSTONES[0].method_9564());
		// Molten glass at y 16..18 over copper at y 15, limited to z 59..61 and to 9.6 from the
		// centre. Two pillars rise from it at x -38 and -47 on z 60, and the second carries a font
		// at y 21.
		fn(cx - 10, 15, cz + 3, cx + 11, 19, cz + 6, (x, y, z, l) -> {
			if (Math.hypot(x - cx, z - cz) > 9.6) return null;
			return y == 15 ? copper() : ModBlocks.MOLTEN_GLASS.method_9564();
		});
		box(cx, 15, cz + 4, cx + 1, 20, cz + 5, ModBlocks.FOUNDRY_PILLAR.method_9564());
		box(cx - 9, 15, cz + 4, cx - 8, 21, cz + 5, ModBlocks.FOUNDRY_PILLAR.method_9564());
		box(cx - 9, 21, cz + 4, cx - 8, 22, cz + 5, ModBlocks.LIGHT_FONTS[0].method_9564()
				.method_11657(LightFontBlock.FACING, class_2350.field_11034));
		// Ring of pillars, left open at the two entrances.
		for (int k = 0; k < 16; k++) {
			double a = Math.PI * 2 * (k + 0.5) / 16.0;
			int x = cx + (int) Math.round(Math.cos(a) * 9.4);
			int z = cz + (int) Math.round(Math.sin(a) * 9.4);
			// Sixteen pillars at radius 9.4, with the first at 11.25 degrees. A pillar is skipped
			// where |dz| ≤ 3 and |dx| ≥ 8 on either x side, or where |dx| ≤ 3 on the low-z side.
			// For example, k = 0 lands at (cx + 9, cz + 2) and is skipped.
			if ((Math.abs(z - cz) > 3 || Math.abs(x - cx) < 8) && (Math.abs(x - cx) > 3 || z >= cz)) {
				box(x, 19, z, x + 1, 30, z + 1, ModBlocks.FOUNDRY_PILLAR.method_9564());
				if (k % 3 == 0) box(x, 25, z, x + 1, 26, z + 1, ModBlocks.AMBER_CRYSTAL.method_9564());
			}
		}
		// The curtain fills the corridor to the canyon (interior x -28..-16, y 19..22) across z
		// 54..57 at x -27, one column in from its room end. The pour block sits in the corridor
		// ceiling above, and the bridge reuses the ring bell.
		List<class_2338> curtain = new ArrayList<>();
		for (int z = 54; z <= 57; z++)
			for (int y = 19; y <= 22; y++)
				curtain.add(new class_2338(-27, y, z));
		box(-27, 19, 54, -26, 23, 58, ModBlocks.MOLTEN_GLASS.method_9564());
		class_2338 pour = new class_2338(-27, 23, 55);
		box(pour.method_10263(), pour.method_10264(), pour.method_10260(), pour.method_10263() + 1,
				pour.method_10264() + 1, pour.method_10260() + 1, ModBlocks.POUR_BRIDGE.method_9564());
		BRIDGES.add(new Bridge(pour, bell, List.of(), curtain));
		CONSTRUCT_POSTS.add(new class_2338(cx + 5, 19, cz - 4));
		CONSTRUCT_POSTS.add(new class_2338(cx - 5, 19, cz - 4));
	}

	/**
	 * Hidden rooms: a sealed alcove behind a hidden segment, a glass garden
	 * under the assembly line, a keeper's offering room behind a glass pane,
	 * and a sundial whose door opens onto a relic stand.
	 */
	private static void secrets() {
		// Sealed alcove west of the cooling spiral.
		fn(-59, 4, -27, -49, 16, -13, (x, y, z, l) -> x == -49 ? null : rock(l, x, y, z));
		fn(-56, 7, -24, -49, 13, -16, (x, y, z, l) -> x == -49 ? null : stone(y));
		// Alcove interior x -55..-50, y 8..11, z -23..-18 on a copper floor at y 7, cut into the
		// rock filled just before.
		box(-55, 8, -23, -49, 12, -17, AIR);
		box(-55, 7, -23, -49, 8, -17, copper());
		box(-48, 7, -20, -47, 8, -19, copper());
		// Two-high segment at x -49, z -20, 12 cells from the spiral axis at x -37 and so inside
		// its wall band, which reaches 12.2. It lies between the spiral room and the alcove.
		box(-49, 8, -20, -48, 10, -19, ModBlocks.HIDDEN_SEGMENT.method_9564());
		box(-55, 8, -23, -53, 10, -21, stone(8));
		box(-54, 8, -22, -53, 9, -21, ModBlocks.MOLTEN_GLASS.method_9564());
		box(-55, 10, -23, -53, 11, -21, ModBlocks.AMBER_CRYSTAL.method_9564());
		box(-51, 8, -23, -49, 9, -22, class_2246.field_10473.method_9564());
		box(-50, 8, -22, -49, 9, -21, class_2246.field_10466.method_9564());
		box(-55, 8, -20, -54, 9, -17, plain());
		box(-55, 9, -20, -54, 10, -19, ModBlocks.AMBER_GLASS.method_9564());
		box(-55, 9, -19, -54, 10, -18, class_2246.field_10285.method_9564());
		box(-55, 9, -18, -54, 10, -17, ModBlocks.AMBER_CRYSTAL.method_9564());
		box(-52, 8, -18, -51, 9, -17, ModBlocks.SUN_TRIM.method_9564());
		box(-52, 9, -18, -51, 10, -17, ModBlocks.GLASS_FLOWER.method_9564());
		box(-50, 8, -18, -49, 9, -17, ModBlocks.VESPERINE_CACHE.method_9564()
				.method_11657(VesperineCacheBlock.FACING, class_2350.field_11039));
		// place() looks this name up as chests/foundry_apprentice through Melrovex.id.
		CACHES.add(new Cache(new class_2338(-50, 8, -18), "foundry_apprentice"));
		box(-52, 12, -21, -51, 13, -20, ModBlocks.AMBER_CRYSTAL.method_9564());

		// Glass garden under the assembly line.
		fn(-53, 6, 26, -38, 13, 37, (x, y, z, l) -> stone(y));
		// Garden interior x -52..-40, y 7..11, z 27..35 inside the stone block filled just before,
		// under the assembly hall's sunken level.
		box(-52, 7, 27, -39, 12, 36, AIR);
		// Floor mix by hash: under 30 amber glass, 30..54 one block, and 55..99 another.
		fn(-52, 6, 27, -39, 7, 36,
				(x, y, z, l) -> hash(x, y, z) < 30 ? ModBlocks.AMBER_GLASS.method_9564()
						: hash(x, y, z) < 55 ? class_2246.field_10253.method_9564() : class_2246.field_10566.method_9564());
		// Amber crystal sits in the sunken floor (y 13) at x -42..-41, z 33..34 over a cleared
		// layer, with plain steps down at y 10, 9 and 8. The column at (-41, 11..13, 34) uses the
		// same block and property as the one at (-43, 14..18, 26) in the hall.
		box(-42, 13, 33, -40, 14, 35, ModBlocks.AMBER_CRYSTAL.method_9564());
		box(-42, 12, 33, -40, 13, 35, AIR);
		box(-42, 10, 33, -40, 11, 35, plain());
		box(-43, 9, 33, -42, 10, 35, plain());
		box(-44, 8, 33, -43, 9, 35, plain());
		box(-40, 10, 34, -39, 13, 35, plain());
		box(-41, 11, 34, -40, 14, 35, class_2246.field_9983.method_9564()
				.method_11657(class_2399.field_11253, class_2350.field_11039));
		// Two-high air tunnel along z 31 from the garden's low-x wall at x -53 out to x -64, the
		// mesa's half-width MESA_X.
		box(-64, 10, 31, -52, 12, 32, AIR);
		for (int z : new int[]{28, 34})
			box(-53, 9, z, -52, 10, z + 1, ModBlocks.AMBER_CRYSTAL.method_9564());
		box(-39, 9, 29, -38, 10, 30, ModBlocks.AMBER_CRYSTAL.method_9564());
		box(-52, 7, 35, -50, 8, 36, ModBlocks.AMBER_GLASS.method_9564());
		box(-51, 7, 34, -50, 9, 35, stone(7));
		box(-51, 9, 34, -50, 10, 35, ModBlocks.AMBER_GLASS.method_9564());
		for (int[] f : new int[][]{{-49, 29}, {-47, 33}, {-45, 28}, {-44, 31}, {-48, 31}, {-50, 30}, {-46, 35},
				{-43, 29}, {-49, 34}, {-45, 33}, {-47, 29}, {-51, 32}, {-42, 30}, {-46, 31}})
			box(f[0], 7, f[1], f[0] + 1, 8, f[1] + 1, ModBlocks.GLASS_FLOWER.method_9564());
		// The gardener spawns on the garden floor, and the second point is the cell by the steps
		// up to the hall.
		GARDENERS.add(new class_2338[]{new class_2338(-46, 7, 31), new class_2338(-42, 11, 33)});

		// Offering room behind a glass pane, east wing.
		box(49, 0, 43, 52, 5, 44, class_2246.field_10033.method_9564());
		fn(46, -1, 44, 55, 7, 53, (x, y, z, l) -> stone(y));
		box(47, 0, 45, 54, 6, 52, AIR);
		box(49, 0, 44, 52, 5, 45, AIR);
		// floor(0, 0) yields plain stone, so this floor has no copper grid.
		box(47, -1, 45, 54, 0, 52, floor(0, 0));
		// The room's bell is set in its back wall at z 52.
		box(50, 1, 52, 51, 2, 53, ModBlocks.BELLSTONES[0].method_9564());
		box(48, 6, 48, 49, 7, 49, ModBlocks.AMBER_CRYSTAL.method_9564());
		box(52, 6, 48, 53, 7, 49, ModBlocks.AMBER_CRYSTAL.method_9564());
		box(53, 0, 40, 54, 1, 41, ModBlocks.FOUNDRY_PILLAR.method_9564());
		box(53, 1, 40, 54, 2, 41, ModBlocks.LIGHT_FONTS[0].method_9564()
				.method_11657(LightFontBlock.FACING, class_2350.field_11039));
		List<class_2338> pane = new ArrayList<>();
		for (int x = 49; x <= 51; x++)
			for (int y = 0; y <= 4; y++)
				pane.add(new class_2338(x, y, 43));
		// The pour block that works the pane sits at (56, 2, 48), in the rock beyond the room's
		// wall at x 54. Its curtain is the fifteen pane cells.
		class_2338 glassCtl = new class_2338(56, 2, 48);
		box(56, 2, 48, 57, 3, 49, ModBlocks.POUR_BRIDGE.method_9564());
		BRIDGES.add(new Bridge(glassCtl, new class_2338(50, 1, 52), List.of(), pane));
		box(48, 0, 46, 49, 1, 47, ModBlocks.SUN_TRIM.method_9564());
		box(48, 1, 46, 49, 2, 47, ModBlocks.RELIC_STAND.method_9564());
		box(52, 0, 50, 53, 1, 51, ModBlocks.SUN_TRIM.method_9564());
		box(52, 1, 50, 53, 2, 51, ModBlocks.RELIC_STAND.method_9564());
		// (48, 1, 46) goes to OFFERINGS, so place() links it empty and then hands it a mirrorward.
		// (52, 1, 50) is an ordinary stand tied to class_1802.field_8162 with no seal.
		OFFERINGS.add(new class_2338(48, 1, 46));
		STANDS.add(new Stand(new class_2338(52, 1, 50), class_1802.field_8162, List.of()));
		// The keeper spawns at the room centre (50, 0, 48), watches (50, 0, 43) in the pane row
		// and guards the stand at (52, 1, 50).
		KEEPERS.add(new class_2338[]{new class_2338(50, 0, 48), new class_2338(50, 0, 43), new class_2338(52, 1, 50)});

		// Sundial in the west canyon wall: seven hour bells on a disc.
		int cy = 9, cz = 34;
		// Rock backing behind the dial at x -19..-16, y -1..17, z 26..42.
		fn(-19, -1, cz - 8, -15, cy + 9, cz + 9, (x, y, z, l) -> rock(l, x, y, z));
		// The dial is one block thick at x -15, the first column outside the canyon. It has a
		// copper rim between radius 5.8 and 6.6 around (y 9, z 34) and banded stone inside, apart
		// from a plain strip straight below the centre on z 34.
		fn(-15, cy - 7, cz - 7, -14, cy + 8, cz + 8, (x, y, z, l) -> {
			double d = Math.hypot(y - cy, z - cz);
			if (d > 6.6) return null;
			if (d > 5.8) return copper();
			return z == cz && y < cy ? ModBlocks.FOUNDRY_STONE.method_9564()
					: ModBlocks.FOUNDRY_STONE_BANDED.method_9564();
		});
		List<class_2338> hours = new ArrayList<>();
		List<class_2338> pips = new ArrayList<>();
		List<class_2338> line = new ArrayList<>();
		List<class_2338> door = new ArrayList<>();
		// Hours step from 180 to 0 degrees by 30 over the upper half, with hour i at y 9 + round(5
		// sin a), z 34 - round(5 cos a). i = 0 gives (y 9, z 39), i = 3 gives (14, 34) and i = 6
		// gives (9, 29). Pips use radius 3.4, so i = 0 gives (9, 37).
		for (int i = 0; i < 7; i++) {
			double a = Math.toRadians(180 - 30 * i);
			class_2338 hour = new class_2338(-15, cy + (int) Math.round(5.0 * Math.sin(a)),
					cz - (int) Math.round(5.0 * Math.cos(a)));
			class_2338 pip = new class_2338(-15, cy + (int) Math.round(3.4 * Math.sin(a)),
					cz - (int) Math.round(3.4 * Math.cos(a)));
			box(hour.method_10263(), hour.method_10264(), hour.method_10260(), hour.method_10263() + 1,
					hour.method_10264() + 1, hour.method_10260() + 1, ModBlocks.BELLSTONES[0].method_9564());
			box(pip.method_10263(), pip.method_10264(), pip.method_10260(), pip.method_10263() + 1,
					pip.method_10264() + 1, pip.method_10260() + 1, ModBlocks.AMBER_GLASS.method_9564());
			hours.add(hour);
			pips.add(pip);
		}
		box(-15, cy - 1, cz + 5, -14, cy, cz + 6, ModBlocks.ENGRAVED_SUN.method_9564());
		box(-15, cy - 1, cz - 5, -14, cy, cz - 4, ModBlocks.FOUNDRY_PILLAR.method_9564());
		box(-15, cy, cz, -14, cy + 1, cz + 1, ModBlocks.SUN_TRIM.method_9564());
		box(-14, cy, cz, -13, cy + 1, cz + 1, seam());
		box(-13, cy, cz, -12, cy + 1, cz + 1, ModBlocks.FOUNDRY_STONE_BANDED.method_9564());
		// Line cells are y 3..8 on z 34, the strip under the centre. y 3 lies at distance 6 and so
		// on the copper rim.
		for (int y = cy - 6; y < cy; y++)
			line.add(new class_2338(-15, y, cz));
		// Hidden room x -23..-18, y 0..3, z 32..36 on copper. The passage at (-17, 0..1, 34) leads
		// to the door cells at x -16..-15, which close it with banded stone and are listed in
		// door.
		fn(-24, -1, cz - 3, -16, 5, cz + 4, (x, y, z, l) -> stone(y));
		box(-23, 0, cz - 2, -17, 4, cz + 3, AIR);
		box(-23, -1, cz - 2, -17, 0, cz + 3, copper());
		box(-17, 0, cz, -16, 2, cz + 1, AIR);
		for (int x = -16; x <= -15; x++) {
			for (int y = 0; y <= 1; y++) {
				box(x, y, cz, x + 1, y + 1, cz + 1, ModBlocks.FOUNDRY_STONE_BANDED.method_9564());
				door.add(new class_2338(x, y, cz));
			}
		}
		box(-22, 0, cz, -21, 1, cz + 1, ModBlocks.SUN_TRIM.method_9564());
		box(-22, 1, cz, -21, 2, cz + 1, ModBlocks.RELIC_STAND.method_9564());
		STANDS.add(new Stand(new class_2338(-22, 1, cz), ModItems.KILN_CLEAVER, List.of()));
		box(-20, 3, cz - 2, -19, 4, cz - 1, ModBlocks.AMBER_CRYSTAL.method_9564());
		box(-20, 3, cz + 2, -19, 4, cz + 3, ModBlocks.AMBER_CRYSTAL.method_9564());
		// The sundial plinth stands in the canyon at (-14, 0, 36), beside the dial face.
		class_2338 plinth = new class_2338(-14, 0, cz + 2);
		box(plinth.method_10263(), plinth.method_10264(), plinth.method_10260(), plinth.method_10263() + 1,
				plinth.method_10264() + 1, plinth.method_10260() + 1, ModBlocks.SUNDIAL.method_9564());
		DIALS.add(new Dial(plinth, hours, pips, line, door));
	}

	/** The caught sun, the great lens and the cooling sheets. */
	private static void mechanisms() {
		// SUN_AT is 16 layers above the furnace hall ceiling and its round opening. It is listed
		// as the large sun, with small false and no stand.
		box(SUN_AT.method_10263(), SUN_AT.method_10264(), SUN_AT.method_10260(), SUN_AT.method_10263() + 1,
				SUN_AT.method_10264() + 1, SUN_AT.method_10260() + 1, ModBlocks.CAUGHT_SUN.method_9564());
		SUNS.add(new Sun(SUN_AT, false, null));
		// (0, 50, -14) is the cell place() reads at (0, ARCH_Y + 6, ARCH_Z) to link the lens to
		// SUN_AT; it is at the lens ring's centre height LENS_Y. The cooling sheets below sit on
		// the spiral axis at grade, inside the copper ring.
		box(0, 50, -14, 1, 51, -13, ModBlocks.GREAT_LENS.method_9564());
		box(-37, 0, -20, -36, 1, -19, ModBlocks.COOLING_SHEETS.method_9564());
	}

	/** Grinding halls: a sanctum door, grinding wheels along both walls and lenses. */
	private static void grindingHalls() {
		class_2680 font = ModBlocks.LIGHT_FONTS[0].method_9564();
		// The door origin is on row z 22 of the corridor between the grinding hall and the
		// gallery. Each of the nine parts goes where SanctumDoorBlock.partPos puts it, with its
		// PART index set.
		class_2338 door = new class_2338(28, 0, 22);
		class_2680 leaf = ModBlocks.SANCTUM_DOORS[0].method_9564()
				.method_11657(SanctumDoorBlock.FACING, class_2350.field_11043);
		for (int part = 0; part < 9; part++) {
			class_2338 at = SanctumDoorBlock.partPos(door, class_2350.field_11043, part);
			box(at.method_10263(), at.method_10264(), at.method_10260(), at.method_10263() + 1,
					at.method_10264() + 1, at.method_10260() + 1, leaf.method_11657(SanctumDoorBlock.PART, part));
		}
		// A stone post stands at x 26 under sun trim over x 27..29, and the bell is at (30, 0,
		// 22). The air columns at z 21 open the hall side beside the doorway.
		box(26, 0, 22, 27, 4, 23, stone(1));
		box(27, 3, 22, 30, 4, 23, ModBlocks.SUN_TRIM.method_9564());
		box(30, 0, 22, 31, 1, 23, ModBlocks.BELLSTONES[0].method_9564());
		box(25, 0, 21, 26, 5, 22, AIR);
		box(30, 0, 21, 31, 5, 22, AIR);
		// The font at (21, 0, 21) and the mirror at (21, 0, -21) share x and y. That mirror and
		// the one at (30, 0, -21) share y and z.
		box(21, 0, 21, 22, 1, 22, font.method_11657(LightFontBlock.FACING, class_2350.field_11043));
		box(21, 0, -21, 22, 1, -20,
				ModBlocks.MIRRORS[0].method_9564().method_11657(MirrorBlock.MIRROR, MirrorFacing.FLAT_EAST));
		box(30, 0, -21, 31, 1, -20,
				ModBlocks.MIRRORS[0].method_9564().method_11657(MirrorBlock.MIRROR, MirrorFacing.FLAT_SOUTH));
		// Entries with x 33 go to x 32 facing field_11039, and the others go to x 21 facing
		// field_11034, all at y 6.
		for (int[] w : new int[][]{{33, -14}, {33, -4}, {33, 6}, {33, 16}, {20, -11}, {20, 1}, {20, 13}}) {
			int wz = w[1];
			int ax = w[0] == 33 ? 32 : 21;
			class_2350 out = w[0] == 33 ? class_2350.field_11039 : class_2350.field_11034;
			box(ax, 6, wz, ax + 1, 7, wz + 1, ModBlocks.GRINDING_WHEEL.method_9564()
					.method_11657(FoundryMechanismBlock.FACING, out));
		}
		class_2680 lens = ModBlocks.FOCUSING_LENSES[0].method_9564()
				.method_11657(FocusingLensBlock.AXIS, class_2350.class_2351.field_11048);
		// Lenses sit at x 32, y 1, on z -9, 1 and 11, on copper bases.
		for (int z : new int[] {-9, 1, 11}) {
			box(32, 0, z, 33, 1, z + 1, copper());
			box(32, 1, z, 33, 2, z + 1, lens);
		}
		for (int[] c : new int[][]{{24, -6}, {26, 8}}) {
			box(c[0], 0, c[1], c[0] + 2, 1, c[1] + 1, copper());
			box(c[0], 1, c[1], c[0] + 2, 2, c[1] + 1, ModBlocks.AMBER_GLASS.method_9564());
		}
		for (int[] p : new int[][]{{23, -18}, {28, -18}, {23, 18}}) {
			box(p[0], 0, p[1], p[0] + 1, 7, p[1] + 1, ModBlocks.FOUNDRY_PILLAR.method_9564());
			box(p[0], 7, p[1], p[0] + 1, 8, p[1] + 1, ModBlocks.AMBER_CRYSTAL.method_9564());
		}
		CONSTRUCT_POSTS.add(new class_2338(25, 0, -12));
		CONSTRUCT_POSTS.add(new class_2338(25, 0, 14));
	}

	/** Mirror gallery: a molten glass pool under the floor, a sanctum door and window bays. */
	private static void mirrorGallery() {
		// Air columns at x 25, 30, 45 and 50 on row z 26 flank the two corridor ends (interiors x
		// 26..29 and 46..49).
		for (int x : new int[]{25, 30, 45, 50})
			box(x, 0, 26, x + 1, 5, 27, AIR);
		// Glass three deep (y -3..-1) on copper (y -4) under the gallery floor at x 30..53, z
		// 28..34. Column x 46, z 31 is plain with an engraved sun at y -1, and the first mimic
		// post stands on it.
		fn(30, -4, 28, 54, 0, 35, (x, y, z, l) -> {
			if (x == 46 && z == 31) return y == -1 ? ModBlocks.ENGRAVED_SUN.method_9564() : plain();
			return y == -4 ? copper() : ModBlocks.MOLTEN_GLASS.method_9564();
		});
		// The first mimic's watched line point lies on this sun-trim row at z 35.
		box(30, -1, 35, 54, 0, 36, ModBlocks.SUN_TRIM.method_9564());
		box(22, -1, 35, 30, 0, 36, ModBlocks.SUN_TRIM.method_9564());
		box(46, -1, 39, 47, 0, 40, ModBlocks.ENGRAVED_SUN.method_9564());
		box(44, 0, 39, 45, 1, 40, ModBlocks.FOUNDRY_PLINTH.method_9564());
		box(24, 0, 31, 25, 1, 32, ModBlocks.FOUNDRY_PILLAR.method_9564());
		box(24, 1, 31, 25, 2, 32, ModBlocks.LIGHT_FONTS[0].method_9564()
				.method_11657(LightFontBlock.FACING, class_2350.field_11034));
		// This door sits at the gallery end of the corridor to the prism loft, and its bell at
		// (46, 1, 25) replaces part of the stone post.
		class_2338 door = new class_2338(48, 0, 25);
		class_2680 leaf = ModBlocks.SANCTUM_DOORS[0].method_9564()
				.method_11657(SanctumDoorBlock.FACING, class_2350.field_11035);
		for (int part = 0; part < 9; part++) {
			class_2338 at = SanctumDoorBlock.partPos(door, class_2350.field_11035, part);
			box(at.method_10263(), at.method_10264(), at.method_10260(), at.method_10263() + 1,
					at.method_10264() + 1, at.method_10260() + 1, leaf.method_11657(SanctumDoorBlock.PART, part));
		}
		box(46, 0, 25, 47, 4, 26, stone(1));
		box(47, 3, 25, 50, 4, 26, ModBlocks.SUN_TRIM.method_9564());
		box(46, 1, 25, 47, 2, 26, ModBlocks.BELLSTONES[0].method_9564());
		// Bays at c = 26, 34, 42 and 50 have a copper frame five wide and six tall with a
		// three-wide inner fill and a crystal above.
		for (int c : new int[]{26, 34, 42, 50}) {
			box(c - 2, 0, 43, c + 3, 6, 44, copper());
			box(c - 1, 0, 43, c + 2, 5, 44, class_2246.field_27115.method_9564());
			box(c, 6, 43, c + 1, 7, 44, ModBlocks.AMBER_CRYSTAL.method_9564());
		}
		for (int x = 34; x <= 42; x += 4)
			box(x, 6, 25, x + 1, 7, 26, ModBlocks.AMBER_CRYSTAL.method_9564());
		box(22, 0, 38, 23, 1, 41, copper());
		// The posts at (34, 0, 41) and (42, 0, 41) stand two rows in front of the bays at 34 and
		// 42.
		MIMIC_POSTS.add(new class_2338(46, 0, 31));
		MIMIC_POSTS.add(new class_2338(34, 0, 41));
		MIMIC_POSTS.add(new class_2338(42, 0, 41));
	}

	/**
	 * Prism loft: a stair up to a floor at y 11, a sanctum door tuned by three
	 * bells, and a light path of font, lens, prisms and mirrors.
	 */
	private static void prismLoft() {
		Function<MirrorFacing, class_2680> mirror = f -> ModBlocks.MIRRORS[0].method_9564()
				.method_11657(MirrorBlock.MIRROR, f);
		class_2680 prism = ModBlocks.SPLITTING_PRISMS[0].method_9564()
				.method_11657(SplittingPrismBlock.AXIS, class_2350.class_2351.field_11048);
		for (int x : new int[]{45, 50})
			box(x, 0, 21, x + 1, 5, 22, AIR);
		for (int x : new int[]{43, 48})
			box(x, 12, 2, x + 1, 16, 3, AIR);
		// Upper floor at y 11 over x 38..57, z 2..6, with copper on its z 6 edge.
		fn(38, 11, 2, 58, 12, 7, (x, y, z, l) -> z == 6 ? copper() : floor(x, z));
		// Twelve steps two wide at x 38..39. Step k fills y 0..k at z 18 - k, so the stair climbs
		// toward z 7, whose column reaches the floor height y 11 with copper on top.
		for (int k = 0; k <= 11; k++)
			box(38, 0, 18 - k, 40, k + 1, 19 - k, k == 11 ? copper() : plain());
		box(40, 11, 7, 42, 12, 19, floor(0, 0));
		box(42, 11, 17, 45, 12, 19, floor(0, 0));
		box(44, 11, 17, 45, 12, 18, ModBlocks.SUN_TRIM.method_9564());
		box(43, 12, 18, 44, 13, 19, ModBlocks.FOUNDRY_PLINTH.method_9564().method_11657(HintPlinthBlock.HINT, 1));
		// The door opens into the corridor to the dawnlens vault (interior x 44..47, z -2..1). The
		// bells at (44, 13, 1), (48, 13, 1) and (46, 15, 1) carry ATTUNE 15, 2 and 1.
		class_2338 door = new class_2338(46, 12, 1);
		class_2680 leaf = ModBlocks.SANCTUM_DOORS[0].method_9564()
				.method_11657(SanctumDoorBlock.FACING, class_2350.field_11035);
		for (int part = 0; part < 9; part++) {
			class_2338 at = SanctumDoorBlock.partPos(door, class_2350.field_11035, part);
			box(at.method_10263(), at.method_10264(), at.method_10260(), at.method_10263() + 1,
					at.method_10264() + 1, at.method_10260() + 1, leaf.method_11657(SanctumDoorBlock.PART, part));
		}
		box(44, 12, 1, 45, 16, 2, stone(12));
		box(45, 15, 1, 48, 16, 2, ModBlocks.SUN_TRIM.method_9564());
		class_2680 bell = ModBlocks.BELLSTONES[0].method_9564();
		box(44, 13, 1, 45, 14, 2, bell.method_11657(BellstoneBlock.ATTUNE, 15));
		box(48, 13, 1, 49, 14, 2, bell.method_11657(BellstoneBlock.ATTUNE, 2));
		box(46, 15, 1, 47, 16, 2, bell.method_11657(BellstoneBlock.ATTUNE, 1));
		// The font at (50, 0, 14), the lens at (50, 10, 14) and the prism at (50, 13, 14) share
		// one column. At y 13 the cells continue along z 14 to the mirror at x 55, along x 55 to z
		// 3, then along z 3 through x 52 to the mirror at x 48. The second prism at (46, 13, 14)
		// shares z 14 with the first.
		box(50, 0, 14, 51, 1, 15, ModBlocks.LIGHT_FONTS[0].method_9564()
				.method_11657(LightFontBlock.FACING, class_2350.field_11036));
		box(50, 13, 14, 51, 14, 15, prism);
		box(50, 10, 14, 51, 11, 15, ModBlocks.FOCUSING_LENSES[0].method_9564()
				.method_11657(FocusingLensBlock.AXIS, class_2350.class_2351.field_11052));
		box(55, 13, 14, 56, 14, 15, mirror.apply(MirrorFacing.FLAT_WEST));
		box(55, 13, 3, 56, 14, 4, mirror.apply(MirrorFacing.FLAT_EAST));
		box(52, 13, 3, 53, 14, 4, class_2246.field_10227.method_9564());
		box(48, 13, 3, 49, 14, 4, mirror.apply(MirrorFacing.FLAT_EAST));
		box(46, 13, 14, 47, 14, 15, prism);
		box(46, 13, 5, 47, 14, 6, mirror.apply(MirrorFacing.UP_SOUTH));
		box(46, 15, 5, 47, 16, 6, mirror.apply(MirrorFacing.DOWN_NORTH));
		box(46, 15, 3, 47, 16, 4, class_2246.field_10087.method_9564());
		box(46, 13, 17, 47, 14, 18, mirror.apply(MirrorFacing.FLAT_WEST));
		box(44, 13, 11, 45, 14, 12, class_2246.field_10272.method_9564());
		// Copper ribs at y 16 on every fourth z, two layers under the ceiling.
		for (int z = 4; z <= 20; z += 4)
			box(38, 16, z, 58, 17, z + 1, copper());
		for (int z = 6; z <= 18; z += 6) {
			box(57, 7, z, 58, 8, z + 1, ModBlocks.AMBER_CRYSTAL.method_9564());
			box(38, 7, z, 39, 8, z + 1, ModBlocks.AMBER_CRYSTAL.method_9564());
		}
		CONSTRUCT_POSTS.add(new class_2338(52, 0, 9));
		CONSTRUCT_POSTS.add(new class_2338(52, 12, 4));
	}

	/**
	 * Dawnlens vault: a domed round room with the dawnlens stand under a
	 * small caught sun, a bell well beside it, turret niches and a glass
	 * curtain at the corridor.
	 */
	private static void dawnlensVault() {
		int cx = 46, cz = -12;
		// Same stepped dome as the reliquary, over roundRoom(46, -12, 10, 12, 24).
		keep(cx - 9, 24, cz - 9, cx + 10, 28, cz + 10);
		fn(cx - 9, 24, cz - 9, cx + 10, 28, cz + 10, (x, y, z, l) -> {
			double d = Math.hypot(x - cx, z - cz);
			double r = y == 24 ? 7 : y == 25 ? 5 : y == 26 ? 3 : -1;
			if (d < r) return AIR;
			if (d < 8.2) return y == 24 ? ModBlocks.SUN_TRIM.method_9564() : plain();
			return null;
		});
		// Sun trim 3 x 3 on the layer above the floor (floor y 11) with the stand on it at
		// DAWNLENS_STAND. The small sun hangs six layers above, at y 19.
		box(cx - 1, 12, cz - 1, cx + 2, 13, cz + 2, ModBlocks.SUN_TRIM.method_9564());
		box(cx, 13, cz, cx + 1, 14, cz + 1, ModBlocks.RELIC_STAND.method_9564());
		STANDS.add(new Stand(DAWNLENS_STAND, ModItems.DAWNLENS, List.of()));
		box(cx, 19, cz, cx + 1, 20, cz + 1,
				ModBlocks.CAUGHT_SUN.method_9564().method_11657(CaughtSunBlock.SMALL, true));
		SUNS.add(new Sun(new class_2338(cx, 19, cz), true, DAWNLENS_STAND));
		// Bell well sunk into the floor, capped with glass.
		int wx = cx + 5;
		// The well sits at wx = 51, five cells along x from the stand. It is a 3 x 3 shaft from y
		// 5 to 10 over copper at y 4 with the bell in the centre, walled in stone with a seam
		// every third layer. It has a plain base at y 3 and a glass cap framed in copper at y 11,
		// level with the vault floor.
		keep(wx - 1, 4, cz - 1, wx + 2, 12, cz + 2);
		fn(wx - 2, 3, cz - 2, wx + 3, 11, cz + 3, (x, y, z, l) -> {
			boolean in = Math.abs(x - wx) <= 1 && Math.abs(z - cz) <= 1;
			if (y == 3) return plain();
			if (in) return y == 4 ? (x == wx && z == cz ? ModBlocks.BELLSTONES[0].method_9564() : copper()) : AIR;
			return y % 3 == 0 ? seam() : stone(y);
		});
		box(wx - 1, 11, cz - 1, wx + 2, 12, cz + 2, class_2246.field_10033.method_9564());
		fn(wx - 2, 11, cz - 2, wx + 3, 12, cz + 3,
				(x, y, z, l) -> Math.abs(x - wx) != 2 && Math.abs(z - cz) != 2 ? null : copper());
		// This bell also serves the vault's pour bridge below.
		class_2338 bell = new class_2338(wx, 4, cz);
		// Seam ring of radius 5 at y 22; the mirror at (51, 22, -12) lies on it straight above the
		// well's bell.
		fn(cx - 6, 22, cz - 6, cx + 7, 23, cz + 7, (x, y, z, l) -> {
			double d = Math.hypot(x - cx, z - cz);
			return Math.abs(d - 5) < 0.5 ? seam() : null;
		});
		box(wx, 22, cz, wx + 1, 23, cz + 1,
				ModBlocks.MIRRORS[0].method_9564().method_11657(MirrorBlock.MIRROR, MirrorFacing.DOWN_WEST));
		// Ring of pillars, left open at the two entrances.
		for (int k = 0; k < 16; k++) {
			double a = Math.PI * 2 * (k + 0.5) / 16.0;
			int x = cx + (int) Math.round(Math.cos(a) * 9.4);
			int z = cz + (int) Math.round(Math.sin(a) * 9.4);
			// A pillar is skipped where |dx| ≤ 3 on the high-z side, toward the corridor from the
			// prism loft. It is also skipped where |dz| ≤ 3 on the low-x side, toward the corridor
			// at x 20..35, z -13..-11.
			if ((Math.abs(x - cx) > 3 || z <= cz) && (Math.abs(z - cz) > 3 || x >= cx)) {
				box(x, 12, z, x + 1, 23, z + 1, ModBlocks.FOUNDRY_PILLAR.method_9564());
				if (k % 3 == 0) box(x, 18, z, x + 1, 19, z + 1, ModBlocks.AMBER_CRYSTAL.method_9564());
			}
		}
		// Turret niches on the diagonals.
		for (int k = 0; k < 4; k++) {
			// On the diagonals at radius 10.6, cos 45° × 10.6 = 7.5 rounds to 7, so k = 0 gives
			// (53, 15, -5) and the others give (39, 15, -5), (39, 15, -19) and (53, 15, -19). Each
			// niche is an air cell between copper at y 14 and 16, and its cell becomes a turret
			// post.
			double a = Math.PI / 4 + Math.PI / 2 * k;
			int x = cx + (int) Math.round(Math.cos(a) * 10.6);
			int z = cz + (int) Math.round(Math.sin(a) * 10.6);
			box(x, 15, z, x + 1, 16, z + 1, AIR);
			box(x, 14, z, x + 1, 15, z + 1, copper());
			box(x, 16, z, x + 1, 17, z + 1, copper());
			TURRET_POSTS.add(new class_2338(x, 15, z));
		}
		// The curtain is at x 35, the last interior column of the corridor. doors() ran earlier,
		// so this glass replaces the air it cut there.
		List<class_2338> curtain = new ArrayList<>();
		for (int z = -14; z <= -11; z++)
			for (int y = 12; y <= 15; y++)
				curtain.add(new class_2338(35, y, z));
		box(35, 12, -14, 36, 16, -10, ModBlocks.MOLTEN_GLASS.method_9564());
		class_2338 pour = new class_2338(35, 16, -13);
		box(pour.method_10263(), pour.method_10264(), pour.method_10260(), pour.method_10263() + 1,
				pour.method_10264() + 1, pour.method_10260() + 1, ModBlocks.POUR_BRIDGE.method_9564());
		BRIDGES.add(new Bridge(pour, bell, List.of(), curtain));
		CONSTRUCT_POSTS.add(new class_2338(cx - 5, 12, cz + 5));
	}

	/**
	 * Furnace heart: a round furnace with four fed mouths, light brought down
	 * to it by prisms and paired mirrors, turn bells, and a litany well lift.
	 */
	private static void furnaceHeart() {
		int fz = 3;
		// A three-wide, four-tall opening through the furnace hall's back wall at z 17 into the
		// canyon.
		box(-1, 0, 17, 2, 4, 18, AIR);
		List<class_2338> top = new ArrayList<>();
		// Cylinder of radius 4.4 around (0, 3) from y 0 to 6: a seam base, a copper band at y 3
		// and stone elsewhere. At y 6 a copper rim beyond 3.4 surrounds molten glass, and the top
		// list below takes exactly those glass cells.
		fn(-5, 0, fz - 5, 6, 7, fz + 6, (x, y, z, l) -> {
			double d = Math.hypot(x, z - fz);
			if (d > 4.4) return null;
			if (y == 0) return seam();
			if (y == 6) return d > 3.4 ? copper() : ModBlocks.MOLTEN_GLASS.method_9564();
			if (y == 3) return copper();
			return stone(y);
		});
		for (int x = -3; x <= 3; x++)
			for (int z = fz - 3; z <= fz + 3; z++)
				if (Math.hypot(x, z - fz) <= 3.4) top.add(new class_2338(x, 6, z));
		int[][] mouth = {{4, 0}, {-4, 0}, {0, -4}, {0, 4}};
		List<class_2338> feeds = new ArrayList<>();
		// For m = {4, 0}: ox = 4, oz = 3 and bx = 3, bz = 3. The rim cell is opened two high, with
		// molten glass at grade and a bell above it one cell inside. The bells are the feeds.
		for (int[] m : mouth) {
			int ox = m[0], oz = fz + m[1];
			int bx = ox - Integer.signum(m[0]), bz = oz - Integer.signum(m[1]);
			box(ox, 0, oz, ox + 1, 2, oz + 1, AIR);
			box(bx, 0, bz, bx + 1, 1, bz + 1, ModBlocks.MOLTEN_GLASS.method_9564());
			box(bx, 1, bz, bx + 1, 2, bz + 1, ModBlocks.BELLSTONES[0].method_9564());
			feeds.add(new class_2338(bx, 1, bz));
		}
		class_2680 down = ModBlocks.LIGHT_FONTS[0].method_9564()
				.method_11657(LightFontBlock.FACING, class_2350.field_11033);
		// Two downward fonts at y 17 on z 3 and z 2 sit just above the ceiling opening. The prism
		// at (0, 10, 3) is in the first one's column and the prism at (0, 9, 2) in the second's.
		box(0, 17, fz, 1, 18, fz + 1, down);
		box(0, 17, fz - 1, 1, 18, fz, down);
		box(0, 10, fz, 1, 11, fz + 1, ModBlocks.SPLITTING_PRISMS[0].method_9564()
				.method_11657(SplittingPrismBlock.AXIS, class_2350.class_2351.field_11048));
		box(0, 9, fz - 1, 1, 10, fz, ModBlocks.SPLITTING_PRISMS[0].method_9564()
				.method_11657(SplittingPrismBlock.AXIS, class_2350.class_2351.field_11051));
		Function<MirrorFacing, class_2680> mirror = f -> ModBlocks.MIRRORS[0].method_9564()
				.method_11657(MirrorBlock.MIRROR, f);
		// Per feed: high mirror, its facing, low mirror, its facing, outward step.
		Object[][] feedsWay = {
				{new class_2338(8, 10, fz), MirrorFacing.DOWN_WEST, new class_2338(8, 1, fz),
						MirrorFacing.UP_WEST, new int[]{1, 0}},
				{new class_2338(-8, 10, fz), MirrorFacing.DOWN_EAST, new class_2338(-8, 1, fz),
						MirrorFacing.UP_EAST, new int[]{-1, 0}},
				{new class_2338(0, 9, fz - 8), MirrorFacing.DOWN_SOUTH, new class_2338(0, 1, fz - 8),
						MirrorFacing.UP_SOUTH, new int[]{0, -1}},
				{new class_2338(0, 9, fz + 8), MirrorFacing.DOWN_NORTH, new class_2338(0, 1, fz + 8),
						MirrorFacing.UP_NORTH, new int[]{0, 1}}};
		List<class_2338> mirrors = new ArrayList<>();
		// Each feed column holds a pillar at grade, the low mirror at y 1, a lens at y 5, the high
		// mirror and copper above it, with stone one step outward beside each mirror. The x-axis
		// high mirrors share y 10 and z 3 with the first prism, and the z-axis ones share x 0 and
		// y 9 with the second. Each low mirror lines up with its mouth and bell, for example (8,
		// 1, 3), then (4, 1, 3), then (3, 1, 3).
		for (Object[] f : feedsWay) {
			class_2338 g = (class_2338) f[0];
			class_2338 lo = (class_2338) f[2];
			int[] b = (int[]) f[4];
			box(g.method_10263(), g.method_10264(), g.method_10260(), g.method_10263() + 1,
					g.method_10264() + 1, g.method_10260() + 1, mirror.apply((MirrorFacing) f[1]));
			box(g.method_10263() + b[0], g.method_10264(), g.method_10260() + b[1], g.method_10263() + b[0] + 1,
					g.method_10264() + 1, g.method_10260() + b[1] + 1, stone(g.method_10264()));
			box(g.method_10263(), g.method_10264() + 1, g.method_10260(), g.method_10263() + 1,
					g.method_10264() + 2, g.method_10260() + 1, copper());
			box(lo.method_10263(), lo.method_10264(), lo.method_10260(), lo.method_10263() + 1,
					lo.method_10264() + 1, lo.method_10260() + 1, mirror.apply((MirrorFacing) f[3]));
			box(lo.method_10263() + b[0], lo.method_10264(), lo.method_10260() + b[1], lo.method_10263() + b[0] + 1,
					lo.method_10264() + 1, lo.method_10260() + b[1] + 1, stone(1));
			box(lo.method_10263(), 0, lo.method_10260(), lo.method_10263() + 1, 1, lo.method_10260() + 1,
					ModBlocks.FOUNDRY_PILLAR.method_9564());
			box(lo.method_10263(), 5, lo.method_10260(), lo.method_10263() + 1, 6, lo.method_10260() + 1,
					ModBlocks.FOCUSING_LENSES[0].method_9564()
							.method_11657(FocusingLensBlock.AXIS, class_2350.class_2351.field_11052));
			mirrors.add(g);
		}
		// Each bell stands on a pillar from grade up to the layer below it, so the two at y 12 get
		// eleven-block pillars.
		class_2338[] turnBells = {new class_2338(6, 1, -10), new class_2338(-12, 12, -9),
				new class_2338(-10, 1, fz - 6), new class_2338(12, 12, 14)};
		for (class_2338 t : turnBells) {
			box(t.method_10263(), 0, t.method_10260(), t.method_10263() + 1, t.method_10264(), t.method_10260() + 1,
					ModBlocks.FOUNDRY_PILLAR.method_9564());
			box(t.method_10263(), t.method_10264(), t.method_10260(), t.method_10263() + 1,
					t.method_10264() + 1, t.method_10260() + 1, ModBlocks.BELLSTONES[0].method_9564());
		}
		// Four cells at x -14..-13, z 14..15, one below grade, placed not awake. They are kept out
		// of WELLS, so place() schedules no tick for them, and they go to the heart instead. The
		// hall ceiling above them is opened at y 16, and the same columns are capped at y 54..55.
		List<class_2338> wells = new ArrayList<>();
		for (int x = -14; x <= -13; x++)
			for (int z = 14; z <= 15; z++)
				wells.add(new class_2338(x, -1, z));
		box(-14, -1, 14, -12, 0, 16, ModBlocks.LITANY_WELLS[0].method_9564()
				.method_11657(LitanyWellBlock.AWAKE, false));
		box(-14, 16, 14, -12, 17, 16, AIR);
		box(-14, 54, 14, -12, 55, 16, seam());
		box(-14, 55, 14, -12, 56, 16, copper());
		// The heart block is two below grade under the furnace centre. core is the -z mouth
		// opening at (0, 0, -1), and coreOut is two cells further out.
		class_2338 at = new class_2338(0, -2, fz);
		box(at.method_10263(), at.method_10264(), at.method_10260(), at.method_10263() + 1,
				at.method_10264() + 1, at.method_10260() + 1, ModBlocks.FURNACE_HEART.method_9564());
		HEARTS.add(new Heart(at, feeds, mirrors, List.of(turnBells), top, wells, new class_2338(0, 0, fz - 4),
				new class_2338(0, 0, fz - 6)));
		// Hall pillars on x ±14 at z -8, -2, 4 and 10, each crowned with crystal at y 9.
		for (int z = -8; z <= 14; z += 6) {
			for (int x : new int[]{-14, 14}) {
				if (x != -14 || z < 12) {
					box(x, 0, z, x + 1, 9, z + 1, ModBlocks.FOUNDRY_PILLAR.method_9564());
					box(x, 9, z, x + 1, 10, z + 1, ModBlocks.AMBER_CRYSTAL.method_9564());
				}
			}
		}
		CONSTRUCT_POSTS.add(new class_2338(-6, 0, -6));
		CONSTRUCT_POSTS.add(new class_2338(6, 0, 12));
	}

	/**
	 * Canyon yard: a crater with a broken glass shell around a crystal core,
	 * scattered shards, glass streaks and small mounds.
	 */
	private static void yard() {
		int cx = 2, cz = 40;
		class_2680 glass = ModBlocks.AMBER_GLASS.method_9564();
		class_2680 crystal = ModBlocks.AMBER_CRYSTAL.method_9564();
		// Crater around (2, 40): the layer at y -1 is dug out to radius 5.6, over a mixed floor at
		// y -2 (hash under 18 glass, then about half plain). A scattered rim at grade covers
		// 5.6..7.2 where the hash is under 45.
		fn(cx - 8, -2, cz - 8, cx + 9, 1, cz + 9, (x, y, z, l) -> {
			double d = Math.hypot(x - cx, z - cz);
			if (y == -1 && d < 5.6) return AIR;
			if (y == -2 && d < 5.6) return hash(x, 0, z) < 18 ? glass : hash(x, 1, z) < 50 ? plain() : stone(-1);
			if (y == 0 && d >= 5.6 && d < 7.2 && hash(x, 2, z) < 45) return floor(x, z);
			return null;
		});
		// Shell, broken open on the side facing (ox, oy, oz).
		double ox = 0.2, oy = 0.35, oz = -0.9;
		// Shell band from 4.0 to 5.2 around a centre at y 3.7, with a crystal core inside 1.3.
		// Cells whose direction has cosine above 0.45 with (0.2, 0.35, -0.9), within about 63
		// degrees of it, are left out, which opens the shell on its upper low-z side. Of the rest,
		// hash under 8 leaves holes, 8..29 gives crystal and the others glass.
		double on = Math.sqrt(ox * ox + oy * oy + oz * oz);
		fn(cx - 5, -1, cz - 5, cx + 6, 10, cz + 6, (x, y, z, l) -> {
			double dx = x - cx, dy = y + 0.5 - 4.2, dz = z - cz;
			double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
			if (d < 1.3) return crystal;
			if (Math.abs(d - 4.6) > 0.6) return null;
			if ((dx * ox + dy * oy + dz * oz) / (d * on) > 0.45) return null;
			int h = hash(x, y, z);
			if (h < 8) return null;
			return h < 30 ? crystal : glass;
		});
		// With the fixed seed 31, build() always produces the same shards and streaks. The shards
		// use the generator first, so changing their count or draws also moves every streak.
		Random rnd = new Random(31L);
		for (int k = 0; k < 26; k++) {
			// (u - 0.3) × 10 lies in -3..7, so shard x runs from -1 to 9, y from 5 to 13 and z
			// from 26 to 36, the low-z side where the shell is open. One in three shards is
			// crystal, and one in three gets glass on top.
			int x = cx + (int) Math.round((rnd.nextDouble() - 0.3) * 10.0);
			int y = 5 + rnd.nextInt(9);
			int z = cz - 4 - rnd.nextInt(11);
			class_2680 shard = rnd.nextInt(3) == 0 ? crystal : glass;
			box(x, y, z, x + 1, y + 1, z + 1, shard);
			if (rnd.nextInt(3) == 0) box(x, y + 1, z, x + 1, y + 2, z + 1, glass);
		}
		// 48 copper points on radius 5.6: at y 3 where sin a > -0.2, and otherwise at y -1 in the
		// dug layer.
		for (int k = 0; k < 48; k++) {
			double a = Math.PI * 2 * k / 48.0;
			int x = cx + (int) Math.round(Math.cos(a) * 5.6);
			int z = cz + (int) Math.round(Math.sin(a) * 5.6);
			if (Math.sin(a) > -0.2) box(x, 3, z, x + 1, 4, z + 1, copper());
			else box(x, -1, z, x + 1, 0, z + 1, copper());
		}
		for (int x : new int[]{cx - 6, cx + 6})
			box(x, 0, cz, x + 1, 3, cz + 1, ModBlocks.FOUNDRY_PILLAR.method_9564());
		// Glass streaks radiating from the crater, kept off the canyon walls and the two lifts.
		for (int k = 0; k < 7; k++) {
			double a = rnd.nextDouble() * Math.PI * 2.0;
			double len = 5.0 + rnd.nextDouble() * 6.0;
			// Each streak starts 6.5 out, runs 5..11 long, and is sampled every half block with a
			// half-width tapering from 1.3 toward 0.4. Cells go in at y -1 only within |x| ≤ 13
			// and z 19..60, outside two rects padding the ledge wells at x -10..-9, z 55..56 and x
			// 10..11, z 49..50. yard() runs after ledge(), so without those rects a streak would
			// replace a well.
			for (double t = 0.0; t < len; t += 0.5) {
				double fx = cx + Math.cos(a) * (6.5 + t);
				double fz = cz + Math.sin(a) * (6.5 + t);
				double w = 1.3 - t / len * 0.9;
				for (int x = (int) Math.floor(fx - w); x <= (int) Math.floor(fx + w); x++) {
					for (int z = (int) Math.floor(fz - w); z <= (int) Math.floor(fz + w); z++) {
						if (Math.abs(x) <= 13 && z >= 19 && z <= 60 && (x < -11 || x > -8 || z < 54 || z > 57)
								&& (x < 8 || x > 11 || z < 48 || z > 51))
							box(x, -1, z, x + 1, 0, z + 1, hash(x, 3, z) < 25 ? crystal : glass);
					}
				}
			}
		}
		// Copper strip at grade along z 53, with a fallen pillar along z 54..58 whose
		// class_2465.field_11459 axis is field_11051.
		box(5, 0, 53, 13, 1, 54, copper());
		box(7, 0, 54, 8, 1, 59, ModBlocks.FOUNDRY_PILLAR.method_9564()
				.method_11657(class_2465.field_11459, class_2350.class_2351.field_11051));
		box(-8, 0, 46, -5, 2, 49, stone(1));
		box(-8, 2, 46, -5, 3, 49, glass);
		// Single class_2246.field_16328 blocks at grade in fixed spots.
		for (int[] c : new int[][]{{9, 23}, {10, 23}, {9, 24}, {-12, 44}, {-12, 45}, {12, 58}, {12, 59}, {-12, 20}})
			box(c[0], 0, c[1], c[0] + 1, 1, c[1] + 1, class_2246.field_16328.method_9564());
		// Mounds: x, z, base radius.
		for (double[] c : new double[][]{{12.0, 27.0, 1.6}, {12.0, 42.0, 1.8}, {-11.0, 61.0, 2.2}, {4.0, 60.0, 1.8},
				{-4.0, 21.0, 1.4}, {12.0, 36.0, 1.2}}) {
			// Four layers from grade, each radius 24 percent of the base smaller: base 2.2 gives
			// 2.2, 1.67, 1.14 and 0.62. Cells are limited to |x| ≤ 14 and z ≤ 61, the canyon
			// columns in front of the back wall, and mix glass (hash under 40) with stone.
			for (int k = 0; k < 4; k++) {
				double r = c[2] * (1.0 - k * 0.24);
				int y = k;
				int hx = (int) c[0];
				int hz = (int) c[1];
				fn(hx - 3, y, hz - 3, hx + 4, y + 1, hz + 4,
						(x1, yy, z1, l) -> Math.hypot(x1 - c[0], z1 - c[1]) <= r && Math.abs(x1) <= 14 && z1 <= 61
								? hash(x1, yy + 7, z1) < 40 ? glass : stone(1) : null);
			}
		}
		// Copper hoop in the y-z plane at x 13, made of 40 points of radius 3 around y 3, z 32,
		// spanning y 0..6.
		for (int k = 0; k < 40; k++) {
			double a = Math.PI * 2 * k / 40.0;
			int y = 3 + (int) Math.round(Math.sin(a) * 3.0);
			int z = 32 + (int) Math.round(Math.cos(a) * 3.0);
			box(13, y, z, 14, y + 1, z + 1, copper());
		}
		box(-9, 0, 24, -5, 1, 26, stone(1));
		box(6, 0, 20, 10, 1, 22, stone(1));
	}

	/** Store caches along the halls. */
	private static void stores() {
		// Six caches, each with its facing, all listed with table foundry_store.
		Object[][] at = {{new class_2338(-13, 0, -25), class_2350.field_11034},
				{new class_2338(33, 0, -21), class_2350.field_11039},
				{new class_2338(-49, 19, 19), class_2350.field_11034},
				{new class_2338(13, 0, -10), class_2350.field_11039},
				{new class_2338(23, 0, 27), class_2350.field_11034},
				{new class_2338(57, 12, 4), class_2350.field_11039}};
		for (Object[] c : at) {
			class_2338 p = (class_2338) c[0];
			box(p.method_10263(), p.method_10264(), p.method_10260(), p.method_10263() + 1,
					p.method_10264() + 1, p.method_10260() + 1, ModBlocks.VESPERINE_CACHE.method_9564()
							.method_11657(VesperineCacheBlock.FACING, (class_2350) c[1]));
			CACHES.add(new Cache(p, "foundry_store"));
		}
	}

	/**
	 * A ledge on one canyon wall at height y0, railed with amber glass and
	 * reached by a pair of awake litany wells from the canyon floor.
	 */
	private static void ledge(int side, int y0, int z0, int z1) {
		// Worked example for ledge(-1, 19, 54, 57): xIn = -14, the last canyon column against the
		// wall, xOut = -11, lx = -10 and mid = 55. The deck spans x -14..-11 and z 53..58, with a
		// seam underside at y 17 and the floor at y 18, matching the floor of the west corridor
		// whose door opens onto it. The outer edge is copper.
		int xIn = side * 14, xOut = side * 11, lx = side * 10;
		int mid = (z0 + z1) / 2;
		int xa = Math.min(xIn, xOut), xb = Math.max(xIn, xOut);
		fn(xa, y0 - 2, z0 - 1, xb + 1, y0, z1 + 2, (x, y, z, l) -> {
			if (y == y0 - 2) return x != xOut && z != z0 - 1 && z != z1 + 1 ? seam() : null;
			return x != xOut && z != z0 - 1 && z != z1 + 1 ? floor(x, z) : copper();
		});
		// The rail runs at y0 on the outer and end edges, never against the wall (x == xIn), with
		// the two-wide gap on the outer edge at z mid and mid + 1.
		fn(xa, y0, z0 - 1, xb + 1, y0 + 1, z1 + 2, (x, y, z, l) -> {
			boolean edge = x == xOut || z == z0 - 1 || z == z1 + 1;
			// Railing with a two-wide gap over the wells.
			if (edge && x != xIn)
				return x == xOut && (z == mid || z == mid + 1) ? null : ModBlocks.AMBER_GLASS.method_9564();
			return null;
		});
		// Wells take x lx and lx - side, the two columns just past the deck's outer edge, on z
		// mid..mid + 1 one below the canyon floor; for side -1 that is x -10..-9, z 55..56. They
		// are placed awake and listed in WELLS so place() schedules their tick. The cap three and
		// four layers above the deck covers the same 2 x 2.
		int la = Math.min(lx, lx - side), lb = Math.max(lx, lx - side);
		for (int x = la; x <= lb; x++)
			for (int z = mid; z <= mid + 1; z++) WELLS.add(new class_2338(x, -1, z));
		box(la, -1, mid, lb + 1, 0, mid + 2, ModBlocks.LITANY_WELLS[0].method_9564()
				.method_11657(LitanyWellBlock.AWAKE, true));
		box(la, y0 + 3, mid, lb + 1, y0 + 4, mid + 2, seam());
		box(la, y0 + 4, mid, lb + 1, y0 + 5, mid + 2, copper());
	}

	/** Doorways cut between rooms and corridors. */
	private static void doors() {
		// Rows are air boxes {x0, y0, z0, x1, y1, z1}. They run after the rooms, spiral and
		// casting floor, so they pierce shared walls. For example, {-16, 0, -21, -14, 4, -18} cuts
		// x -16..-15 through the entry hall's wall at x -15 beside the west corridor's end.
		// Features built later can still fill these openings.
		int[][] d = {{-1, 0, -27, 2, 3, -26},
				{-16, 0, -21, -14, 4, -18}, {-29, 0, -21, -24, 4, -18},
				{-39, 19, -10, -35, 23, -7}, {-39, 19, -6, -35, 23, -4},
				{-36, 19, 19, -32, 23, 21}, {-36, 19, 23, -32, 23, 25},
				{-40, 19, 41, -36, 23, 43}, {-40, 19, 45, -36, 23, 48},
				{-30, 19, 54, -25, 23, 58}, {-16, 19, 54, -14, 23, 58},
				{14, 0, -21, 17, 4, -18}, {19, 0, -21, 21, 4, -18},
				{26, 0, 21, 30, 4, 23}, {26, 0, 25, 30, 4, 27},
				{46, 0, 25, 50, 4, 27}, {46, 0, 21, 50, 4, 23},
				{44, 12, 1, 48, 16, 3}, {44, 12, -3, 48, 16, 0},
				{35, 12, -14, 37, 16, -10}, {19, 12, -14, 21, 16, -10},
				{14, 12, 48, 16, 16, 52}};
		for (int[] b : d) box(b[0], b[1], b[2], b[3], b[4], b[5], AIR);
	}

	/** Gate puzzle: the sanctum door, its two bells, and a font and two mirrors per side. */
	private static void gatePuzzle() {
		// The gate door is built part by part from GATE_DOOR in the gate wall's front layer.
		class_2680 door = ModBlocks.SANCTUM_DOORS[0].method_9564()
				.method_11657(SanctumDoorBlock.FACING, class_2350.field_11043);
		for (int part = 0; part < 9; part++) {
			class_2338 at = SanctumDoorBlock.partPos(GATE_DOOR, class_2350.field_11043, part);
			box(at.method_10263(), at.method_10264(), at.method_10260(), at.method_10263() + 1,
					at.method_10264() + 1, at.method_10260() + 1, door.method_11657(SanctumDoorBlock.PART, part));
		}
		// Bells at (±2, 1, -30) in the wall's front layer beside the passage.
		for (int x : new int[]{-2, 2})
			box(x, 1, -30, x + 1, 2, -29, ModBlocks.BELLSTONES[0].method_9564());
		// On each side, the font is set in the tower's front edge at (fx, 1, -34). The mirror at
		// (fx, 1, -40) shares its x and y, the mirror at (bx, 1, -40) shares z with that mirror,
		// and the bell at (bx, 1, -30) shares its x and y. For s = -1 these are the font (-10, 1,
		// -34), the mirrors (-10, 1, -40) and (-2, 1, -40) and the bell (-2, 1, -30).
		for (int s = -1; s <= 1; s += 2) {
			int fx = s < 0 ? -10 : 10, bx = 2 * s;
			box(fx, 1, -34, fx + 1, 2, -33, ModBlocks.LIGHT_FONTS[0].method_9564()
					.method_11657(LightFontBlock.FACING, class_2350.field_11043));
			for (int mx : new int[]{fx, bx}) {
				box(mx, 0, -40, mx + 1, 1, -39, ModBlocks.FOUNDRY_PILLAR.method_9564());
				box(mx, 1, -40, mx + 1, 2, -39, ModBlocks.MIRRORS[0].method_9564()
						.method_11657(MirrorBlock.MIRROR, MirrorFacing.FLAT_NORTH));
			}
		}
	}

	/** Entry hall pillars, sun over the inner door and a sun-trim frieze. */
	private static void entryHall() {
		// Pillars on x ±14 at z -24 and -16. z -20 is skipped, which keeps the cells inside the
		// side doorways at z -21..-19 clear.
		for (int z = -24; z <= -16; z += 4)
			for (int x : new int[] {-14, 14}) {
				if (z >= -21 && z <= -18) continue;
				box(x, 0, z, x + 1, 9, z + 1, ModBlocks.FOUNDRY_PILLAR.method_9564());
				box(x, 9, z, x + 1, 10, z + 1, ModBlocks.AMBER_CRYSTAL.method_9564());
			}
		box(0, 6, -15, 1, 7, -14, ModBlocks.ENGRAVED_SUN.method_9564());
		// Sun-trim frieze at y 8 along both side columns and the inner row z -15.
		fn(-14, 8, -26, 15, 9, -14, (gx, y, gz, l) ->
				(gx == -14 || gx == 14 || gz == -15)
						? ModBlocks.SUN_TRIM.method_9564() : null);
	}

	/** @return the world-space bounds the structure will occupy at this origin */
	public static class_3341 bounds(class_2338 origin, class_2470 rotation) {
		// Rotates the inclusive local min and max corners, adds the origin and builds the box from
		// the two points. Rotation never changes y, so minY, which already includes
		// FOUNDATION_DEPTH, carries straight across.
		class_2338 a = origin.method_10081(rotate(minX, minY, minZ, rotation));
		class_2338 b = origin.method_10081(rotate(maxX, maxY, maxZ, rotation));
		return class_3341.method_34390(a, b);
	}

	/** World-space point for a local point, with x and z measured from block centres. */
	static class_243 worldPoint(class_2338 origin, class_2470 rotation,
			double x, double y, double z) {
		// o is the world vector of the local origin cell. ex and ez are the world offsets of one
		// local step along x and z, found by rotating unit points and subtracting o, so no matrix
		// is needed. The result is o plus (x - 0.5) of ex and (z - 0.5) of ez, with y added
		// unrotated. With no rotation, ex = (1, 0, 0) and ez = (0, 0, 1).
		class_243 o = class_243.method_24955(origin.method_10081(rotate(0, 0, 0, rotation)));
		class_243 ex = class_243.method_24955(origin.method_10081(rotate(1, 0, 0, rotation))).method_1020(o);
		class_243 ez = class_243.method_24955(origin.method_10081(rotate(0, 0, 1, rotation))).method_1020(o);
		return o.method_1019(ex.method_1021(x - 0.5))
				.method_1019(ez.method_1021(z - 0.5))
				.method_1031(0, y, 0);
	}

	/**
	 * Turns a local offset about the vertical axis and never changes y. For example, (3, y, 5)
	 * becomes (5, y, -3) under field_11465, (-5, y, 3) under field_11463 and (-3, y, -5) under
	 * field_11464.
	 */
	static class_2338 rotate(int x, int y, int z, class_2470 rotation) {
		return switch (rotation) {
			case field_11465 -> new class_2338(z, y, -x);
			case field_11463 -> new class_2338(-z, y, x);
			case field_11464 -> new class_2338(-x, y, -z);
			default -> new class_2338(x, y, z);
		};
	}

	/**
	 * Inverse of rotate() for every case: field_11465 maps (5, y, -3) back to (3, y, 5), and
	 * field_11463 maps (-5, y, 3) back to (3, y, 5). field_11464 and the default case are their
	 * own inverses.
	 */
	static class_2338 unrotate(int x, int y, int z, class_2470 rotation) {
		return switch (rotation) {
			case field_11465 -> new class_2338(-z, y, x);
			case field_11463 -> new class_2338(z, y, -x);
			case field_11464 -> new class_2338(-x, y, -z);
			default -> new class_2338(x, y, z);
		};
	}

	/** Highest solid, dry, non-replaceable block from `from` down to `to`; Integer.MIN_VALUE if none. */
	private static int ground(class_5281 level, int wx, int wz, int from, int to) {
		class_2338.class_2339 p = new class_2338.class_2339();
		// Scans down from `from` to `to`, both inclusive, and returns the first cell that passes
		// every check. Cells holding any fluid are passed over like air.
		for (int y = from; y >= to; y--) {
			p.method_10103(wx, y, wz);
			class_2680 s = level.method_8320(p);
			if (!s.method_26215() && !s.method_45474() && !s.method_26164(class_3481.field_15503)
					&& !s.method_26164(class_3481.field_15475) && s.method_26227().method_15769())
				return y;
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Shapes one column of surrounding land toward the structure: low ground
	 * is raised toward grade near the mesa, and in front of the mouth the
	 * ground is cut down into an approach.
	 */
	private static void blend(class_5281 level, class_3341 chunkBox, class_2338 origin, Land land,
			int wx, int wz, int x, int z) {
		// Columns beyond BLEND or off the grid are left alone, as are columns where no ground is
		// found from SKY above grade down to FOUNDATION_DEPTH below.
		float d = near(x, z);
		if (d > BLEND) return;
		int oy = origin.method_10264();
		int gy = ground(level, wx, wz, oy + SKY, oy - FOUNDATION_DEPTH);
		if (gy == Integer.MIN_VALUE) return;
		int g = gy - oy; // surface height relative to the structure's grade
		int t = g;
		boolean front = z < MESA_Z0;
		// Minimum surface height: one below grade at the structure's edge, and one block lower for
		// each block of distance, or half that directly in front of the canyon mouth. With d = 4
		// the minimum is -5, or -3 in front of the mouth, so a surface at -9 is raised to -5.
		int raise = -1 - (int) Math.floor(d * (front && Math.abs(x) < CANYON ? 0.5 : 1));
		if (g < raise) t = raise;
		if (front) {
			// In front of the mesa the surface may stand at most half a block higher per block out
			// from the front, plus one per block past x = ±13. For x = 0, z = -56 the cut is -1 +
			// 5 = 4; for x = 20, z = -50 it is -1 + floor(2 + 7) = 8. Where both a raise and a cut
			// apply, the cut wins.
			int cut = -1 + (int) Math.floor((MESA_Z0 - z) * 0.5 + Math.max(0, Math.abs(x) - CANYON + 2));
			if (g > cut) t = cut;
		}
		if (t == g) return;
		class_2338.class_2339 p = new class_2338.class_2339();
		// A cut clears from just above the new surface to 24 above the old one, which removes
		// anything standing on the lost ground; cells already air are not rewritten.
		if (t < g) {
			for (int y = t + 1; y <= g + 24; y++) {
				p.method_10103(wx, oy + y, wz);
				if (!chunkBox.method_14662(p)) continue;
				if (!level.method_8320(p).method_26215()) level.method_8652(p, AIR, 2);
			}
		} else {
			// A raise fills between the old and new surface, with subsoil in the two cells under t
			// and the land's rock at local height y below them.
			for (int y = g + 1; y < t; y++) {
				p.method_10103(wx, oy + y, wz);
				if (!chunkBox.method_14662(p)) continue;
				level.method_8652(p, t - y <= 2 ? under(land) : rock(land, x, y, z), 2);
			}
		}
		// In both cases the top three layers are then rewritten: the surface block at t and
		// subsoil at t - 1 and t - 2. Each write checks chunkBox, so only the current chunk box
		// changes.
		for (int y = t; y >= t - 2; y--) {
			p.method_10103(wx, oy + y, wz);
			if (!chunkBox.method_14662(p)) continue;
			level.method_8652(p, y == t ? top(land) : under(land), 2);
		}
	}

	/**
	 * Places the part of the structure inside chunkBox: blends the land, fills
	 * foundations under built columns, runs every fill op, then links block
	 * entities and spawns the posted mobs.
	 */
	public static void place(class_5281 level, class_3341 chunkBox, class_2338 origin, class_2470 rotation, Land land) {
		class_2338.class_2339 p = new class_2338.class_2339();
		// First pass, per column of the chunk box: map the column to local x and z, blend unbuilt
		// columns and give built ones a foundation.
		for (int wx = chunkBox.method_35415(); wx <= chunkBox.method_35418(); wx++)
		for (int wz = chunkBox.method_35417(); wz <= chunkBox.method_35420(); wz++) {
			class_2338 local = unrotate(wx - origin.method_10263(), 0, wz - origin.method_10260(), rotation);
			if (!built(local.method_10263(), local.method_10260())) {
				blend(level, chunkBox, origin, land, wx, wz, local.method_10263(), local.method_10260());
				continue;
			}
			// Foundation: fill down until solid ground.
			for (int d = 2; d < 32; d++) {
				p.method_10103(wx, origin.method_10264() - d, wz);
				if (!chunkBox.method_14662(p)) continue;
				class_2680 s = level.method_8320(p);
				if (s.method_26216(level, p) && !s.method_26164(class_3481.field_15503)) break;
				level.method_8652(p, d == 2 ? under(land) : rock(land, local.method_10263(),
						-d, local.method_10260()), 2);
			}
		}
		// Second pass: every op in list order. Because the fills take local coordinates, an op
		// that spans several chunks gives matching cells in each call.
		for (Op o : OPS) {
			// Both corners are rotated, and rotation can swap which corner is smaller, so the box
			// is built from the two points. Ops missing the chunk box are skipped, and the rest
			// are clipped to it.
			class_3341 box = class_3341.method_34390(
					origin.method_10081(rotate(o.x0, o.y0, o.z0, rotation)),
					origin.method_10081(rotate(o.x1 - 1, o.y1 - 1, o.z1 - 1, rotation)));
			if (!box.method_14657(chunkBox)) continue;
			int ax = Math.max(box.method_35415(), chunkBox.method_35415());
			int bx = Math.min(box.method_35418(), chunkBox.method_35418());
			int ay = Math.max(box.method_35416(), chunkBox.method_35416());
			int by = Math.min(box.method_35419(), chunkBox.method_35419());
			int az = Math.max(box.method_35417(), chunkBox.method_35417());
			int bz = Math.min(box.method_35420(), chunkBox.method_35420());
			for (int wx = ax; wx <= bx; wx++)
			for (int wy = ay; wy <= by; wy++)
			for (int wz = az; wz <= bz; wz++) {
				class_2338 local = unrotate(wx - origin.method_10263(),
						wy - origin.method_10264(), wz - origin.method_10260(), rotation);
				class_2680 s = o.fill.at(local.method_10263(), local.method_10264(),
						local.method_10260(), land);
				if (s == null) continue;
				p.method_10103(wx, wy, wz);
				// Air over air is skipped.
				if (s.method_26215() && level.method_8320(p).method_26215()) continue;
				// The state is turned with the structure's rotation so directional properties
				// follow the build, and flag 2 is passed to the set call.
				level.method_8652(p, s.method_26186(rotation), 2);
			}
		}
		// Third pass: links. Each anchor is handled only in the call whose chunk box holds it, and
		// only if the expected block entity is present; the positions passed along may lie in
		// other chunks.
		for (Bridge b : BRIDGES) {
			class_2338 at = origin.method_10081(rotate(b.at().method_10263(), b.at().method_10264(),
					b.at().method_10260(), rotation));
			if (chunkBox.method_14662(at) && level.method_8321(at) instanceof PourBridgeBlock.Entity e) {
				Function<class_2338, class_2338> w = c1 -> origin.method_10081(rotate(c1.method_10263(),
						c1.method_10264(), c1.method_10260(), rotation));
				e.link(w.apply(b.bell()), b.bridge().stream().map(w).toList(),
						b.curtain().stream().map(w).toList());
			}
		}
		// Awake wells get a scheduled tick.
		for (class_2338 w : WELLS) {
			// The tick is scheduled one tick ahead, and only where the block there is still a
			// LitanyWellBlock.
			class_2338 at = origin.method_10081(rotate(w.method_10263(), w.method_10264(), w.method_10260(), rotation));
			if (chunkBox.method_14662(at) && level.method_8320(at).method_26204() instanceof LitanyWellBlock well)
				level.method_39279(at, well, 1);
		}
		// Sentinels stand at the post's block centre, 0.1 up, with a random yaw from the level's
		// random. Each gets home(at) before it is added.
		for (class_2338 post : CONSTRUCT_POSTS) {
			class_2338 at = origin.method_10081(rotate(post.method_10263(), post.method_10264(),
					post.method_10260(), rotation));
			if (!chunkBox.method_14662(at)) continue;
			PrismSentinel mob = ModEntities.PRISM_SENTINEL.method_5883(level.method_8410());
			if (mob == null) continue;
			mob.method_5808(at.method_10263() + 0.5, at.method_10264() + 0.1, at.method_10260() + 0.5,
					level.method_8409().method_43057() * 360f, 0);
			mob.method_5943(level, level.method_8404(at), class_3730.field_16474, null);
			mob.home(at);
			level.method_30771(mob);
		}
		// The Glasswright on the lens terrace, facing away from the lens.
		{
			// The spawn cell is (0, LENS_Y + 1, TERRACE_Z), and LENS_Y + 1 equals TERRACE_Y, the
			// layer above the terrace floor. The yaw is atan2(-x, z) of the vector from the lens
			// point (local z -13.5) to the spawn point, so the mob faces away from the lens.
			// guard() gets that point, the spawn cell, the focus point at local z -1.5 and the
			// lens point.
			class_2338 wr = origin.method_10081(rotate(0, LENS_Y + 1, TERRACE_Z, rotation));
			if (chunkBox.method_14662(wr)) {
				Glasswright g = ModEntities.GLASSWRIGHT.method_5883(level.method_8410());
				if (g != null) {
					class_243 c = worldPoint(origin, rotation, 0, LENS_Y + 1, TERRACE_Z);
					class_243 focus = worldPoint(origin, rotation, 0, LENS_Y + 8, -1.5);
					class_243 lens = worldPoint(origin, rotation, 0, LENS_Y + 8, -13.5);
					class_243 away = c.method_1020(lens);
					g.method_5808(c.field_1352, c.field_1351, c.field_1350,
							(float) Math.toDegrees(Math.atan2(-away.field_1352, away.field_1350)), 0);
					g.method_5943(level, level.method_8404(wr), class_3730.field_16474, null);
					g.guard(c, wr, focus, lens);
					level.method_30771(g);
				}
			}
		}
		// Mirror mimics; the first one watches a line across the gallery.
		for (int i = 0; i < MIMIC_POSTS.size(); i++) {
			class_2338 post = MIMIC_POSTS.get(i);
			class_2338 at = origin.method_10081(rotate(post.method_10263(), post.method_10264(),
					post.method_10260(), rotation));
			if (!chunkBox.method_14662(at)) continue;
			MirrorMimic mimic = ModEntities.MIRROR_MIMIC.method_5883(level.method_8410());
			if (mimic == null) continue;
			mimic.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5,
					rotation.method_10503(class_2350.field_11043).method_10144(), 0);
			mimic.method_5943(level, level.method_8404(at), class_3730.field_16474, null);
			if (i == 0) {
				class_2338 line = origin.method_10081(rotate(post.method_10263(), 0, 35, rotation));
				class_2350 n = rotation.method_10503(class_2350.field_11035);
				mimic.post(at, false, class_243.method_24953(line),
						new class_243(n.method_10148(), 0, n.method_10165()));
			} else {
				mimic.post(at, true, null, null);
			}
			level.method_30771(mimic);
		}
		// Lens turrets, facing the dawnlens stand.
		for (class_2338 post : TURRET_POSTS) {
			class_2338 at = origin.method_10081(rotate(post.method_10263(), post.method_10264(),
					post.method_10260(), rotation));
			if (!chunkBox.method_14662(at)) continue;
			LensTurret turret = ModEntities.LENS_TURRET.method_5883(level.method_8410());
			if (turret == null) continue;
			// The target is the stand's column at the turret's own height, so the yaw is level.
			// post() gets that yaw and the stand's world position.
			class_2338 mid = origin.method_10081(rotate(DAWNLENS_STAND.method_10263(),
					post.method_10264(), DAWNLENS_STAND.method_10260(), rotation));
			float yaw = (float) Math.toDegrees(Math.atan2(
					-(mid.method_10263() - at.method_10263()), mid.method_10260() - at.method_10260()));
			turret.method_5808(at.method_10263() + 0.5, at.method_10264() + 0.05, at.method_10260() + 0.5, yaw, 0);
			turret.method_5943(level, level.method_8404(at), class_3730.field_16474, null);
			turret.post(yaw, origin.method_10081(rotate(DAWNLENS_STAND.method_10263(),
					DAWNLENS_STAND.method_10264(), DAWNLENS_STAND.method_10260(), rotation)));
			level.method_30771(turret);
		}
		// Each stand is linked with a fresh stack of its item and its seal cells in world space.
		for (Stand st : STANDS) {
			class_2338 at = origin.method_10081(rotate(st.at().method_10263(), st.at().method_10264(),
					st.at().method_10260(), rotation));
			if (!chunkBox.method_14662(at) || !(level.method_8321(at) instanceof RelicStandBlock.Entity e)) continue;
			e.link(new class_1799(st.item()), st.seal().stream()
					.map(c1 -> origin.method_10081(rotate(c1.method_10263(), c1.method_10264(),
							c1.method_10260(), rotation))).toList());
		}
		Function<class_2338, class_2338> wo = c1 -> origin.method_10081(rotate(c1.method_10263(),
				c1.method_10264(), c1.method_10260(), rotation));
		// The large sun links to the furnace heart; small ones to their stand.
		for (Sun s : SUNS) {
			class_2338 at = wo.apply(s.at());
			if (!chunkBox.method_14662(at) || !(level.method_8321(at) instanceof CaughtSunBlockEntity e)) continue;
			e.link(s.small() || HEARTS.isEmpty() ? null : wo.apply(HEARTS.get(0).at()),
					s.stand() == null ? null : wo.apply(s.stand()));
		}
		// The great lens points at the caught sun.
		class_2338 lensAt = wo.apply(new class_2338(0, ARCH_Y + 6, ARCH_Z));
		if (chunkBox.method_14662(lensAt)
				&& level.method_8321(lensAt) instanceof FoundryMechanismBlock.Entity lens)
			lens.link(wo.apply(SUN_AT));
		// Loot is applied only while the cache block is still in place, using chests/ plus the
		// table name through Melrovex.id.
		for (Cache cc : CACHES) {
			class_2338 at = wo.apply(cc.at());
			if (!chunkBox.method_14662(at)
					|| !level.method_8320(at).method_27852(ModBlocks.VESPERINE_CACHE)) continue;
			class_8934.method_54868(level, level.method_8409(), at,
					class_5321.method_29179(class_7924.field_50079, Melrovex.id("chests/" + cc.table())));
		}
		for (Dial dl : DIALS) {
			class_2338 at = wo.apply(dl.plinth());
			if (!chunkBox.method_14662(at) || !(level.method_8321(at) instanceof SundialBlock.Entity e)) continue;
			e.link(dl.hours().stream().map(wo).toList(), dl.pips().stream().map(wo).toList(),
					dl.line().stream().map(wo).toList(), dl.door().stream().map(wo).toList());
		}
		// Offering stands start out holding a mirrorward.
		for (class_2338 o : OFFERINGS) {
			// The stand is linked with class_1799.field_8037 and no seal, then given a mirrorward
			// through accept().
			class_2338 at = wo.apply(o);
			if (!chunkBox.method_14662(at) || !(level.method_8321(at) instanceof RelicStandBlock.Entity e)) continue;
			e.link(class_1799.field_8037, List.of());
			e.accept(ModItems.MIRRORWARD);
		}
		// Gardeners get no method_5943 call; they spawn at block centre with a random yaw, and
		// post() gets the spawn cell and the second point in world space.
		for (class_2338[] g : GARDENERS) {
			class_2338 at = wo.apply(g[0]);
			if (!chunkBox.method_14662(at)) continue;
			KilnReject gardener = ModEntities.KILN_REJECT.method_5883(level.method_8410());
			if (gardener == null) continue;
			gardener.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5,
					level.method_8409().method_43057() * 360f, 0);
			gardener.post(at, wo.apply(g[1]));
			level.method_30771(gardener);
		}
		// Keepers face n.method_10153(), where n is the rotated field_11035. keep() gets the spawn
		// cell, the watched cell's centre, n as a horizontal vector and the guarded stand.
		for (class_2338[] k : KEEPERS) {
			class_2338 at = wo.apply(k[0]);
			if (!chunkBox.method_14662(at)) continue;
			MirrorMimic mimic = ModEntities.MIRROR_MIMIC.method_5883(level.method_8410());
			if (mimic == null) continue;
			class_2350 n = rotation.method_10503(class_2350.field_11035);
			mimic.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5,
					n.method_10153().method_10144(), 0);
			mimic.method_5943(level, level.method_8404(at), class_3730.field_16474, null);
			mimic.keep(at, class_243.method_24953(wo.apply(k[1])),
					new class_243(n.method_10148(), 0, n.method_10165()), wo.apply(k[2]));
			level.method_30771(mimic);
		}
		// Feeds and mirrors were built in the same +x, -x, -z, +z order, so feed i and mirror i
		// serve the same mouth. Mapping each list keeps that order.
		for (Heart h : HEARTS) {
			class_2338 at = origin.method_10081(rotate(h.at().method_10263(), h.at().method_10264(),
					h.at().method_10260(), rotation));
			if (!chunkBox.method_14662(at)
					|| !(level.method_8321(at) instanceof FurnaceHeartBlock.Entity e)) continue;
			Function<class_2338, class_2338> w = c1 -> origin.method_10081(rotate(c1.method_10263(),
					c1.method_10264(), c1.method_10260(), rotation));
			e.link(h.feeds().stream().map(w).toList(), h.mirrors().stream().map(w).toList(),
					h.turnBells().stream().map(w).toList(), h.top().stream().map(w).toList(),
					h.wells().stream().map(w).toList(), w.apply(h.core()), w.apply(h.coreOut()));
		}
		// The drive is linked with its bell, the belt cells and the bridge cells in world space.
		for (Drive d : DRIVES) {
			class_2338 at = origin.method_10081(rotate(d.at().method_10263(), d.at().method_10264(),
					d.at().method_10260(), rotation));
			if (!chunkBox.method_14662(at)
					|| !(level.method_8321(at) instanceof AssemblyDriveBlock.Entity e)) continue;
			Function<class_2338, class_2338> w = c1 ->
					origin.method_10081(rotate(c1.method_10263(), c1.method_10264(), c1.method_10260(), rotation));
			e.link(w.apply(d.bell()), d.belt().stream().map(w).toList(),
					d.bridge().stream().map(w).toList());
		}
	}

	private FoundryLayout() {}
}
