package com.melrovex.spire;

import com.melrovex.Melrovex;
import com.melrovex.crashsite.VesperineCacheBlock;
import com.melrovex.furnish.BunkBlock;
import com.melrovex.furnish.CofferBlockEntity;
import com.melrovex.furnish.TallFurnishingBlock;
import com.melrovex.lift.HaloPlatform;
import com.melrovex.lift.LiftRailBlock;
import com.melrovex.lift.LitanyWellBlock;
import com.melrovex.light.LightFontBlock;
import com.melrovex.light.MirrorBlock;
import com.melrovex.light.MirrorFacing;
import com.melrovex.light.SanctumDoorBlock;
import com.melrovex.light.SkyLensBlock;
import com.melrovex.mob.PatrolSpawner;
import com.melrovex.mob.VesperineScout;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2399;
import net.minecraft.class_2401;
import net.minecraft.class_2465;
import net.minecraft.class_2470;
import net.minecraft.class_2488;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_2742;
import net.minecraft.class_2756;
import net.minecraft.class_3341;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5542;
import net.minecraft.class_5544;
import net.minecraft.class_7924;
import net.minecraft.class_8934;

/**
 * Landing Spire - a seven-storey tower rising from an octagonal courtyard.
 *
 * <h3>Coordinate frame</h3>
 * The layout is authored as a list of fill operations in tower-local coordinates around the
 * origin; {@link #place} rotates them into the world chunk by chunk.
 */
public final class LandingSpireLayout {
   /**
    * Storeys are numbered 0 to 6. STAGES adds one, so GATES and the per-floor patrol array in
    * place() have room for the ground-hall gate at index 0 plus one entry per storey.
    */
   public static final int FLOORS = 7;

   /** Width of each storey. */
   public static final int[] SIZE = {20, 18, 22, 18, 16, 14, 12};

   /** Z of the tower's central axis. */
   public static final int TZ = 8;

   /** Tower-local Y of the floor of storey {@code f}. */
   public static int floorY(int f) {
      // Storeys sit 13 apart from Y 13: storey 0 at 13, storey 6 at 91. segment() lays tiles at
      // this Y, walls on the next ten rows, the ceiling at +11 and the next storey's seam layer at
      // +12, so the stacks meet without a gap.
      return 13 + 13 * f;
   }

   /** Tower-local Y of the roof. */
   public static final int ROOF = floorY(FLOORS - 1) + 11;

   /** Tower-local Y of the summit platform. */
   public static final int SUMMIT = ROOF + 12;

   /** The two door leaves of the outer gate, in tower-local coordinates. */
   public static final class_2338[] GATE_DOORS =
      {new class_2338(-2, 0, -30), new class_2338(1, 0, -30)};

   /**
    * Equals f + 1 for the top storey, so the seals stairs(6, ...) puts into the roof share this
    * stage; the hidden-ledge bell on storey 6 is recorded with it too.
    */
   public static final int SEAL_STAGE = 7;
   /**
    * floorY(6) + 1 = 92, the first row above the top storey's tiles; dressFloors() puts the halo
    * socket block here from these same coordinates.
    */
   public static final class_2338 SOCKET = new class_2338(-2, floorY(6) + 1, 11);
   /**
    * (0, 105, 8), three above the roof on the tower axis. build() puts the bell block at this cell
    * and place() looks up its block entity here to set an offset.
    */
   public static final class_2338 BELL = new class_2338(0, ROOF + 3, 8);
   /**
    * The stage recorded for the bell at REST_HEART; 100 lies far outside the storey stages 0 to 7.
    */
   public static final int REST_STAGE = 100;
   /**
    * The pylon at (-22, -13) puts its top ring block at Y 11 * 7 - 1 + 5 = 81, exactly this cell;
    * sentinelsRest() drops that ring's record and places the puzzle bell over it.
    */
   public static final class_2338 REST_HEART = new class_2338(-22, 81, -13);
   /**
    * Two rows above the heart, so the ring recorded here gets dy = 81 - 83 = -2.
    */
   public static final class_2338 REST_HALO = new class_2338(-22, 83, -13);
   public static final class_2338 REST_MIRROR = new class_2338(-18, 81, -13);
   public static final class_2338 REST_DECK_MIN = new class_2338(-24, 78, -15);
   public static final class_2338 REST_DECK_MAX = new class_2338(-19, 81, -10);
   /**
    * Written onto the mirror block at REST_MIRROR; REST_RIDER_START is stored as an ordinal in the
    * rider segment's spawn entry and read back in place().
    */
   public static final MirrorFacing REST_MIRROR_START = MirrorFacing.FLAT_SOUTH;
   public static final MirrorFacing REST_RIDER_START = MirrorFacing.FLAT_EAST;
   /**
    * The rider entry's carry offset is 81 - 3 - 75 = 3, so place() gives the carried mirror a
    * world Y three above the segment's spawn block.
    */
   public static final class_2338 REST_RIDER = new class_2338(-18, 75, -13);

   /**
    * Receives tower-local coordinates after place() has undone the rotation; returning null leaves
    * whatever the level already holds, which lets one operation cover a box while touching only
    * some of its cells.
    */
   interface Fill {
      class_2680 at(int x, int y, int z);
   }

   /**
    * The box is half-open: x0..x1 - 1 and likewise for y and z, so box(x, y, z, x + 1, y + 1, z +
    * 1, s) fills one block. The static bounds loop and place() subtract one from the upper corner
    * for that reason.
    */
   record Op(int x0, int y0, int z0, int x1, int y1, int z1, Fill fill) {
   }

   /**
    * The rail block at grade beside a pylon and the facing the rail was given, both tower-local;
    * place() rotates both before spawning a platform.
    */
   record Platform(int x, int y, int z, class_2350 facing) {
   }

   /**
    * List order is paint order: place() replays it front to back per chunk, so anything appended
    * later overwrites earlier states at the same cell.
    */
   private static final List<Op> OPS = new ArrayList<>();
   private static final List<Platform> PLATFORMS = new ArrayList<>();
   public static final int STAGES = FLOORS + 1;

   /** A seal block in tower-local coordinates, with the stage that opens it. */
   public record Seal(int x, int y, int z, int openedBy) {
   }

   /** A guard post in tower-local coordinates. */
   public record Guard(int x, int y, int z, String kind, int floor) {
   }

   /**
    * Filled by seal() and by the second loop in bridges(); seal blocks written through box() and
    * sealBlock() directly, as in vault(), the storey 1 vault and the roof wall, do not appear
    * here.
    */
   private static final List<Seal> SEALS = new ArrayList<>();
   /**
    * Its order matters: place() picks scout roles by position in this list, and firstPost()
    * returns the first entry on a floor.
    */
   private static final List<Guard> GARRISON = new ArrayList<>();

   /** Chests, in tower-local coordinates - {@link #place} fills them with tables. */
   record Coffer(int x, int y, int z, String table) {
   }

   /** Orbiting halo rings, in tower-local coordinates + orbit params. */
   record Ring(int x, int y, int z, double dx, double dy, double dz, double radius) {
   }

   private static final List<Coffer> COFFERS = new ArrayList<>();
   private static final List<Ring> RINGS = new ArrayList<>();
   /**
    * Returns the live list that build() filled, not a copy.
    */
   static List<Ring> rings() { return RINGS; }

   /**
    * The single-block box puts the ring block while the record carries the orbit data; removing a
    * record later, as sentinelsRest() does, leaves the block in OPS.
    */
   private static void ring(int x, int y, int z, double dx, double dy, double dz, double radius) {
      box(x, y, z, x + 1, y + 1, z + 1, ModBlocks.HALO_RING.method_9564());
      RINGS.add(new Ring(x, y, z, dx, dy, dz, radius));
   }

   /** Puzzle bell spots {x, y, z, stage}. */
   private static final List<int[]> PUZZLE_BELLS = new ArrayList<>();

   /** Drifting-segment spawns {x, y, z, a, b [, carried mirror facing, carry height offset]}. */
   private static final List<int[]> SEGMENTS = new ArrayList<>();

   /** Concealed caches - placed as {@link com.melrovex.crashsite.VesperineCacheBlock}s. */
   private static final List<Coffer> CACHES = new ArrayList<>();

   /** Reward spots. */
   private static final List<int[]> REWARDS = new ArrayList<>();
   /**
    * Each entry holds x, y, z and two further values; in both entries dressFloors() adds, the last
    * value equals the stage of that storey's puzzle bells (2, then GALLERY_STAGE).
    */
   public static List<int[]> rewards() { return REWARDS; }

   /** Light font positions of the gallery puzzle. */
   private static final List<class_2338> LENSES = new ArrayList<>();
   /**
    * The stage recorded for the three bells of the storey 5 gallery puzzle.
    */
   public static final int GALLERY_STAGE = 6;
   /**
    * Font positions sit at floorY(5) + 2 = 80, one row above storey 5's first row.
    */
   public static List<class_2338> lenses() { return LENSES; }

   /** Stairwell folding-screen (gate) positions, by stage index. */
   private static final class_2338[] GATES = new class_2338[STAGES];

   /** The built layout's extent, with a band below grade for the foundation. */
   private static int minX, minY, minZ, maxX, maxY, maxZ;

   /** Depth the foundation packing reaches below grade. */
   private static final int FOUNDATION_DEPTH = 30;

   /**
    * The live list; entries are tower-local and unrotated, so callers apply rotate() and the
    * origin the way place() does.
    */
   public static List<Seal> seals() {
      return SEALS;
   }

   /**
    * Index 0 is the ground-hall gate and index f + 1 is storey f's gate, so valid floors are 0 to
    * 7; anything else throws ArrayIndexOutOfBoundsException.
    */
   public static class_2338 gate(int floor) {
      return GATES[floor];
   }

   /** Number of guards authored on one floor. */
   public static int garrisonSize(int floor) {
      // A linear scan; floor 1, for example, counts the three scouts and the priest garrison()
      // gives it, so the result is 4.
      int n = 0;
      for (Guard g : GARRISON) {
         if (g.floor == floor) n++;
      }
      return n;
   }

   private static class_2680 sealBlock() {
      return ModBlocks.SPIRE_SEAL.method_9564();
   }

   /**
    * Places the block through OPS and records it, so the seal both appears in the world and is
    * listed by seals().
    */
   private static void seal(int x, int y, int z, int openedBy) {
      box(x, y, z, x + 1, y + 1, z + 1, sealBlock());
      SEALS.add(new Seal(x, y, z, openedBy));
   }

   /**
    * Has to stay above the static block: static initializers run in textual order, and build()
    * reads AIR and every list declared earlier, so moving the block above these fields would run
    * build() against nulls.
    */
   private static final class_2680 AIR = class_2246.field_10124.method_9564();

   static {
      // Runs once at class initialization; everything below reads the lists it fills.
      build();
      // Extreme starting values so the first operation sets every bound.
      minX = minY = minZ = Integer.MAX_VALUE;
      maxX = maxY = maxZ = Integer.MIN_VALUE;
      // The upper corner is exclusive, hence the minus one, giving a box inclusive on both ends as
      // bounds() expects. With the undercroft floor at Y -7 as the lowest operation, minY ends at
      // -7 - 30 = -37.
      for (Op o : OPS) {
         minX = Math.min(minX, o.x0);
         minY = Math.min(minY, o.y0);
         minZ = Math.min(minZ, o.z0);
         maxX = Math.max(maxX, o.x1 - 1);
         maxY = Math.max(maxY, o.y1 - 1);
         maxZ = Math.max(maxZ, o.z1 - 1);
      }
      // Extend the box down so it also covers the foundation packing below grade.
      minY -= FOUNDATION_DEPTH;
   }

   // ── Palette ───────────────────────────────────────────────────────────────
   private static class_2680 stone() {
      // Each palette helper returns a fresh default state of one block; inlay, pillar and gap set
      // the same axis property, and callers of inlay pick the axis from the direction a band runs.
      return ModBlocks.SPIRE_STONE.method_9564();
   }

   private static class_2680 tiles() {
      return ModBlocks.SPIRE_TILES.method_9564();
   }

   private static class_2680 seam() {
      return ModBlocks.SPIRE_SEAM.method_9564();
   }

   private static class_2680 glass() {
      return ModBlocks.ROSE_SPIRE_GLASS.method_9564();
   }

   private static class_2680 engraved() {
      return ModBlocks.ENGRAVED_SPIRE_STONE.method_9564();
   }

   private static class_2680 inlay(class_2350.class_2351 axis) {
      return ModBlocks.SPIRE_INLAY.method_9564().method_11657(class_2465.field_11459, axis);
   }

   private static class_2680 pillar() {
      return ModBlocks.SPIRE_PILLAR.method_9564()
             .method_11657(class_2465.field_11459, class_2350.class_2351.field_11052);
   }

   private static class_2680 gap(class_2350.class_2351 axis) {
      return ModBlocks.SPIRE_LIGHT_GAP.method_9564().method_11657(class_2465.field_11459, axis);
   }

   /**
    * Pick the stone variant for one block. Inside the tower the courses repeat every storey;
    * the pylons repeat every 11 blocks; elsewhere they follow the height above grade, with a
    * hashed share of worn stone in the lowest courses.
    */
   static class_2248 course(int x, int y, int z) {
      // Spreads coordinates over 0..99 with three large multipliers and floorMod, so the result is
      // never negative and gives a fixed per-block share for the worn-stone test.
      int h = Math.floorMod(x * 73856093 ^ y * 19349663 ^ z * 83492791, 100);
      // Inside the tower means at least one row above storey 0's floor and within x -12..11, z
      // -4..19, which covers the widest storey (x -11..10, z -3..18) plus one block on each side.
      boolean tower = y >= floorY(0) + 1
                      && Math.abs(x + 0.5) < 12 && Math.abs((z + 0.5) - TZ) < 12;
      boolean pylon = false;
      // Pylon columns are the 9x9 squares around each pylon centre, which take in the 7-wide base
      // tier and the mast four blocks in.
      for (int[] pc : new int[][] {{21, -13}, {-22, -13}, {21, 28}, {-22, 28}}) {
         if (Math.abs(x - pc[0]) <= 4 && Math.abs(z - pc[1]) <= 4) pylon = true;
      }
      if (tower) {
         // Courses repeat per storey: with floorY(0) = 13, Y 14 gives r 1 (ashlar), 16 gives 3
         // (dark), 19 to 25 give 6..12 (thin), and the remaining rows stay plain.
         int r = Math.floorMod(y - floorY(0), 13);
         if (r == 1) return ModBlocks.SPIRE_STONE_ASHLAR;
         if (r == 3) return ModBlocks.SPIRE_STONE_DARK;
         if (r >= 6) return ModBlocks.SPIRE_STONE_THIN;
         return ModBlocks.SPIRE_STONE;
      }
      // Pylon tiers start every 11 rows in pylon(), so y % 11 restarts the pattern on each tier;
      // elsewhere r is the raw height above grade, so only the lowest rows get ashlar, worn, joint
      // and dark courses and everything from 6 up turns thin.
      int r = pylon ? y % 11 : y;
      if (r == 0) return ModBlocks.SPIRE_STONE_ASHLAR;
      if (r <= 2) {
         // Worn stone takes 9 in 100 outside the octagon of radius 25, which includes the curtain
         // wall, and 3 in 100 inside it.
         boolean outer = !inOct(x, z, 25);
         return h < (outer ? 9 : 3) ? ModBlocks.SPIRE_STONE_WORN : ModBlocks.SPIRE_STONE;
      }
      // The joint course at height 3 is skipped on pylons, so pylon tiers go from worn rows
      // straight to dark at 4.
      if (r == 3 && !pylon) return ModBlocks.SPIRE_STONE_JOINT;
      if (r == 4) return ModBlocks.SPIRE_STONE_DARK;
      if (r >= 6) return ModBlocks.SPIRE_STONE_THIN;
      return ModBlocks.SPIRE_STONE;
   }

   /**
    * Ground outside the flagstone ring: a hashed mix of four surface blocks, with its own mix
    * along the approach lane.
    */
   private static class_2680 ground(int x, int z) {
      // The same spreading hash as course() in two coordinates, with a fixed constant XORed in.
      int h = Math.floorMod(x * 73856093 ^ z * 19349663 ^ 0x5bd1e995, 100);
      // The lane is the six columns x -3..2 with z below -31, on the approach causeway.
      boolean lane = z < -31 && x >= -3 && x <= 2;
      // On the lane the first state takes 82 of 100, the second 12 and the third 6; the fourth
      // never appears there.
      if (lane) return h < 82 ? class_2246.field_10194.method_9564()
            : h < 94 ? class_2246.field_10253.method_9564()
            : class_2246.field_37556.method_9564();
      // Off the lane the split is 45, 25, 15 and 15 out of 100.
      if (h < 45) return class_2246.field_10194.method_9564();
      if (h < 70) return class_2246.field_10253.method_9564();
      if (h < 85) return class_2246.field_37556.method_9564();
      return class_2246.field_10255.method_9564();
   }

   private static class_2680 stairs(class_2350 facing) {
      return ModBlocks.SPIRE_STONE_STAIRS.method_9564()
             .method_11657(class_2510.field_11571, facing);
   }

   /**
    * The lambda captures s and returns it for every cell, so a box never leaves a cell untouched.
    */
   private static void box(int x0, int y0, int z0, int x1, int y1, int z1, class_2680 s) {
      OPS.add(new Op(x0, y0, z0, x1, y1, z1, (x, y, z) -> s));
   }

   /**
    * Unlike box(), the fill may vary per cell or return null to skip it.
    */
   private static void fn(int x0, int y0, int z0, int x1, int y1, int z1, Fill f) {
      OPS.add(new Op(x0, y0, z0, x1, y1, z1, f));
   }

   /**
    * Tests the block's centre, so the shape is symmetric about the line between x -1 and 0:
    * inOct(x, 0, 28) holds for x from -28 to 27.
    */
   static boolean inOct(int x, int z, double r) {
      double cx = x + 0.5, cz = z + 0.5;
      // A square of half-width r with corners cut where |cx| + |cz| exceeds about 1.414 r, which
      // gives an octagon.
      return Math.abs(cx) <= r && Math.abs(cz) <= r && Math.abs(cx) + Math.abs(cz) <= r * 1.4142857142857141;
   }

   /** Whether a tower-local column belongs to the site: courtyard, approach and pier decks. */
   static boolean footprint(int x, int z) {
      // Columns counted here get the foundation and surface layers in build() and packed stone
      // beneath them in place().
      if (inOct(x, z, 31)) return true;
      // The approach causeway.
      if (x >= -10 && x < 10 && z >= -48 && z < -31) return true;
      // The two round pier decks at the back.
      for (int px : new int[] {21, -22}) {
         // dist2 <= 36 is a disc of radius 6 around (21, 28) or (-22, 28).
         if (dist2(x, z, px, 28) <= 36) return true;
      }
      return false;
   }

   private static double dist2(int x, int z, int cx, int cz) {
      // The first factor is cast, so each product is taken in double and cannot overflow int.
      return (double) (x - cx) * (x - cx) + (double) (z - cz) * (z - cz);
   }

   // ── Build ─────────────────────────────────────────────────────────────────
   private static void build() {
      // Clear the site above grade.
      fn(-32, 0, -32, 32, 46, 32, (x, y, z) -> inOct(x, z, 31) ? AIR : null);
      // Clears a disc of radius 7 (dist2 <= 49) up to Y 45 around each pier, one block wider than
      // the radius-6 deck footprint() counts.
      for (int px : new int[] {21, -22}) {
         fn(px - 7, 0, 21, px + 8, 46, 36, (x, y, z) -> {
            return dist2(x, z, px, 28) <= 49 ? AIR : null;
         });
      }

      // Foundation course, then the ground surface.
      fn(-32, -2, -32, 32, -1, 36, (x, y, z) -> footprint(x, z) ? stone() : null);
      // Surface at Y -1: tiles inside the octagon of radius 28, hashed ground from there to the
      // site edge, nothing outside footprint().
      fn(-32, -1, -32, 32, 0, 36,
         (x, y, z) -> footprint(x, z) ? inOct(x, z, 28) ? tiles() : ground(x, z) : null);

      // Courtyard curtain wall with an inlay band below its top, open where the gatehouse stands.
      fn(-29, 0, -29, 29, 10, 29, (x, y, z) -> {
         // The band between octagons 25 and 28 is the wall, ten rows high (Y 0 to 9).
         if (inOct(x, z, 28) && !inOct(x, z, 25)) {
            // An eight-wide gap (x -4..3) where z is below -20 leaves the gatehouse gateway open.
            if (z < -20 && x >= -4 && x < 4) return AIR;
            // The top row takes inlay whose axis switches where |x| and |z| cross, so the band
            // runs along each wall face.
            return y == 9
               ? inlay(Math.abs(x + 0.5) > Math.abs(z + 0.5)
                  ? class_2350.class_2351.field_11051 : class_2350.class_2351.field_11048)
               : stone();
         }
         return null;
      });

      // Six wall towers, 7x7 stone shafts; desertersCorner() later carves its hideout inside the
      // one at (-29, 12).
      for (int[] t : new int[][] {{28, 12}, {28, -13}, {-29, 12}, {-29, -13}, {12, 28}, {-13, 28}}) {
         tower(t[0], t[1]);
      }
      // gatehouse() clears its gateway with air and gate() then writes the wall and doors at z -30
      // inside it; swapping the two calls would erase the doors.
      gatehouse();
      gate();
      // East hall spans x 13..20 and west hall x -21..-14; hall() opens a doorway in the wall of
      // each that faces the tower.
      hall(13, 21, true);
      hall(-21, -13, false);

      // Ground hall: x -12..11, z -4..19, twelve rows from Y 0, so its ceiling tiles sit at Y 11
      // and its shaft cells stay open.
      room(-12, -4, 12, 20, 0, 12);                                         // ground hall
      // Cuts the entrance through the hall wall at z -4, eight wide and eight high; the three gap
      // boxes after it frame the opening.
      box(-4, 0, -4, 4, 8, -3, AIR);                                        // hall entrance
      box(-5, 0, -4, -4, 9, -3, gap(class_2350.class_2351.field_11052));
      box(4, 0, -4, 5, 9, -3, gap(class_2350.class_2351.field_11052));
      box(-5, 8, -4, 5, 9, -3, gap(class_2350.class_2351.field_11048));
      // A 2x2 well fills Y -1 under the shaft cells, the floor cells room() left untouched.
      box(-1, -1, TZ - 1, 1, 0, TZ + 1,
         ModBlocks.LITANY_WELLS[0].method_9564().method_11657(LitanyWellBlock.AWAKE, true));

      // The same ring segment() draws per storey, here for the ground hall: Y 0 to 9 with a
      // three-high doorway.
      coreRing(0, 11);
      // All storeys are built before their stairs: stairs() cuts headroom through the floors
      // segment() laid and puts seals back into them, so the reverse order would let floor tiles
      // cover those seals.
      for (int f = 0; f < FLOORS; f++) segment(f);
      // f = -1 runs from the hall floor row at Y -1 up to storey 0, a rise of 14.
      stairs(-1, -1);                                  // ground hall → storey 0
      for (int f = 0; f < FLOORS; f++) {
         // Even storeys climb on the negative-x side (-1) and odd storeys on the positive-x side,
         // so each run sits opposite the one below.
         stairs(f, f % 2 == 0 ? -1 : 1);                // alternating sides
      }

      // Docks come after the storeys, so their doorways cut through storey 2's walls.
      docks();

      // Pylons stand at the four outer corners; their rings and platforms are recorded here,
      // before sentinelsRest() edits the one at (-22, -13).
      for (int[] p : new int[][] {{21, -13}, {-22, -13}, {21, 28}, {-22, 28}}) {
         pylon(p[0], p[1]);
      }

      // Bridges join storeys 1 and 4 to the pylons and seal their wall openings with stages 1 and
      // 4.
      for (int f : new int[] {1, 4}) {
         bridges(f);
      }

      // floorY(5) + 5 = 83. The ring block is at x 13, and its offset (-13.5, 0, -0.5) with radius
      // 14 points back toward the tower axis near x 0, z 8.
      int ringY = floorY(5) + 5;
      ring(13, ringY, 8, -13.5, 0, -0.5, 14);
      ascent();
      summit();

      // The bell block, written from literal coordinates that must match BELL for place() to find
      // its block entity.
      box(0, ROOF + 3, 8, 1, ROOF + 4, 9, ModBlocks.SPIRE_BELL.method_9564());

      // The ground-hall gate into the tower.
      foldGate(-4, -1, -10, class_2350.class_2351.field_11048, 8, 9);
      // A cell inside the eight-wide frame's opening at z -10, one row above grade.
      GATES[0] = new class_2338(0, 1, -10);

      // Posts are only recorded here; place() spawns the guards.
      garrison();
      // Furnishing runs after all structure so pieces overwrite walls and floors where they
      // overlap; secrets() goes last so its carving wins over both.
      dressCourtyard();
      dressGroundHall();
      dressHalls();
      dressBarracks();
      dressFloors();
      secrets();
   }

   /** Author the guard posts, floor by floor; {@link #place} spawns a guard at each. */
   private static void garrison() {
      // Floor 0 is the courtyard at grade; guard floors from 1 up stand on storey floor - 1.
      for (int[] p : new int[][] {{-8, -16}, {7, -12}, {-5, -22}, {12, -20}}) {
         GARRISON.add(new Guard(p[0], 0, p[1], "scout", 0));
      }

      // floorY(0) + 1 = 14, the first row above storey 0's tiles.
      int b = floorY(0) + 1;
      for (int[] p : new int[][] {{-3, 4}, {3, 3}, {-5, 13}}) {
         GARRISON.add(new Guard(p[0], b, p[1], "scout", 1));
      }
      GARRISON.add(new Guard(4, b, 12, "priest", 1));

      int c = floorY(1) + 1;
      for (int x : new int[] {-3, 3}) {
         GARRISON.add(new Guard(x, c, 11, "priest", 2));
      }

      // floorY(2) + 1 = 40; all four posts lie out on the docks, beyond storey 2's walls at x
      // -11..10, z -3..18.
      int d = floorY(2) + 1;                 // dock storey
      for (int[] p : new int[][] {{-22, 8}, {21, 8}, {0, 30}, {0, -14}}) {
         GARRISON.add(new Guard(p[0], d, p[1], "scout", 3));
      }
      // One warden on floor 4, storey 3, at Y 53.
      GARRISON.add(new Guard(0, floorY(3) + 1, 13, "warden", 4));
      GARRISON.add(new Guard(-3, floorY(4) + 1, 2, "scout", 5));
      // Floor 6 guards stand at floorY(5) + 2 = 80, in a triangle around z 8.
      int g = floorY(5) + 2;
      for (int[] p : new int[][] {{-4, -3}, {4, -3}, {0, 4}}) {
         GARRISON.add(new Guard(p[0], g, 8 + p[1], "sentinel", 6));
      }
   }

   /** Tag marking the tower and floor a guard belongs to. */
   public static String guardTag(class_2338 origin, class_2470 rotation, int floor) {
      // Built from the origin's three coordinates, the rotation's ordinal and the floor, so spires
      // at different origins or rotations get different tags.
      return "melrovex_spire." + origin.method_10263() + "." + origin.method_10264() + "." + origin.method_10260()
             + "." + rotation.ordinal() + "." + floor;
   }

   /** Tag marking the post a guard stands at. */
   public static String postTag(class_2338 at) {
      // Takes a world position; place() passes the guard's rotated spawn block.
      return "melrovex_post." + at.method_10263() + "." + at.method_10264() + "." + at.method_10260();
   }

   /** The vertical band of one floor, tower-local. */
   public static int[] floorBand(int floor) {
      // Floor 0 is Y 0..12 at grade; floor k from 1 up is the wall band of storey k - 1, so floor
      // 3 gives 40..51.
      return floor == 0 ? new int[] {0, 12} : new int[] {floorY(floor - 1) + 1, floorY(floor - 1) + 12};
   }

   /** The first guard post on a floor, or a spot at the foot of its band if it has none. */
   public static class_2338 firstPost(int floor) {
      // Follows GARRISON order, so floor 0 yields (-8, 0, -16).
      for (Guard g : GARRISON) {
         if (g.floor == floor) return new class_2338(g.x, g.y, g.z);
      }
      // Every floor from 0 to 6 has a post, so this serves floors such as 7, giving (0, 92, 8).
      return new class_2338(0, floorBand(floor)[0], TZ);
   }

   // ── Furnishing ──

   /** One furnished piece facing {@code facing}; tall pieces get both halves. */
   private static void piece(int x, int y, int z, class_2248 block, class_2350 facing) {
      // The facing is set on the default state before either half is chosen.
      class_2680 s = block.method_9564().method_11657(class_2383.field_11177, facing);
      // Tall pieces occupy y and y + 1, each cell with its own HALF value.
      if (block instanceof TallFurnishingBlock) {
         box(x, y, z, x + 1, y + 1, z + 1,
            s.method_11657(TallFurnishingBlock.HALF, class_2756.field_12607));
         box(x, y + 1, z, x + 1, y + 2, z + 1,
            s.method_11657(TallFurnishingBlock.HALF, class_2756.field_12609));
      } else {
         box(x, y, z, x + 1, y + 1, z + 1, s);
      }
   }

   /** A bunk, both halves, in two adjacent floor cells along {@code head}. */
   private static void bunk(int x, int y, int z, class_2350 head) {
      class_2680 s = ModBlocks.VESPERINE_BUNK.method_9564()
         .method_11657(class_2383.field_11177, head);
      box(x, y, z, x + 1, y + 1, z + 1, s.method_11657(BunkBlock.PART, class_2742.field_12557));
      // The second half goes one block along head from the first, at the same Y.
      class_2338 h = new class_2338(x, y, z).method_10093(head);
      box(h.method_10263(), y, h.method_10260(), h.method_10263() + 1, y + 1, h.method_10260() + 1,
         s.method_11657(BunkBlock.PART, class_2742.field_12560));
   }

   /** Furnish the courtyard. */
   private static void dressCourtyard() {
      piece(-7, 0, -5, ModBlocks.HERALD_BANNER, class_2350.field_11043);
      piece(6, 0, -5, ModBlocks.HERALD_BANNER, class_2350.field_11043);
      for (int x : new int[] {-11, -10, -9, 8, 9, 10}) {
         piece(x, 0, -5, ModBlocks.VOTIVE_RACK, class_2350.field_11043);
      }
      for (int x : new int[] {-3, 2}) {
         piece(x, 11, -27, ModBlocks.LITANY_LANTERN, class_2350.field_11043);
      }
      for (int x : new int[] {-3, 2}) {
         piece(x, 11, -25, ModBlocks.HANGING_CENSER, class_2350.field_11035);
      }
      // The runner stops at z -11 and resumes at -9, leaving z -10, where the ground-hall gate
      // frame put air in its opening.
      box(-1, 0, -24, 1, 1, -10, class_2246.field_10510.method_9564());
      box(-1, 0, -9, 1, 1, -5, class_2246.field_10510.method_9564());
      for (int x : new int[] {-4, 3}) {
         piece(x, 0, -12, ModBlocks.KNEELER, class_2350.field_11035);
      }

      for (int x : new int[] {-6, 5}) {
         piece(x, 0, -24, ModBlocks.HERALD_BANNER, class_2350.field_11035);
      }
      // Four racks on a diagonal from (13, -22) to (16, -19), where |x + 0.5| + |z + 0.5| stays at
      // 35, along the octagon's cut corner.
      for (int i = 0; i < 4; i++) {
         piece(13 + i, 0, -22 + i, ModBlocks.LANCE_RACK, class_2350.field_11039);
      }
      piece(12, 0, -23, ModBlocks.COLOUR_TANK, class_2350.field_11039);
      piece(17, 0, -18, ModBlocks.COLOUR_TANK, class_2350.field_11039);

      // Coffers run the mirrored diagonal; even i gets a second coffer stacked at Y 1, so i 0 and
      // 2 are two high.
      for (int i = 0; i < 4; i++) {
         coffer(-14 - i, 0, -22 + i, class_2350.field_11034, "spire_store");
         if (i % 2 == 0) coffer(-14 - i, 1, -22 + i, class_2350.field_11034, "spire_store");
      }
      piece(-18, 0, -18, ModBlocks.COLOUR_TANK, class_2350.field_11034);
      piece(-13, 0, -19, ModBlocks.STAR_CHART_TABLE, class_2350.field_11039);
      piece(-12, 0, -19, ModBlocks.KNEELER, class_2350.field_11039);

      // Two inlay lines in the surface row, only inside octagon 25 and skipping x -1..0 where the
      // runner lies.
      for (int dz : new int[] {-19, -15}) {
         fn(-25, -1, dz, 25, 0, dz + 1, (x, y, z) -> {
            return inOct(x, z, 25) && (x < -1 || x > 0) ? inlay(class_2350.class_2351.field_11048) : null;
         });
      }
      // Six pillars flank the runner, each topped by a rack; the x -3 row and the x 2 row take
      // opposite facings.
      for (int x : new int[] {-3, 2}) {
         for (int z : new int[] {-22, -18, -14}) {
            box(x, 0, z, x + 1, 1, z + 1, pillar());
            piece(x, 1, z, ModBlocks.VOTIVE_RACK, x < 0 ? class_2350.field_11034 : class_2350.field_11039);
         }
      }

      // A raised dais with a step on its west edge.
      fn(8, 0, -17, 12, 1, -12, (x, y, z) -> {
         // The x 8 column is a stair; the rest of the 4x5 dais is one tiled row at Y 0.
         if (x == 8) return stairs(class_2350.field_11034);
         return tiles();
      });
      for (int z : new int[] {-16, -13}) {
         piece(11, 1, z, ModBlocks.HERALD_BANNER, class_2350.field_11039);
      }
      piece(10, 1, -15, ModBlocks.STAR_CHART_TABLE, class_2350.field_11039);

      for (int x : new int[] {5, 6}) {
         for (int z = -16; z <= -13; z++) {
            piece(x, 0, z, ModBlocks.KNEELER, class_2350.field_11034);
         }
      }

      // A capped pillar ringed by votive racks.
      box(-10, 0, -14, -9, 3, -13, pillar());
      // Pillar up to Y 2, engraved stone at 3 and a slab at 4.
      box(-10, 3, -14, -9, 4, -13, engraved());
      box(-10, 4, -14, -9, 5, -13, ModBlocks.SPIRE_STONE_SLAB.method_9564());
      // The third value picks the facing through class_2350.method_10139; one rack stands on each
      // side of the pillar.
      for (int[] v : new int[][] {{-12, -14, 1}, {-8, -14, 3}, {-10, -16, 0}, {-10, -12, 2}}) {
         piece(v[0], 0, v[1], ModBlocks.VOTIVE_RACK, class_2350.method_10139(v[2]));
      }
      // A slab-bordered bed of pale stalks.
      fn(-13, 0, -9, -8, 1, -6, (x, y, z) -> {
         // Only the rim gets slabs; null elsewhere leaves the courtyard tiles, which the next two
         // boxes replace with ground and stalks.
         if (x == -13 || x == -9 || z == -9 || z == -7) return ModBlocks.SPIRE_STONE_SLAB.method_9564();
         return null;
      });
      box(-12, -1, -8, -9, 0, -7, class_2246.field_10253.method_9564());
      box(-12, 0, -8, -9, 1, -7, ModBlocks.PALE_STALKS.method_9564());
      // The third value is written into a numeric property of the snow layer state.
      for (int[] m : new int[][] {{-12, -24, 2}, {-11, -24, 1}, {-12, -23, 1}, {-10, -24, 1},
                                  {11, -24, 2}, {10, -24, 1}, {9, -24, 1},
                                  {-13, -6, 1}, {12, -6, 1}, {12, -7, 2}}) {
         box(m[0], 0, m[1], m[0] + 1, 1, m[1] + 1,
            ModBlocks.ASHEN_SNOW.method_9564()
               .method_11657(class_2488.field_11518, m[2]));
      }
   }

   /** The outer gate wall, its doors, and the approach beyond it. */
   private static void gate() {
      // The gate wall takes GATE_DOORS' z (-30), so doors and wall line up.
      int z = GATE_DOORS[0].method_10260();
      fn(-4, 0, z, 4, 12, z + 1, (x, y, zz) -> {
         // Windows fill x -3..2 on rows 6 to 9; row 10 is the inlay band.
         if (y >= 6 && y <= 9 && x >= -3 && x <= 2) return glass();
         if (y == 10) return inlay(class_2350.class_2351.field_11048);
         return stone();
      });
      class_2680 door = ModBlocks.SANCTUM_DOORS[0].method_9564()
         .method_11657(SanctumDoorBlock.FACING, class_2350.field_11043);
      for (class_2338 leaf : GATE_DOORS) {
         // SanctumDoorBlock.partPos gives nine positions per leaf; each gets the door state with
         // its part index.
         for (int part = 0; part < 9; part++) {
            class_2338 p = SanctumDoorBlock.partPos(leaf, class_2350.field_11043, part);
            box(p.method_10263(), p.method_10264(), p.method_10260(),
                  p.method_10263() + 1, p.method_10264() + 1, p.method_10260() + 1,
                  door.method_11657(SanctumDoorBlock.PART, part));
         }
      }
      // One bellstone at each end of the wall, x -4 and x 3, at Y 1.
      for (int x : new int[] {-4, 3}) box(x, 1, z, x + 1, 2, z + 1,
            ModBlocks.BELLSTONES[0].method_9564());

      // The causeway repeats the site's layering for z -48..-32: stone at Y -2, hashed ground at
      // -1 and air from 0 to 11.
      fn(-10, -2, -48, 10, -1, -31, (x, y, zz) -> stone());
      fn(-10, -1, -48, 10, 0, -31, (x, y, zz) -> ground(x, zz));
      fn(-10, 0, -48, 10, 12, -31, (x, y, zz) -> AIR);

      // A sky lens and a mirror on pillars either side of the approach.
      for (int s : new int[] {-1, 1}) {
         // One pair per side: lens at x -8 and mirror at x -4, or lens at 7 and mirror at 3, all
         // on pillars at z -36.
         int lx = s < 0 ? -8 : 7, mx = s < 0 ? -4 : 3;
         box(lx, 0, -36, lx + 1, 1, -35, pillar());
         box(lx, 1, -36, lx + 1, 2, -35,
            ModBlocks.SKY_LENSES[0].method_9564()
               .method_11657(SkyLensBlock.FACING,
                  s < 0 ? class_2350.field_11034 : class_2350.field_11039));
         box(mx, 0, -36, mx + 1, 1, -35, pillar());
         box(mx, 1, -36, mx + 1, 2, -35,
            ModBlocks.MIRRORS[0].method_9564()
               .method_11657(MirrorBlock.MIRROR,
                  s < 0 ? MirrorFacing.FLAT_NORTH : MirrorFacing.FLAT_WEST));
      }
      for (int x : new int[] {-9, 8}) {
         piece(x, 0, -33, ModBlocks.HERALD_BANNER, class_2350.field_11043);
      }
      for (int x : new int[] {-5, 4}) {
         piece(x, 0, -40, ModBlocks.KNEELER, class_2350.field_11043);
      }
   }

   /** A coffer piece plus its loot table - {@link #place} fills it. */
   private static void coffer(int x, int y, int z, class_2350 facing, String table) {
      // Records the table name; the chest is only a furnished piece until place() finds its block
      // entity.
      piece(x, y, z, ModBlocks.VESPERINE_COFFER, facing);
      COFFERS.add(new Coffer(x, y, z, table));
   }

   /** Furnish the ground hall. */
   private static void dressGroundHall() {
      piece(-6, 0, -3, ModBlocks.HERALD_BANNER, class_2350.field_11035);
      piece(5, 0, -3, ModBlocks.HERALD_BANNER, class_2350.field_11035);

      for (int x : new int[] {-3, -2, 1, 2}) {
         for (int z : new int[] {-1, 1, 3}) {
            piece(x, 0, z, ModBlocks.KNEELER, class_2350.field_11035);
         }
      }
      for (int x : new int[] {-6, -5, -4, 3, 4, 5}) {
         piece(x, 0, 18, ModBlocks.VOTIVE_RACK, class_2350.field_11043);
      }
      // An eleven-long, three-high lattice screen along x 10.
      for (int z = 5; z <= 15; z++) {
         for (int y = 0; y < 3; y++) {
            piece(10, y, z, ModBlocks.HYMNAL_LATTICE, class_2350.field_11039);
         }
      }
      for (int z : new int[] {14, 17}) {
         piece(-11, 2, z, ModBlocks.HERALD_BANNER, class_2350.field_11034);
      }

      piece(7, 0, 3, ModBlocks.STAR_CHART_TABLE, class_2350.field_11043);
      coffer(9, 0, 17, class_2350.field_11039, "spire_store");
      piece(-1, 0, 18, ModBlocks.RELIQUARY_NICHE, class_2350.field_11043);

      for (int[] p : new int[][] {{-1, 1}, {0, 15}}) {
         piece(p[0], 10, p[1], ModBlocks.HANGING_CENSER, class_2350.field_11043);
      }
      // Two colonnades with an inlay beam and lanterns.
      for (int x : new int[] {-6, 5}) {
         for (int z : new int[] {1, 6, 11, 16}) {
            box(x, 0, z, x + 1, 10, z + 1, pillar());
         }
         // Beam at Y 10 from z 1 to 16 over the four pillar tops, one row below the hall ceiling
         // at Y 11.
         box(x, 10, 1, x + 1, 11, 17, inlay(class_2350.class_2351.field_11051));
         for (int z : new int[] {3, 8, 13}) piece(x, 9, z, ModBlocks.LITANY_LANTERN, class_2350.field_11043);
      }
      // Runner from the entrance at z -3 to z 4.
      box(-1, 0, -3, 1, 1, 5, class_2246.field_10510.method_9564());
      for (int x : new int[] {-3, 2}) piece(x, 0, -3, ModBlocks.VOTIVE_RACK, class_2350.field_11035);
      for (int x : new int[] {-11, 10}) piece(x, 0, -3, ModBlocks.COLOUR_TANK, class_2350.field_11035);
      for (int x : new int[] {-3, -2, 1, 2}) {
         for (int y = 0; y < 2; y++) piece(x, y, 18, ModBlocks.HYMNAL_LATTICE, class_2350.field_11043);
      }
   }

   /** Furnish the east and west side halls. */
   private static void dressHalls() {
      // East hall: racks along the outer wall and stores at both ends.
      for (int z = -7; z <= 12; z++) {
         // Racks two high along x 19 for z -7..12, inside the east hall's walls at z -8 and 13.
         for (int y = 0; y < 2; y++) {
            piece(19, y, z, ModBlocks.LANCE_RACK, class_2350.field_11039);
         }
      }
      for (int z : new int[] {-7, -6, -5, 9, 10, 11}) {
         // Java's % keeps the sign, so z -6 and 10 get two coffers while -7, -5, 9 and 11 get one.
         for (int y = 0; y < (z % 2 == 0 ? 2 : 1); y++) {
            coffer(14, y, z, class_2350.field_11034, "spire_store");
         }
      }
      piece(16, 0, 12, ModBlocks.HERALD_BANNER, class_2350.field_11043);
      for (int z : new int[] {-4, 2, 8}) piece(16, 10, z, ModBlocks.LITANY_LANTERN, class_2350.field_11043);

      // West hall: lattices along both walls, the inner one open opposite the doorway.
      for (int z = -7; z <= 12; z++) {
         // The outer lattice at x -20 is unbroken; the inner one at -15 skips z 1..5, one block
         // past each side of the doorway hall() cut at z 2..4.
         for (int y = 0; y < 3; y++) {
            piece(-20, y, z, ModBlocks.HYMNAL_LATTICE, class_2350.field_11034);
            if (z < 1 || z > 5) {
               piece(-15, y, z, ModBlocks.HYMNAL_LATTICE, class_2350.field_11039);
            }
         }
      }
      piece(-17, 0, 3, ModBlocks.STAR_CHART_TABLE, class_2350.field_11034);
      for (int z : new int[] {-3, -1, 7, 9}) {
         piece(-17, 0, z, ModBlocks.KNEELER, class_2350.field_11039);
      }

      piece(-18, 0, -7, ModBlocks.RELIQUARY_NICHE, class_2350.field_11035);
      for (int z : new int[] {-4, 3, 10}) {
         piece(-18, 10, z, ModBlocks.HANGING_CENSER, class_2350.field_11043);
      }

      // A cracked lander hull embedded in the east hall.
      for (int z = 9; z <= 11; z++) {
         // The hull piece is two wide at x 17..18 and two high, except a three-high middle at z
         // 10.
         for (int yy = 0; yy < (z == 10 ? 3 : 2); yy++) {
            box(17, yy, z, 19, yy + 1, z + 1, ModBlocks.CRACKED_LANDER_HULL.method_9564());
         }
      }
      piece(14, 0, 1, ModBlocks.COLOUR_TANK, class_2350.field_11034);
      piece(14, 0, 5, ModBlocks.COLOUR_TANK, class_2350.field_11034);

      // Inlay in the floor row Y -1 down the middle of the east hall, x 16..17.
      fn(16, -1, -7, 18, 0, 13, (x, y, z) -> inlay(class_2350.class_2351.field_11051));

      piece(17, 0, -7, ModBlocks.HERALD_BANNER, class_2350.field_11035);

      // Tables at x -18, each with a rack beside it at x -17.
      for (int z : new int[] {-5, 0, 6, 11}) {
         piece(-18, 0, z, ModBlocks.STAR_CHART_TABLE, class_2350.field_11034);
         piece(-17, 0, z, ModBlocks.VOTIVE_RACK, class_2350.field_11034);
      }
      for (int z : new int[] {0, 7}) {
         piece(-18, 10, z, ModBlocks.LITANY_LANTERN, class_2350.field_11043);
      }
      piece(-17, 0, 12, ModBlocks.HERALD_BANNER, class_2350.field_11043);
   }

   /** A puzzle bell at {@code x,y,z}, recorded with the stage it belongs to. */
   private static void puzzleBell(int x, int y, int z, int stage) {
      // Like seal(), puts the block and records it, here with its stage.
      box(x, y, z, x + 1, y + 1, z + 1, ModBlocks.BELLSTONES[0].method_9564());
      PUZZLE_BELLS.add(new int[] {x, y, z, stage});
   }

   /** The puzzle bells placed above, as {x, y, z, stage}. */
   public static List<int[]> puzzleBells() {
      return PUZZLE_BELLS;
   }

   /** Litany lanterns hung at ceiling height of the storey starting at {@code y}. */
   private static void lanterns(int y, int[][] at) {
      // y is a storey's first row, so +9 is the row under the ceiling tile segment() puts at
      // floorY + 11.
      for (int[] p : at) {
         piece(p[0], y + 9, p[1], ModBlocks.LITANY_LANTERN, class_2350.field_11043);
      }
   }

   /** Furnish storeys 1 to 6, with their light puzzles and vaults. */
   private static void dressFloors() {
      // Storey 1.
      int y = floorY(1) + 1;
      // Storey 1 furnishing starts at Y 27.
      for (int x : new int[] {-5, -4, -3, 2, 3, 4}) {
         for (int z = 1; z <= 3; z++) piece(x, y, z, ModBlocks.KNEELER, class_2350.field_11035);
      }
      // Runner x -1..0, z 0..5.
      box(-1, y, 0, 1, y + 1, 6, class_2246.field_10510.method_9564());
      for (int x : new int[] {-2, 1}) {
         piece(x, y, 5, ModBlocks.VOTIVE_RACK, class_2350.field_11043);
      }
      box(1, y, 13, 4, y + 1, 14, engraved());
      // Light font and mirrors of the storey's light puzzle.
      box(-9, y + 1, 0, -8, y + 2, 1,
         ModBlocks.LIGHT_FONTS[0].method_9564().method_11657(LightFontBlock.FACING, class_2350.field_11034));
      // Pillars lift the mirrors to the font's row, Y + 1; the font sits in x -9, storey 1's low-x
      // wall column (the storey spans x -9..8).
      for (int[] m : new int[][] {{-6, 0}, {-6, 11}}) {
         box(m[0], y, m[1], m[0] + 1, y + 1, m[1] + 1, pillar());
      }
      box(-6, y + 1, 0, -5, y + 2, 1,
         ModBlocks.MIRRORS[0].method_9564().method_11657(MirrorBlock.MIRROR, MirrorFacing.FLAT_NORTH));
      box(-6, y + 1, 11, -5, y + 2, 12,
         ModBlocks.MIRRORS[0].method_9564().method_11657(MirrorBlock.MIRROR, MirrorFacing.FLAT_EAST));
      box(2, y, 11, 3, y + 1, 12, pillar());
      // A splitting prism on a pillar, with puzzle bells at z 13 and z 4 recorded for stage 2.
      box(2, y + 1, 11, 3, y + 2, 12, ModBlocks.SPLITTING_PRISMS[0].method_9564());
      puzzleBell(2, y + 1, 13, 2);
      box(2, y, 4, 3, y + 1, 5, pillar());
      puzzleBell(2, y + 1, 4, 2);
      for (int x : new int[] {0, 3}) piece(x, y, 14, ModBlocks.HERALD_BANNER, class_2350.field_11043);
      for (int x : new int[] {0, 3}) piece(x, y, 12, ModBlocks.VOTIVE_RACK, class_2350.field_11043);
      // Lattice screen x 1..5 on z 15, two high.
      for (int x = 1; x <= 5; x++) {
         for (int yy = 0; yy < 2; yy++) piece(x, y + yy, 15, ModBlocks.HYMNAL_LATTICE, class_2350.field_11043);
      }
      // A small sealed vault behind a sigil lock.
      fn(5, y, 5, 8, y + 4, 10, (x, yy, z) -> {
         // Walls on x 5 and on z 5 and 9; the high-x side meets storey 1's own wall at x 8.
         if (x != 5 && z != 5 && z != 9) return AIR;
         return stone();
      });
      box(5, y + 4, 5, 8, y + 5, 10, tiles());
      // Written through box() rather than seal(), so this door is not in SEALS.
      box(6, y, 5, 7, y + 2, 6, sealBlock());
      // The lock's floor property is 1, the same as the storey.
      box(7, y + 1, 5, 8, y + 2, 6,
         ModBlocks.SIGIL_LOCK.method_9564()
            .method_11657(SigilLockBlock.field_11177, class_2350.field_11043)
            .method_11657(SigilLockBlock.FLOOR, 1));
      for (int x : new int[] {6, 7}) coffer(x, y, 8, class_2350.field_11043, "spire_vault");
      piece(6, y + 3, 7, ModBlocks.LITANY_LANTERN, class_2350.field_11043);
      // Its first three values place it one row above the stage-2 bell at (2, Y + 1, 13).
      REWARDS.add(new int[] {2, y + 2, 13, 1, 2});
      for (int z : new int[] {2, 5}) {
         piece(-8, y, z, ModBlocks.RELIQUARY_NICHE, class_2350.field_11034);
      }
      for (int[] p : new int[][] {{-4, 2}, {3, 2}, {-4, 12}}) {
         piece(p[0], y + 9, p[1], ModBlocks.HANGING_CENSER, class_2350.field_11043);
      }
      lanterns(y, new int[][] {{-5, 7}, {4, 7}, {-1, 13}, {0, 1}});

      // Storey 2: the dock storey.
      y = floorY(2) + 1;
      // An inlay cross in the floor row: along x on z 7..8 except x -2..1, and along z on x -1..0
      // except z 6..9, so the core ring area is left out.
      fn(-10, y - 1, 7, 10, y, 9, (x, yy, z) ->
         (x >= -2 && x <= 1) ? null : inlay(class_2350.class_2351.field_11048));
      fn(-1, y - 1, -2, 1, y, 18, (x, yy, z) ->
         (z >= 6 && z <= 9) ? null : inlay(class_2350.class_2351.field_11051));
      // Two stacked coffers at (-10, 3) and a two-high block of hull at x -10..-9, z 10..11.
      for (int yy = 0; yy < 2; yy++) {
         coffer(-10, y + yy, 3, class_2350.field_11034, "spire_store");
         box(-10, y + yy, 10, -8, y + yy + 1, 12, ModBlocks.CRACKED_LANDER_HULL.method_9564());
      }
      // A windowed partition wall, its doorway sealed until stage 3.
      int dockY = y;
      // The lambda reads dockY, not y, because y is reassigned later in the method and a captured
      // local must be effectively final.
      fn(-5, y, -2, -4, y + 9, 18, (x, yy, z) -> {
         // r counts rows above the dock storey's first row, so windows take r 2..5 and the inlay r
         // 8.
         int r = yy - dockY;
         if (z != 7 && z != 8) {
            // Java's % makes z -2 give -2, so pillars stand only at z 2, 12 and 17 along this
            // wall.
            if (z % 5 == 2) return pillar();
            return r >= 2 && r <= 5 ? glass() : r == 8 ? inlay(class_2350.class_2351.field_11051) : stone();
         }
         // In the doorway at z 7..8 the lowest three rows are left alone for the seals that
         // follow; above them is stone.
         return r < 3 ? null : stone();
      });
      // Six seals, two wide and three high, opened by stage 3.
      for (int z = 7; z <= 8; z++) {
         for (int yy = 0; yy < 3; yy++) {
            seal(-5, y + yy, z, 3);
         }
      }
      // Bridge anchors run along z -4 and then along x -13, just outside storey 2's walls (x
      // -11..10, z -3..18) and level with its tiles.
      for (int x = -13; x <= -3; x++) {
         box(x, y - 1, -4, x + 1, y, -3, ModBlocks.BRIDGE_ANCHOR.method_9564());
      }
      for (int z = -3; z <= 5; z++) {
         box(-13, y - 1, z, -12, y, z + 1, ModBlocks.BRIDGE_ANCHOR.method_9564());
      }
      box(-14, y - 1, -5, -13, y + 2, -4, pillar());
      box(-13, y + 1, -5, -12, y + 2, -4,
         class_2246.field_10363.method_9564()
            .method_11657(class_2401.field_11007, class_2738.field_12471)
            .method_11657(class_2401.field_11177, class_2350.field_11034));
      // The dock on the positive-z side lays deck at z 19 + i for i 0..21, so z 40 is its last
      // cell; the coffer stands at its far end on the centre column.
      coffer(0, y, 40, class_2350.field_11043, "spire_dock_sigil");
      // x -10..-8, z 13..17, sealed door at x -9, lock at x -8, sigil floor 2.
      vault(-10, -8, 13, 17, y, -9, -8, class_2350.field_11043, 2);
      coffer(-9, y, 3, class_2350.field_11034, "spire_store");
      for (int z = 2; z <= 4; z++) {
         piece(9, y, z, ModBlocks.COLOUR_TANK, class_2350.field_11039);
      }
      for (int z = 13; z <= 14; z++) {
         coffer(9, y, z, class_2350.field_11039, "spire_store");
      }
      for (int x : new int[] {-4, 3}) {
         piece(x, y, -2, ModBlocks.HERALD_BANNER, class_2350.field_11035);
      }
      piece(-4, y, 17, ModBlocks.HERALD_BANNER, class_2350.field_11043);
      piece(-6, y, -1, ModBlocks.STAR_CHART_TABLE, class_2350.field_11035);
      piece(-6, y, 0, ModBlocks.KNEELER, class_2350.field_11043);
      lanterns(y, new int[][] {{-5, 3}, {4, 3}, {-5, 13}, {4, 13}});

      // Storey 3.
      y = floorY(3) + 1;
      // Lance racks two high along z 0 from x -6 to 3, then along x -8 for z 1..7.
      for (int x = -6; x <= 3; x++) {
         for (int yy = 0; yy < 2; yy++) piece(x, y + yy, 0, ModBlocks.LANCE_RACK, class_2350.field_11035);
      }
      for (int z = 1; z <= 7; z++) {
         for (int yy = 0; yy < 2; yy++) piece(-8, y + yy, z, ModBlocks.LANCE_RACK, class_2350.field_11034);
      }
      // An octagonal inlay band in the floor row, between radii 4.5 and 5.5 around the shaft at z
      // 8.
      fn(-6, y - 1, 2, 6, y, 14, (x, yy, z) ->
         inOct(x, z - 8, 5.5) && !inOct(x, z - 8, 4.5) ? inlay(class_2350.class_2351.field_11048) : null);
      // Two pillars at x 1 and 4 with an inlay lintel at Y + 4 spanning x 1..4.
      for (int x : new int[] {1, 4}) {
         box(x, y, 15, x + 1, y + 4, 16, pillar());
      }
      box(1, y + 4, 15, 5, y + 5, 16, inlay(class_2350.class_2351.field_11048));
      piece(2, y + 3, 15, ModBlocks.HANGING_CENSER, class_2350.field_11043);
      coffer(-8, y, 13, class_2350.field_11034, "spire_store");
      coffer(-8, y, 14, class_2350.field_11034, "spire_store");
      lanterns(y, new int[][] {{-5, 3}, {3, 3}, {-5, 12}, {3, 12}});

      // Storey 4: the machine room.
      y = floorY(4) + 1;

      // Colour tanks at z 2, 4, 6 and 8 on x 6.
      for (int z = 2; z <= 8; z += 2) {
         piece(6, y, z, ModBlocks.COLOUR_TANK, class_2350.field_11039);
      }
      fn(5, y - 1, 2, 6, y, 9, (x, yy, z) -> inlay(class_2350.class_2351.field_11051));
      fn(2, y - 1, 7, 5, y, 8, (x, yy, z) -> inlay(class_2350.class_2351.field_11048));
      // Struts at z 1 rise ten rows from the floor; their beams run at Y + 9 along z 2..5.
      for (int x : new int[] {-3, 0, 3}) {
         box(x, y, 1, x + 1, y + 10, 2, ModBlocks.SEAM_STRUT.method_9564());
         box(x, y + 9, 2, x + 1, y + 10, 6, inlay(class_2350.class_2351.field_11051));
      }
      lanterns(y, new int[][] {{-2, 4}, {2, 4}, {2, 11}});
      // Saved for the segment entries below.
      int my = y;
      // A raised gallery reached by a short stair, with drifting segments above it.
      box(-6, y, 2, -3, y + 4, 6, stone());
      // Walkway tiles at Y + 4: one wide at x -4 for z 2..8 over the solid block, and x 3..4 for z
      // 2..8 on the other side, carried by pillars.
      box(-4, y + 4, 2, -3, y + 5, 9, tiles());
      box(-4, y, 8, -3, y + 4, 9, pillar());
      box(3, y + 4, 2, 5, y + 5, 9, tiles());
      for (int[] p : new int[][] {{3, 2}, {4, 8}}) box(p[0], y, p[1], p[0] + 1, y + 4, p[1] + 1, pillar());
      // Four stair rows climb from z 12 at Y to z 9 at Y + 3, so the next step up is the tiled
      // walkway at Y + 4, z 8.
      for (int i = 0; i < 4; i++) box(3, y + i, 12 - i, 5, y + i + 1, 13 - i, stairs(class_2350.field_11043));
      // Two segments hover at walkway height, Y + 4, over z 3.
      SEGMENTS.add(new int[] {-2, my + 4, 3, 150, 0});
      SEGMENTS.add(new int[] {1, my + 4, 3, 190, 2});
      // The coffer stands on the x -4 walkway, on top of its tile row.
      coffer(-4, y + 5, 2, class_2350.field_11034, "spire_machine_sigil");
      // Vault x -3..-1, z 10..13, door x -2, lock x -1, floor 3.
      vault(-3, -1, 10, 13, y, -2, -1, class_2350.field_11043, 3);

      // Storey 5: the gallery light puzzle.
      y = floorY(5) + 1;
      // Four small rings at Y + 7, each with no offset and radius 0.9.
      for (int[] p : new int[][] {{-5, 11}, {-6, 9}, {-2, 2}, {1, 2}}) {
         ring(p[0], y + 7, p[1], 0, 0, 0, 0.9);
      }
      piece(-6, y + 3, 6, ModBlocks.HERALD_BANNER, class_2350.field_11034);
      lanterns(y, new int[][] {{-3, 5}, {2, 5}, {-1, 11}});

      // Three light fonts, each with a mirror set the wrong way and a bell to strike.
      int[][] lens = {{-7, 10}, {2, 1}, {2, 14}};
      class_2350[] shine = {class_2350.field_11034, class_2350.field_11035, class_2350.field_11043};
      int[][] mirror = {{-3, 10}, {2, 4}, {2, 10}};
      MirrorFacing[] wrong = {MirrorFacing.FLAT_EAST, MirrorFacing.FLAT_EAST, MirrorFacing.FLAT_NORTH};
      int[][] bell = {{-3, 6}, {-1, 4}, {-1, 10}};
      // Index i ties font i to its beam direction, its mirror, its starting facing and its bell,
      // so the five arrays must stay the same length and order.
      for (int i = 0; i < 3; i++) {
         // Fonts start with SIGNAL set; an engraved block caps each one.
         box(lens[i][0], y + 1, lens[i][1], lens[i][0] + 1, y + 2, lens[i][1] + 1,
            ModBlocks.LIGHT_FONTS[0].method_9564()
               .method_11657(LightFontBlock.FACING, shine[i])
               .method_11657(LightFontBlock.SIGNAL, true));
         box(lens[i][0], y + 2, lens[i][1], lens[i][0] + 1, y + 3, lens[i][1] + 1, engraved());
         // The recorded position is the font cell itself, tower-local.
         LENSES.add(new class_2338(lens[i][0], y + 1, lens[i][1]));
         int[] m = mirror[i];
         box(m[0], y, m[1], m[0] + 1, y + 1, m[1] + 1, pillar());
         box(m[0], y + 1, m[1], m[0] + 1, y + 2, m[1] + 1,
            ModBlocks.MIRRORS[0].method_9564()
               .method_11657(MirrorBlock.MIRROR, wrong[i]));
         box(bell[i][0], y, bell[i][1], bell[i][0] + 1, y + 1, bell[i][1] + 1, pillar());
         // Each bell stands on its own pillar, one row up, recorded for GALLERY_STAGE.
         puzzleBell(bell[i][0], y + 1, bell[i][1], GALLERY_STAGE);
      }
      // Inlay lines tracing the light paths.
      fn(-6, y - 1, 10, -3, y, 11, (x, yy, z) -> inlay(class_2350.class_2351.field_11048));
      // Each inlay run joins two of the pieces above in a straight line, e.g. x -3 along z 7..9
      // between the mirror at (-3, 10) and the bell at (-3, 6).
      fn(-3, y - 1, 7, -2, y, 10, (x, yy, z) -> inlay(class_2350.class_2351.field_11051));
      fn(2, y - 1, 2, 3, y, 4, (x, yy, z) -> inlay(class_2350.class_2351.field_11051));
      fn(0, y - 1, 4, 2, y, 5, (x, yy, z) -> inlay(class_2350.class_2351.field_11048));
      fn(2, y - 1, 11, 3, y, 14, (x, yy, z) -> inlay(class_2350.class_2351.field_11051));
      fn(0, y - 1, 10, 2, y, 11, (x, yy, z) -> inlay(class_2350.class_2351.field_11048));
      // Vault with its front at z 5 and back at z 2, door x -5, lock x -4, floor 4; since z1 < z0
      // the coffers take the other facing.
      vault(-6, -4, 5, 2, y, -5, -4, class_2350.field_11035, 4);
      // One row above storey 5's floor at (-2, Y + 1, 11).
      REWARDS.add(new int[] {-2, y + 1, 11, 4, 6});

      // Storey 6: the halo socket, with a hidden ledge puzzle up near the ceiling.
      y = floorY(6) + 1;
      // A partial octagonal ring of inlay around the shaft, cut off at x -4 and x 3.
      fn(-4, y - 1, 4, 4, y, 12, (x, yy, z) -> inOct(x, z - 8, 3.5) && !inOct(x, z - 8, 2.5) && x > -4 && x < 3
         ? inlay(class_2350.class_2351.field_11051) : null);
      for (int[] p : new int[][] {{-3, 5}, {2, 5}}) {
         piece(p[0], y, p[1], ModBlocks.VOTIVE_RACK, class_2350.field_11043);
      }
      for (int x : new int[] {-3, 3}) piece(x, y, 3, ModBlocks.HERALD_BANNER, class_2350.field_11035);
      lanterns(y, new int[][] {{-2, 5}, {1, 10}});
      // The ledge lies six and seven rows up: a font at x 5 and a mirror at x 0 on row Y + 7, z 3,
      // with a hidden segment at x 2 between them.
      box(5, y + 7, 3, 6, y + 8, 4,
         ModBlocks.LIGHT_FONTS[0].method_9564()
            .method_11657(LightFontBlock.FACING, class_2350.field_11039));
      box(2, y + 7, 3, 3, y + 8, 4,
         ModBlocks.HIDDEN_SEGMENT.method_9564());
      // Tiles at Y + 6 under x -1..0, z 3..4 and (0, 5) carry the mirror and the bell.
      box(-1, y + 6, 3, 1, y + 7, 5, tiles());
      box(0, y + 6, 5, 1, y + 7, 6, tiles());
      box(0, y + 7, 3, 1, y + 8, 4,
         ModBlocks.MIRRORS[0].method_9564()
            .method_11657(MirrorBlock.MIRROR, MirrorFacing.FLAT_WEST));
      // Recorded with SEAL_STAGE, the same stage as the roof seals from stairs(6, ...).
      puzzleBell(0, y + 7, 5, SEAL_STAGE);
      box(-1, y + 7, 2, 0, y + 8, 3, engraved());
      // Uses SOCKET's coordinates, which equal (-2, Y, 11) here because SOCKET's Y is floorY(6) +
      // 1.
      box(SOCKET.method_10263(), SOCKET.method_10264(), SOCKET.method_10260(),
         SOCKET.method_10263() + 1, SOCKET.method_10264() + 1, SOCKET.method_10260() + 1,
         ModBlocks.HALO_SOCKET.method_9564());

      // A sealed wall on the roof, opened by a sigil lock.
      for (int z = 2; z <= 9; z++) {
         // A seal wall two high at x -6 from z 2 to 9 on the roof, written through box(), so none
         // of it is in SEALS.
         for (int yy = 1; yy <= 2; yy++) {
            box(-6, ROOF + yy, z, -5, ROOF + yy + 1, z + 1, sealBlock());
         }
      }
      // Lock at z 10 with floor property 5; an engraved block sits above it.
      box(-6, ROOF + 1, 10, -5, ROOF + 2, 11,
         ModBlocks.SIGIL_LOCK.method_9564()
            .method_11657(SigilLockBlock.field_11177, class_2350.field_11034)
            .method_11657(SigilLockBlock.FLOOR, 5));
      box(-6, ROOF + 2, 10, -5, ROOF + 3, 11, engraved());
   }

   /** Furnish storey 0, the barracks. */
   private static void dressBarracks() {
      int y = floorY(0) + 1;
      // Eight bunk pairs along x 7 at even z from 0 to 14, stacked at Y and Y + 3.
      for (int z = 0; z <= 14; z += 2) {
         bunk(7, y, z, class_2350.field_11034);
         bunk(7, y + 3, z, class_2350.field_11034);
         // z % 4 == 2 puts kneelers beside the bunks at z 2, 6, 10 and 14.
         if (z % 4 == 2) {
            piece(6, y, z, ModBlocks.KNEELER, class_2350.field_11039);
         }
      }
      for (int x = -5; x <= -2; x++) {
         for (int yy = 0; yy < 2; yy++) {
            piece(x, y + yy, -1, ModBlocks.HYMNAL_LATTICE, class_2350.field_11035);
         }
      }
      for (int z : new int[] {3, 8}) {
         piece(-9, y + 3, z, ModBlocks.HERALD_BANNER, class_2350.field_11034);
      }
      piece(-6, y, -1, ModBlocks.RELIQUARY_NICHE, class_2350.field_11035);
      for (int x = 2; x <= 5; x++) {
         piece(x, y, -1, ModBlocks.LANCE_RACK, class_2350.field_11035);
      }
      piece(-5, y, 16, ModBlocks.HERALD_BANNER, class_2350.field_11043);
      coffer(-4, y, 15, class_2350.field_11043, "spire_barracks");
      piece(-3, y, 16, ModBlocks.VOTIVE_RACK, class_2350.field_11043);
      piece(-1, y, 16, ModBlocks.VOTIVE_RACK, class_2350.field_11043);
      piece(-5, y, 9, ModBlocks.STAR_CHART_TABLE, class_2350.field_11034);
      // Runner x 3..4, z 0..13.
      box(3, y, 0, 5, y + 1, 14, class_2246.field_10510.method_9564());
      for (int[] p : new int[][] {{4, 3}, {4, 11}, {-4, 4}}) {
         piece(p[0], y + 9, p[1], ModBlocks.HANGING_CENSER, class_2350.field_11043);
      }
      for (int[] p : new int[][] {{-4, 13}, {4, 7}, {0, 13}}) {
         piece(p[0], y + 9, p[1], ModBlocks.LITANY_LANTERN, class_2350.field_11043);
      }
      for (int[] p : new int[][] {{4, 1}, {4, 13}, {-6, 7}, {-2, 2}}) {
         piece(p[0], y + 9, p[1], ModBlocks.LITANY_LANTERN, class_2350.field_11043);
      }
      coffer(6, y, 4, class_2350.field_11039, "spire_footlocker");
      // Vault x -9..-7, z 13..16, door x -8, lock x -7, floor 0.
      vault(-9, -7, 13, 16, y, -8, -7, class_2350.field_11043, 0);
   }

   /** The hidden places: undercroft, deserter's corner, drifted lander and sentinels' rest. */
   private static void secrets() {
      // Runs after all other building and furnishing, so each secret overwrites whatever those
      // steps placed in its cells.
      undercroft();
      desertersCorner();
      driftedLander();
      sentinelsRest();
   }

   /**
    * Builds the deck on the (-22, -13) pylon top and its puzzle: a sky lens, a mirror, a bell at
    * REST_HEART under a halo, and segments climbing toward it.
    */
   private static void sentinelsRest() {
      // Clears the pylon's glass column at Y 76..78 above its top tier.
      box(-22, 76, -13, -21, 79, -12, AIR);
      // Drop the pylon's own ring here; the rest keeps its own halo above.
      RINGS.removeIf(r -> r.x == -22 && r.y == 81 && r.z == -13);
      // A 3x3 seam cap at Y 76, then the 5x5 deck at Y 77 with an engraved centre, an inlay rim
      // and tiles between.
      box(-23, 76, -14, -20, 77, -11, seam());
      fn(-24, 77, -15, -19, 78, -10, (x, y, z) ->
         x == -22 && z == -13 ? engraved()
         : (x == -24 || x == -20 || z == -15 || z == -11)
            ? inlay(x == -24 || x == -20 ? class_2350.class_2351.field_11051 : class_2350.class_2351.field_11048)
            : tiles());
      // A sky lens at the deck's low-x edge, one row above it.
      box(-24, 78, -13, -23, 79, -12,
         ModBlocks.SKY_LENSES[0].method_9564()
            .method_11657(SkyLensBlock.FACING, class_2350.field_11034));
      // Stone goes one row above the mirror cell; the mirror itself starts at REST_MIRROR_START.
      box(REST_MIRROR.method_10263(), REST_MIRROR.method_10264() + 1, REST_MIRROR.method_10260(),
         REST_MIRROR.method_10263() + 1, REST_MIRROR.method_10264() + 2, REST_MIRROR.method_10260() + 1, stone());
      box(REST_MIRROR.method_10263(), REST_MIRROR.method_10264(), REST_MIRROR.method_10260(),
         REST_MIRROR.method_10263() + 1, REST_MIRROR.method_10264() + 1, REST_MIRROR.method_10260() + 1,
         ModBlocks.MIRRORS[0].method_9564().method_11657(MirrorBlock.MIRROR, REST_MIRROR_START));
      // The same cell as the pylon's ring block, so this later operation replaces that block with
      // the bell.
      puzzleBell(REST_HEART.method_10263(), REST_HEART.method_10264(), REST_HEART.method_10260(), REST_STAGE);
      // The ring's offset points two rows down to the heart, with radius 3.
      ring(REST_HALO.method_10263(), REST_HALO.method_10264(), REST_HALO.method_10260(), 0,
         REST_HEART.method_10264() - REST_HALO.method_10264(), 0, 3);
      // Four plain segments climb from Y 68 to 77 around the pylon top, three rows per step.
      SEGMENTS.add(new int[] {-15, 68, -17, 160, 0});
      SEGMENTS.add(new int[] {-19, 71, -19, 180, 2});
      SEGMENTS.add(new int[] {-23, 74, -18, 200, 4});
      SEGMENTS.add(new int[] {-26, 77, -15, 220, 1});
      // The last segment carries a mirror up towards the heart.
      SEGMENTS.add(new int[] {
         REST_RIDER.method_10263(), REST_RIDER.method_10264(), REST_RIDER.method_10260(),
         190, 3, REST_RIDER_START.ordinal(),
         REST_HEART.method_10264() - 3 - REST_RIDER.method_10264()
      });
   }

   /** {@code n} lit candles. */
   private static class_2680 candles(int n) {
      // Lit candles with count n; the callers here pass 1 to 4.
      return class_2246.field_27099.method_9564()
         .method_11657(class_5544.field_27174, n)
         .method_11657(class_5544.field_27175, true);
   }

   /** A grace cluster facing {@code facing}. */
   private static class_2680 grace(class_2350 facing) {
      return ModBlocks.GRACE_CLUSTER.method_9564()
         .method_11657(class_5542.field_27087, facing);
   }

   /** A hidden chamber beneath the ground hall, entered by a concealed stair in its corner. */
   private static void undercroft() {
      // Shell x -9..9, z 1..17 from Y -7 to -2: tiled floor at -7, stone walls and a stone ceiling
      // at -2, air for -6..-3.
      fn(-9, -7, 1, 10, -1, 18, (x, y, z) -> {
         if (y == -7) return tiles();
         if (x == -9 || x == 9 || z == 1 || z == 17 || y == -2) return stone();
         return AIR;
      });
      // The hidden entrance and its stair down.
      box(8, -1, 16, 9, 0, 17, ModBlocks.HIDDEN_SEGMENT.method_9564());
      // Opens the ceiling at x 8, Y -2, z 15..16 under the hidden block, so the stair can be
      // entered from above.
      box(8, -2, 15, 9, -1, 17, AIR);
      // The steps descend from z 15 at Y -4 to z 13 at Y -6, each on stone laid beneath it.
      box(8, -6, 16, 9, -2, 17, stone());
      box(8, -6, 15, 9, -4, 16, stone());
      box(8, -4, 15, 9, -3, 16, stairs(class_2350.field_11035));
      box(8, -6, 14, 9, -5, 15, stone());
      box(8, -5, 14, 9, -4, 15, stairs(class_2350.field_11035));
      box(8, -6, 13, 9, -5, 14, stairs(class_2350.field_11035));
      // Light gaps under the central well.
      fn(-1, -6, 7, 1, -1, 9, (x, y, z) -> gap(class_2350.class_2351.field_11052));
      // Seam floor around the well column, x -3..2 and z 5..10, skipping the 2x2 under the
      // light-gap stack so those floor cells keep their tiles.
      fn(-3, -7, 5, 3, -6, 11, (x, y, z) -> {
         if (x >= -1 && x < 1 && z >= 7 && z < 9) return null;
         return seam();
      });
      // Grace clusters on the floor row Y -6 around the seam.
      for (int[] g : new int[][] {{-4, 5}, {-4, 8}, {-4, 10}, {3, 6}, {3, 9}, {-2, 4}, {1, 4}, {-1, 11}, {2, 11}, {-3, 11}, {3, 4}}) {
         box(g[0], -6, g[1], g[0] + 1, -5, g[1] + 1, grace(class_2350.field_11036));
      }
      // Two side rows at z 4, 7, 10 and 13: slab benches, halo fragments by the walls and a single
      // candle each.
      for (int z : new int[] {4, 7, 10, 13}) {
         box(-7, -6, z, -5, -5, z + 1, ModBlocks.SPIRE_STONE_SLAB.method_9564());
         piece(-8, -6, z, ModBlocks.HALO_FRAGMENT, class_2350.field_11034);
         box(-5, -6, z, -4, -5, z + 1, candles(1));
         box(5, -6, z, 7, -5, z + 1, ModBlocks.SPIRE_STONE_SLAB.method_9564());
         piece(7, -6, z, ModBlocks.HALO_FRAGMENT, class_2350.field_11039);
         box(4, -6, z, 5, -5, z + 1, candles(1));
      }
      // An altar with candles and a reliquary.
      box(-2, -6, 2, 2, -5, 3, engraved());
      // Candles of three and four flank the reliquary on the engraved altar.
      box(-2, -5, 2, -1, -4, 3, candles(3));
      box(1, -5, 2, 2, -4, 3, candles(4));
      piece(-1, -5, 2, ModBlocks.RELIQUARY_NICHE, class_2350.field_11035);
      fn(-5, -4, 1, 5, -3, 2, (x, y, z) -> inlay(class_2350.class_2351.field_11048));
      // Coffer beside the altar, table "spire_undercroft".
      coffer(3, -6, 2, class_2350.field_11035, "spire_undercroft");
      for (int[] p : new int[][] {{-6, 8}, {5, 8}, {-1, 4}, {-1, 13}}) {
         piece(p[0], -3, p[1], ModBlocks.LITANY_LANTERN, class_2350.field_11043);
      }
   }

   /** A hidden two-level hideout in the west courtyard wall, with a buried cache. */
   private static void desertersCorner() {
      // The hideout is carved out of the wall tower at (-29, 12), whose shaft spans x -32..-26, z
      // 9..15: tiles at Y -1, an upper tile floor at Y 4, air between and above.
      fn(-31, -1, 10, -26, 0, 15, (x, y, z) -> tiles());
      fn(-31, 0, 10, -26, 4, 15, (x, y, z) -> AIR);
      fn(-31, 4, 10, -26, 5, 15, (x, y, z) -> tiles());
      fn(-31, 5, 10, -26, 11, 15, (x, y, z) -> AIR);
      // The hidden segment is two high in the tower's x -26 face.
      box(-26, 0, 10, -25, 2, 11, ModBlocks.HIDDEN_SEGMENT.method_9564());   // the hidden entrance
      box(-25, 0, 9, -24, 1, 10, class_2246.field_10061.method_9564());
      // Replaces rows 1..3 on the inner side of the tower's z 9 wall with worn stone.
      fn(-31, 1, 9, -26, 4, 10, (x, y, z) -> ModBlocks.SPIRE_STONE_WORN.method_9564());
      // The ladder runs Y 0..4, so it replaces the upper floor's tile at (-30, 4, 10) and leaves a
      // way up through it.
      box(-30, 0, 10, -29, 5, 11,                             // ladder to the upper level
         class_2246.field_9983.method_9564()
            .method_11657(class_2399.field_11253, class_2350.field_11035));
      bunk(-31, 0, 13, class_2350.field_11043);
      // The cache block here and its record below share coordinates; place() fills it only if it
      // finds the cache block at that spot.
      box(-31, 0, 14, -30, 1, 15,
         ModBlocks.VESPERINE_CACHE.method_9564()
            .method_11657(VesperineCacheBlock.FACING, class_2350.field_11034));
      CACHES.add(new Coffer(-31, 0, 14, "spire_deserter"));
      piece(-31, 0, 10, ModBlocks.VOTIVE_RACK, class_2350.field_11034);
      piece(-31, 1, 10, ModBlocks.HALO_FRAGMENT, class_2350.field_11034);
      box(-27, 0, 14, -26, 1, 15, pillar());
      box(-27, 1, 14, -26, 2, 15, class_2246.field_10061.method_9564());
      box(-29, 5, 10, -28, 6, 11, stone());
      box(-29, 6, 10, -28, 7, 11, candles(2));
      piece(-29, 5, 11, ModBlocks.KNEELER, class_2350.field_11043);
      box(-31, 5, 13, -30, 6, 15, class_2246.field_10536.method_9564());
   }

   /** A hollow box of lander hull, empty inside. */
   private static void hull(int x0, int y0, int z0, int x1, int y1, int z1) {
      // Only cells on the box's faces get hull and all inner cells get air, so a hull placed over
      // earlier work hollows it out.
      fn(x0, y0, z0, x1, y1, z1, (x, y, z) -> {
         if (x == x0 || x == x1 - 1 || y == y0 || y == y1 - 1 || z == z0 || z == z1 - 1) {
            return ModBlocks.LANDER_HULL.method_9564();
         }
         return AIR;
      });
   }

   /** A crashed lander buried in the ground behind the tower. */
   private static void driftedLander() {
      // Two air volumes are cleared first, one around the hulls and a second on the high-x side
      // that reaches the hidden entrance.
      fn(-17, 27, 39, -8, 39, 57, (x, y, z) -> AIR);
      fn(-9, 29, 41, -2, 42, 48, (x, y, z) -> AIR);
      // Three hulls in a row, each narrower and lower: x -16..-10, then -15..-11, then -14..-12,
      // overlapping by one at z 51 and z 53.
      hull(-16, 31, 40, -9, 36, 52);
      hull(-15, 31, 51, -10, 35, 54);
      hull(-14, 31, 53, -11, 34, 56);
      // Openings through the shared walls at z 51..52 and at z 53 join the three hulls.
      fn(-14, 32, 51, -11, 34, 53, (x, y, z) -> AIR);
      box(-13, 32, 53, -12, 33, 54, AIR);
      // Along x -13 on the roof row Y 35, z 44, 47 and 50 stay hull while the other six cells take
      // glass.
      fn(-13, 35, 42, -12, 36, 51, (x, y, z) -> {              // roof windows, every third block left out
         if ((z % 3) == 2) return null;
         return glass();
      });
      box(-13, 32, 55, -12, 33, 56, glass());
      box(-13, 36, 40, -12, 38, 43, ModBlocks.LANDER_HULL.method_9564());
      box(-10, 26, 40, -9, 31, 41, class_2246.field_23985.method_9564());
      // Two high in the main hull's x -10 wall at z 45, facing the cleared volume on its other
      // side.
      box(-10, 32, 45, -9, 34, 46,                                     // hidden entrance
         ModBlocks.HIDDEN_SEGMENT.method_9564());
      box(-10, 34, 42, -9, 35, 43, grace(class_2350.field_11034));
      for (int[] g : new int[][] {{-15, 41}, {-14, 42}, {-12, 41}, {-11, 42}, {-13, 43}, {-15, 43}, {-11, 44},
                                  {-14, 44}}) {
         box(g[0], 32, g[1], g[0] + 1, 33, g[1] + 1, grace(class_2350.field_11036));
      }
      // These pairs are read as {z, y}: g[0] goes to z and g[1] to Y, all on x -15.
      for (int[] g : new int[][] {{41, 33}, {42, 34}, {43, 33}}) {
         box(-15, g[1], g[0], -14, g[1] + 1, g[0] + 1, grace(class_2350.field_11034));
      }
      for (int[] g : new int[][] {{-13, 41}, {-12, 43}, {-14, 42}}) {
         box(g[0], 34, g[1], g[0] + 1, 35, g[1] + 1, grace(class_2350.field_11033));
      }
      coffer(-15, 32, 47, class_2350.field_11034, "spire_lander_salvage");
      coffer(-15, 32, 49, class_2350.field_11034, "spire_lander_salvage");
      box(-11, 32, 48, -10, 34, 49, ModBlocks.CRACKED_LANDER_HULL.method_9564());
      piece(-11, 32, 47, ModBlocks.COLOUR_TANK, class_2350.field_11039);
      piece(-13, 34, 47, ModBlocks.LITANY_LANTERN, class_2350.field_11043);
      piece(-13, 32, 52, ModBlocks.KNEELER, class_2350.field_11035);
      piece(-13, 32, 54, ModBlocks.STAR_CHART_TABLE, class_2350.field_11035);
      coffer(-14, 32, 52, class_2350.field_11034, "spire_lander_log");
      // Both segments hover in the cleared volume beside the hull.
      SEGMENTS.add(new int[] {-4, 36, 43, 170, 1});
      SEGMENTS.add(new int[] {-8, 33, 45, 210, 4});
   }

   /**
    * A small vault: a wall at {@code z0} with a sealed door at {@code doorX} and a sigil lock at
    * {@code lockX} for {@code floor}, two vault coffers and a reliquary at the back.
    */
   private static void vault(int x0, int x1, int z0, int z1, int y, int doorX, int lockX,
                             class_2350 face, int floor) {
      // The side wall goes on the side away from the tower's centre line.
      boolean westSide = x0 > -1;
      // With x0 at -1 or below, as in all four calls here, the side wall lands at x1 + 1;
      // vault(-10, -8, ...) puts it at x -7.
      int sideX = westSide ? x0 - 1 : x1 + 1;
      // The filled box spans from the side wall to the far x bound, and zl..zh covers either order
      // of z0 and z1.
      int lo = Math.min(x0, sideX), hi = Math.max(x1, sideX);
      int zl = Math.min(z0, z1), zh = Math.max(z0, z1);
      // back depends on whether z1 is above z0, so vaults built in opposite z directions give
      // their coffers and niche opposite facings.
      class_2350 back = z1 > z0 ? class_2350.field_11043 : class_2350.field_11035;
      // Four rows high: the front row z0 and the side-wall column get stone and every other cell,
      // the back row included, gets air.
      fn(lo, y, zl, hi + 1, y + 4, zh + 1, (x, yy, z) -> {
         if (z == z0 || x == sideX) return stone();             // front and side walls
         return AIR;
      });
      box(lo, y + 4, zl, hi + 1, y + 5, zh + 1, tiles());        // ceiling
      // The door seal is two high at doorX in the front wall, placed through box() and so not in
      // SEALS.
      box(doorX, y, z0, doorX + 1, y + 2, z0 + 1, sealBlock());
      box(lockX, y + 1, z0, lockX + 1, y + 2, z0 + 1,
         ModBlocks.SIGIL_LOCK.method_9564()
            .method_11657(SigilLockBlock.field_11177, face)
            .method_11657(SigilLockBlock.FLOOR, floor));
      coffer(x0, y, z1, back, "spire_vault");
      coffer(x1, y, z1, back, "spire_vault");
      // Integer division picks the middle column: (-10 + -8) / 2 = -9.
      piece((x0 + x1) / 2, y, z1, ModBlocks.RELIQUARY_NICHE, back);
      // (zl + zh + 1) / 2 picks a middle row, e.g. (13 + 17 + 1) / 2 = 15.
      piece((x0 + x1) / 2, y + 3, (zl + zh + 1) / 2, ModBlocks.LITANY_LANTERN, class_2350.field_11043);
   }

   /** A crenellated wall tower. {@code cx,cz} is the centre. */
   private static void tower(int cx, int cz) {
      // The shaft is solid from Y 0 to 12, with the engraved cornice replacing row 12.
      box(cx - 3, 0, cz - 3, cx + 4, 13, cz + 4, stone());        // shaft
      box(cx - 3, 12, cz - 3, cx + 4, 13, cz + 4, engraved());    // cornice
      fn(cx - 3, 13, cz - 3, cx + 4, 14, cz + 4, (x, y, z) -> {   // crenellation
         boolean edge = x == cx - 3 || x == cx + 3 || z == cz - 3 || z == cz + 3;
         // Java's % gives -1 for negative odd sums, so the test still selects even sums on both
         // sides of zero and alternates merlons along the rim.
         return edge && (x + z) % 2 == 0 ? stone() : null;
      });
      // One glass slit, rows 6 to 9, in the middle of each face.
      for (int[] d : new int[][] {{0, -3}, {0, 3}, {-3, 0}, {3, 0}}) {  // windows
         box(cx + d[0], 6, cz + d[1], cx + d[0] + 1, 10, cz + d[1] + 1, glass());
      }
   }

   /** The gatehouse over the courtyard entrance: two towers joined above a light-framed gateway. */
   private static void gatehouse() {
      // Two solid towers and the span over the gateway, 18 rows tall, then an inlay band along row
      // 17 and a window at x -1..0 in the front face.
      box(4, 0, -31, 10, 18, -24, stone());                  // east tower
      box(-10, 0, -31, -4, 18, -24, stone());               // west tower
      box(-4, 12, -31, 4, 18, -24, stone());                // span over the gateway
      box(-10, 17, -31, 10, 18, -24, inlay(class_2350.class_2351.field_11048));  // inlay band
      box(-1, 13, -31, 1, 16, -30, glass());

      // The gateway, framed with light gaps.
      box(-4, 0, -31, 4, 12, -24, AIR);
      // Light-gap jambs at x -5 and x 4 and a lintel at row 11, only in the front row z -31.
      box(-5, 0, -31, -4, 12, -30, gap(class_2350.class_2351.field_11052));
      box(4, 0, -31, 5, 12, -30, gap(class_2350.class_2351.field_11052));
      box(-4, 11, -31, 4, 12, -30, gap(class_2350.class_2351.field_11048));
      // Tall windows at x 6..7 and -8..-7, rows 4 to 13, in each tower's front face.
      for (int s : new int[] {6, -8}) {
         box(s, 4, -31, s + 2, 14, -30, glass());
      }
   }

   /**
    * A side hall built by room(), 12 high over z -8..13, with two windows and a doorway in the
    * wall nearer the tower.
    */
   private static void hall(int x0, int x1, boolean east) {
      room(x0, -8, x1, 14, 0, 12);
      // face is x0 for the east hall and x1 - 1 for the west, the wall on the tower's side in
      // both.
      int face = east ? x0 : x1 - 1;
      for (int z : new int[] {-5, 9}) {
         box(face, 3, z, face + 1, 8, z + 2, glass());
      }
      // The doorway is three wide (z 2..4) and four high.
      box(face, 0, 2, face + 1, 4, 5, AIR);
   }

   /** An enclosed room with a tiled floor and ceiling, an inlay frieze and light gaps in its walls. */
   private static void room(int x0, int z0, int x1, int z1, int y, int h) {
      // Shaft cells in the floor row are skipped, keeping what ran before, and the ceiling row
      // below sets them to air, so the shaft stays open through the room.
      fn(x0, y - 1, z0, x1, y, z1, (x, yy, z) -> shaft(x, z) ? null : tiles());
      // Walls take rows y to y + h - 2; the frieze is the top one and the ceiling sits at y + h -
      // 1.
      fn(x0, y, z0, x1, y + h - 1, z1, (x, yy, z) -> {
         boolean wall = x == x0 || x == x1 - 1 || z == z0 || z == z1 - 1;
         if (!wall) return AIR;
         boolean xe = x == x0 || x == x1 - 1;
         if (yy == y + h - 2)
            return inlay(xe ? class_2350.class_2351.field_11051 : class_2350.class_2351.field_11048);  // frieze
         { int along = xe ? z - z0 : x - x0;
            // Gaps fall where along % 5 == 2 inside the limits; on the 24-long ground-hall walls
            // that gives 2, 7, 12 and 17, while 22 fails the along < len - 2 test.
            int len  = xe ? z1 - z0 : x1 - x0;
            // A light gap every fifth block, away from the corners.
            if (along > 1 && along < len - 2 && along % 5 == 2
                && !(xe && (z == z0 || z == z1 - 1)))
               return gap(class_2350.class_2351.field_11052); }
         return stone();
      });
      fn(x0, y + h - 1, z0, x1, y + h, z1, (x, yy, z) -> shaft(x, z) ? AIR : tiles());
   }

   /** The 2x2 central shaft column. */
   static boolean shaft(int x, int z) {
      // The 2x2 at x -1..0, z 7..8, straddling the tower axis at TZ = 8.
      return x >= -1 && x < 1 && z >= 7 && z < 9;
   }

   /**
    * The 4x4 glass ring around the shaft, {@code h} blocks from {@code y}, with engraved corners
    * and a doorway on its north face.
    */
   private static void coreRing(int y, int h) {
      // Covers rows y to y + h - 2 over x -2..1, z 6..9, skipping the shaft cells.
      fn(-2, y, TZ - 2, 2, y + h - 1, TZ + 2, (x, yy, z) -> {
         if (shaft(x, z)) return null;
         boolean corner = (x == -2 || x == 1) && (z == TZ - 2 || z == TZ + 1);
         // A doorway two wide and three high in the low-z face between its corners.
         if (z == TZ - 2 && !corner && yy < y + 3) return AIR;       // doorway
         return corner ? engraved() : glass();
      });
   }

   /** One storey: floor, sealed shaft opening, walls with windows and light gaps, ceiling and gate. */
   private static void segment(int f) {
      // h is half the width; storey 0 with 20 gives x -10..9 and z -2..17.
      int s = SIZE[f];
      int h = s / 2;
      int y = floorY(f);
      int x0 = -h;
      int x1 = h;
      int z0 = TZ - h;
      int z1 = TZ + h;
      // The seam layer under the floor is inset by one block on every side and opened over the
      // shaft.
      fn(x0 + 1, y - 1, z0 + 1, x1 - 1, y, z1 - 1, (x, yy, z) -> shaft(x, z) ? AIR : seam());
      // The tile row leaves the shaft cells alone, and the seal loop right after fills them at
      // floor level.
      fn(x0, y, z0, x1, y + 1, z1, (x, yy, z) -> shaft(x, z) ? null : tiles());
      // Opened by stage f + 1, so storey 0's shaft seals open at stage 1.
      for (int sx = -1; sx < 1; sx++) {
         for (int sz = 7; sz < 9; sz++) {
            seal(sx, y, sz, f + 1);
         }
      }
      // Wall rows y + 1..y + 10 with air inside; xe and ze tell whether a cell is on an x face or
      // a z face.
      fn(x0, y + 1, z0, x1, y + 11, z1, (x, yy, z) -> {
         boolean xe = x == x0 || x == x1 - 1;
         boolean ze = z == z0 || z == z1 - 1;
         if (!xe && !ze) return AIR;
         // Corner columns are pillars on every row, including row 10.
         if (xe && ze) return pillar();
         int along = xe ? z - z0 : x - x0;
         int row = yy - y;
         if (row == 10) return inlay(xe ? class_2350.class_2351.field_11051 : class_2350.class_2351.field_11048);
         // The two middle columns of each face are light gaps; with s 18 those are along 8 and 9.
         if (along != s / 2 - 1 && along != s / 2) {
            // Two window pairs on each face, a third of the way in from either end.
            int w1 = s / 3 - 1;
            // With s 18, w1 = 5 and w2 = 11, giving windows at along 5, 6, 11 and 12 on rows 3 to
            // 8, mirrored about the middle.
            int w2 = s - s / 3 - 1;
            if (row >= 3 && row <= 8 && (along == w1 || along == w1 + 1 || along == w2 || along == w2 + 1)) {
               return glass();
            }
            return stone();
         }
         return gap(class_2350.class_2351.field_11052);           // light gap at the middle of each face
      });
      // Ceiling tiles at y + 11 with the shaft cut open.
      fn(x0, y + 11, z0, x1, y + 12, z1, (x, yy, z) -> shaft(x, z) ? AIR : tiles());
      // Core ring rows y + 1..y + 10.
      coreRing(y + 1, 11);
      // Even storeys put the gate at positive x and odd ones at negative x; min(4, h - 4) gives 4
      // for storey 0 (h 10) and storey 4 (h 8).
      int gx = (f % 2 == 0 ? 1 : -1) * Math.min(4, h - 4);
      int gz = z1 - 2;
      // The formula gives storey 5 (h 7) -3; -2 is used instead.
      if (f == 5) {
         gx = -2;
      }
      // Storey 6 moves the gate to the low-z side at z0 + 1 and centres it on x 0.
      if (f == 6) {
         gx = 0;
         gz = z0 + 1;
      }
      // The frame is five wide starting two below gx, so gx is its middle column.
      foldGate(gx - 2, y, gz, class_2350.class_2351.field_11048);
      // The recorded gate is the middle column, two rows above the floor tiles.
      GATES[f + 1] = new class_2338(gx, y + 2, gz);
   }

   private static void foldGate(int x0, int y, int z, class_2350.class_2351 axis) {
      // Default frame five wide and six high.
      foldGate(x0, y, z, axis, 5, 6);
   }

   /** A fold-stone frame {@code w} wide and {@code h} high along {@code axis}, open inside. */
   private static void foldGate(int x0, int y, int z, class_2350.class_2351 axis, int w, int h) {
      class_2680 frame = ModBlocks.FOLD_STONES[0].method_9564();
      for (int i = 0; i < w; i++) {
         for (int j = 0; j < h; j++) {
            boolean edge = i == 0 || i == w - 1 || j == 0 || j == h - 1;
            // Along the x axis the frame runs in x at fixed z; for any other axis the roles swap,
            // so the z argument becomes the fixed x and x0 the start in z.
            int px = axis == class_2350.class_2351.field_11048 ? x0 + i : z;
            int pz = axis == class_2350.class_2351.field_11048 ? z : x0 + i;
            // Edge cells get the frame and inner cells air, so the opening is cleared even where
            // it cuts a wall.
            box(px, y + j, pz, px + 1, y + j + 1, pz + 1, edge ? frame : AIR);
         }
      }
   }

   /** Interior stair run from one floor to the next, turning inward at its far end. */
   private static void stairs(int f, int side) {
      // s is the run's width in blocks.
      final int s = 2;
      // f = -1 starts from the ground-hall floor row at Y -1.
      final int y = f < 0 ? -1 : floorY(f);
      // The rise is the distance to the next floor, or to ROOF for storey 6: 13 for most storeys,
      // 14 for the hall and 11 to the roof.
      int rise = f == FLOORS - 1 ? ROOF - y : (f < 0 ? floorY(0) : floorY(f + 1)) - y;
      // h is the smaller half-width of the two storeys, so the run fits both; storey 4 to 5 gives
      // min(8, 7) = 7.
      int h = f < 0 ? 10 : Math.min(SIZE[f] / 2, f == FLOORS - 1 ? SIZE[f] / 2 : SIZE[f + 1] / 2);
      // outer is the run's outer column, one in from the wall on the chosen side; inward points
      // toward the tower axis.
      int outer = side < 0 ? -h + 1 : h - s;
      int inward = -side;
      // Steps advance one z per step from zStart; past zEnd the run turns and advances in x
      // instead.
      int zStart = TZ - h + 1, zEnd = TZ + h - s;
      List<int[]> path = new ArrayList<>();             // {x,z,kind}: 0 = run along z, 1 = run along x
      // Example: storey 4 has y 65, rise 13, h 7, zStart 2 and zEnd 13, so steps 0..11 run along z
      // 2..13 and step 12 turns to x -5 at z 13.
      for (int i = 0; i < rise; i++) {
         int z = zStart + i;
         if (z <= zEnd) {
            path.add(new int[] {outer, z, 0});
         } else {
            path.add(new int[] {outer + inward * (z - zEnd), zEnd, 1});
         }
      }
      // Steps face field_11035 while running along z and take the turned facing after the corner.
      class_2350 up = class_2350.field_11035;                   // facing of the run along z
      class_2350 turned = inward > 0 ? class_2350.field_11034 : class_2350.field_11039;  // facing after the turn
      // slab is the Y of the next floor's tiles, or ROOF for the top storey.
      int slab = y + rise;
      // Frame the opening cut into the floor above with stone.
      if (f < FLOORS - 1) {
         // Keys pack x and z with Y 0, so the set holds columns.
         Set<Long> cut = new HashSet<>();
         for (int i = 0; i < path.size(); i++) {
            int[] c = path.get(i);
            int top = y + 1 + i;
            // Only steps whose own row or three rows of headroom reach slab - 1, the seam layer
            // under the next floor, cut that layer.
            if (slab - 1 < top || slab - 1 > top + 3) continue;
            // Each step is two cells: across x for a run along z, and back along z for the turned
            // run.
            int[][] cells = c[2] == 0
               ? new int[][] {{c[0], c[1]}, {c[0] + inward, c[1]}}
               : new int[][] {{c[0], c[1]}, {c[0], c[1] - 1}};
            for (int[] cell : cells) {
               cut.add(class_2338.method_10064(cell[0], 0, cell[1]));
            }
         }
         // Every neighbour of a cut cell that is not itself cut gets stone in the seam layer,
         // framing the hole.
         for (long k : cut) {
            int cx = class_2338.method_10061(k), cz = class_2338.method_10083(k);
            for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
               if (cut.contains(class_2338.method_10064(cx + d[0], 0, cz + d[1]))) continue;
               box(cx + d[0], slab - 1, cz + d[1], cx + d[0] + 1, slab, cz + d[1] + 1, stone());
            }
         }
      }
      for (int i = 0; i < path.size(); i++) {
         int[] c = path.get(i);
         int py = y + 1 + i;
         // The last step is a tile landing at Y slab, level with the next floor's tiles.
         boolean landing = (i == path.size() - 1);
         // The step at zEnd just before the turn is plain stone, so the two stair directions meet
         // on a flat block.
         boolean corner = (c[2] == 0) && (c[1] == zEnd) && i < path.size() - 1
                          && path.get(i + 1)[2] == 1;
         int[][] cells = c[2] == 0
            ? new int[][] {{c[0], c[1]}, {c[0] + inward, c[1]}}
            : new int[][] {{c[0], c[1]}, {c[0], c[1] - 1}};
         for (int[] cell : cells) {
            class_2680 st = landing ? tiles()
               : corner ? stone()
               : stairs(c[2] == 0 ? up : turned);
            box(cell[0], py - (landing ? 0 : 0), cell[1], cell[0] + 1, py + 1, cell[1] + 1,
                landing ? tiles() : st);
            // Three rows of air above every step, which cuts through the floor above wherever the
            // run passes under it.
            box(cell[0], py + 1, cell[1], cell[0] + 1, py + 4, cell[1] + 1, AIR);  // headroom
            // Where that air reached the next floor, a seal goes back into the floor row, opened
            // by stage f + 1; for storey 6 that is SEAL_STAGE in the roof.
            if (!landing && slab >= py + 1 && slab <= py + 3)
               seal(cell[0], slab, cell[1], f + 1);         // seal the opening in the floor above
         }
      }
   }

   /** Four docks running out from storey 2, each with a moored lander. */
   private static void docks() {
      // Docks leave storey 2 (s 22, h 11, floor Y 39): 26 long on both x sides, 22 on the
      // positive-z side and 20 on the negative-z side.
      int f = 2;
      int s = SIZE[f], y = floorY(f), h = s / 2;
      for (int[] d : new int[][] {{-1, 0, 26}, {1, 0, 26}, {0, 1, 22}, {0, -1, 20}}) {
         int dx = d[0], dz = d[1], len = d[2];
         // Doorway through the storey wall.
         if (dx != 0) box(dx < 0 ? -h : h - 1, y + 1, TZ - 2, dx < 0 ? -h + 1 : h, y + 5, TZ + 2, AIR);
         else         box(-2, y + 1, dz < 0 ? TZ - h : TZ + h - 1, 2, y + 5, dz < 0 ? TZ - h + 1 : TZ + h, AIR);
         // i counts outward from the wall; w -2..1 gives a four-wide deck covering z TZ - 2..TZ +
         // 1 on x docks and x -2..1 on z docks.
         for (int i = 0; i < len; i++) {
            for (int w = -2; w < 2; w++) {
               // On an x dock the deck starts just outside the wall, at x h + i or -h - 1 - i.
               int x = dx != 0 ? (dx < 0 ? -h - 1 - i : h + i) : w;
               int z = dz != 0 ? (dz < 0 ? TZ - h - 1 - i : TZ + h + i) : TZ + w;
               boolean edge = (w == -2 || w == 1);
               // The first cell out is seam; edges are inlay and the middle tiles.
               class_2680 deck = i == 0 ? seam()
                  : edge ? inlay(dx != 0 ? class_2350.class_2351.field_11048 : class_2350.class_2351.field_11051)
                  : tiles();
               box(x, y, z, x + 1, y + 1, z + 1, deck);
               // Middle cells past the first get a seam layer beneath.
               if (!edge && i > 0) box(x, y - 1, z, x + 1, y, z + 1, seam());
               // Pillars three high stand at the edge cells one before the end.
               if (edge && i == len - 2) box(x, y + 1, z, x + 1, y + 4, z + 1, pillar());
            }
         }
         lander(dx, dz, h, y, len);
      }
   }

   /** A lander hull alongside a dock, with a glass window strip along its top. */
   private static void lander(int dx, int dz, int h, int y, int len) {
      // Integer 7/10 of the dock: 26 gives 18 slices, 22 gives 15 and 20 gives 14.
      int hullLen = (len * 7) / 10;
      int start = 3;
      for (int i = 0; i < hullLen; i++) {
         // half drops to 0 above hullLen - 3, so the last two slices are one wide.
         int half = i > hullLen - 3 ? 0 : 1;                 // the last two slices narrow to a point
         for (int w = -half; w <= half; w++) {
            for (int yy = y - 1; yy <= y + 1; yy++) {
               // The hull starts three cells beyond the first deck cell and follows the dock
               // outward.
               int a = dx != 0 ? (dx < 0 ? -h - 1 - start - i : h + start + i) : 5 + w;
               int z = dz != 0 ? (dz < 0 ? TZ - h - 1 - start - i : TZ + h + start + i) : TZ + 5 + w;
               // These overrides put x docks' hulls at z TZ + 4..TZ + 6 and z docks' hulls at x
               // 4..6, beside decks that end at TZ + 1 or x 1.
               if (dx != 0) z = TZ + 5 + w;
               if (dz != 0) a = 5 + w;
               // Glass runs along the top centre except on every third slice and on the narrowed
               // tip.
               class_2680 s = yy == y + 1 && w == 0 && (i % 3) != 2 && half > 0
                  ? glass()
                  : ModBlocks.LANDER_HULL.method_9564();
               box(a, yy, z, a + 1, yy + 1, z + 1, s);
            }
         }
      }
   }

   /** A stepped pylon with a halo ring on top and a lift rail running up beside it. */
   private static void pylon(int cx, int cz) {
      // Seven tiers 7, 7, 5, 5, 5, 3 and 3 wide, each 10 rows high and starting every 11 rows.
      int[] widths = {7, 7, 5, 5, 5, 3, 3};
      for (int k = 0; k < widths.length; k++) {
         int half = widths[k] / 2;
         // Tier k starts at 11k, so the last tier, k 6, spans Y 66..75.
         int y = 11 * k;
         box(cx - half, y, cz - half, cx + half + 1, y + 10, cz + half + 1, stone());
         box(cx - half, y + 9, cz - half, cx + half + 1, y + 10, cz + half + 1,
            inlay(class_2350.class_2351.field_11048));
         if (k < widths.length - 1) {
            // A seam layer inset by one fills the gap row between tiers, except above the top one.
            box(cx - half + 1, y + 10, cz - half + 1, cx + half, y + 11, cz + half, seam());
         }
         // out is the tier's face on the pylon's outer x side; its window is four rows high.
         int out = cx > 0 ? cx + half : cx - half;
         box(out, y + 3, cz, out + 1, y + 7, cz + 1, glass());
      }
      // 11 * 7 - 1 = 76, the row above the top tier; the glass column takes 76..78 and the ring
      // goes at 81.
      int top = 11 * widths.length - 1;
      box(cx, top, cz, cx + 1, top + 3, cz + 1, glass());
      ring(cx, top + 5, cz, 0, 0, 0, 3);

      // inward points back toward x 0; with cx 21 the mast is at x 17, the rail at 16 and the deck
      // at 14.
      int inward = cx > 0 ? -1 : 1;
      int mast = cx > 0 ? cx - 4 : cx + 4;
      int rail = mast + inward;
      int deck = rail + 2 * inward;
      class_2350 facing = inward < 0 ? class_2350.field_11039 : class_2350.field_11034;
      // The mast pillar stands from Y 0 to 71.
      box(mast, 0, cz, mast + 1, 72, cz + 1, pillar());
      // Stops at Y 0, floorY(1) + 1 = 27 and floorY(4) + 1 = 66; the rail runs from 0 up to 66.
      int[] stops = {0, floorY(1) + 1, floorY(4) + 1};   // ground, storey 1 and storey 4
      for (int y = 0; y <= stops[2]; y++) {
         boolean stop = y == stops[0] || y == stops[1] || y == stops[2];
         box(rail, y, cz, rail + 1, y + 1, cz + 1,
            (stop ? ModBlocks.LIFT_STOPS[0] : ModBlocks.LIFT_RAILS[0]).method_9564()
               .method_11657(LiftRailBlock.field_11177, facing));
      }
      // A 3x3 column around the deck is cleared from Y -1 to 71 for the platform.
      box(deck - 1, -1, cz - 1, deck + 2, 0, cz + 2, AIR);
      box(deck - 1, 0, cz - 1, deck + 2, 72, cz + 2, AIR);       // clear shaft for the platform
      // Recorded at the rail's ground block; place() rotates it and spawns a platform when its
      // centre lies in the chunk.
      PLATFORMS.add(new Platform(rail, 0, cz, facing));          // spawned in place()
   }

   /** Bridges from the corners of storey {@code f} out to the four pylons, sealed where they enter. */
   private static void bridges(int f) {
      // Storey 1 has h 9 and storey 4 h 8; each of the storey's corners is linked to a point by
      // one of the pylons.
      int h = SIZE[f] / 2;
      int y = floorY(f);
      // Each row is {corner x, corner z, target x, target z}; the corner cells are the storey's
      // own corner columns.
      int[][] ends = {{h - 1, TZ + h - 1, 14, 28},
                      {h - 1, TZ - h, 14, -13},
                      {-h, TZ + h - 1, -15, 28},
                      {-h, TZ - h, -15, -13}};
      for (int[] e : ends) {
         // Coordinates are taken at block centres.
         double ax = e[0] + 0.5, az = e[1] + 0.5, bx = e[2] + 0.5, bz = e[3] + 0.5;
         double len = Math.hypot(bx - ax, bz - az);
         double ux = (bx - ax) / len, uz = (bz - az) / len;
         // Example for storey 1's first end: a (8.5, 16.5), b (14.5, 28.5), length about 13.4, so
         // e lands near (13.6, 26.7).
         double ex = bx - ux * 2, ez = bz - uz * 2;   // stop two blocks short of the pylon centre
         // The scan box is the segment's bounding box grown by three blocks each way, enough for
         // the 1.6 half-width.
         int lx = (int) Math.floor(Math.min(ax, ex)) - 3;
         int hx = (int) Math.ceil(Math.max(ax, ex)) + 3;
         int lz = (int) Math.floor(Math.min(az, ez)) - 3;
         int hz = (int) Math.ceil(Math.max(az, ez)) + 3;
         fn(lx, y - 1, lz, hx, y + 4, hz, (x, yy, z) -> {
            double px = x + 0.5, pz = z + 0.5;
            // t is the projection of the cell centre onto segment a–e, 0 at a and 1 at e; only
            // 0..1 counts.
            double t = ((px - ax) * (ex - ax) + (pz - az) * (ez - az))
               / ((ex - ax) * (ex - ax) + (ez - az) * (ez - az));
            if (!(t < 0) && !(t > 1)) {
               double d = Math.hypot(px - (ax + t * (ex - ax)), pz - (az + t * (ez - az)));
               // Cells farther than 1.6 from the segment are untouched, giving a deck about three
               // wide.
               if (d > 1.6) return null;
               // The tower test uses storey f's own square.
               boolean inTower = x >= -h && x < h && z >= TZ - h && z < TZ + h;
               // The seam keel under the deck takes only cells within 0.7 of the line, outside the
               // tower.
               if (yy == y - 1) return !inTower && d <= 0.7 ? seam() : null;
               // Deck tiles go outside the tower; inside it the storey floor is kept.
               if (yy == y) return inTower ? null : tiles();
               // Rows y + 1..y + 3 inside the tower become seal blocks, filling the bridge's path
               // through the storey wall and the cells just inside it.
               return inTower ? sealBlock() : null;
            }
            return null;
         });
         // Record the seals where the bridge passes through the storey wall.
         for (int x = lx; x < hx; x++) {
            // This loop repeats the fill's test cell by cell; the two must stay identical or SEALS
            // would list cells without a seal or miss ones with one.
            for (int z = lz; z < hz; z++) {
               double px = x + 0.5, pz = z + 0.5;
               double t = ((px - ax) * (ex - ax) + (pz - az) * (ez - az))
                  / ((ex - ax) * (ex - ax) + (ez - az) * (ez - az));
               if (!(t < 0) && !(t > 1)
                     && !(Math.hypot(px - (ax + t * (ex - ax)), pz - (az + t * (ez - az))) > 1.6)
                     && x >= -h && x < h && z >= TZ - h && z < TZ + h) {
                  // Three records per column, opened by stage f.
                  for (int yy = y + 1; yy <= y + 3; yy++) {
                     SEALS.add(new Seal(x, yy, z, f));
                  }
               }
            }
         }
      }
   }

   /** Spiral steps from the roof up to the summit. */
   private static void ascent() {
      // n = 114 - 102 - 1 = 11 steps from Y 103 to 113, just under the summit.
      int n = SUMMIT - ROOF - 1;
      for (int i = 0; i < n; i++) {
         // Each step turns 20 degrees from 200; the radius grows 0.6 per step from 8.5 and is
         // capped at 13.5 from step 9 on.
         double a = Math.toRadians(200 + i * 20);
         double r = Math.min(13.5, 8.5 + i * 0.6);
         // Example step 0: cos 200° × 8.5 ≈ -7.99 floors to -8 and sin 200° × 8.5 ≈ -2.91 floors
         // to -3, so the step centre is (-8, 103, 5).
         int xx = (int) Math.floor(Math.cos(a) * r);
         int zz = TZ + (int) Math.floor(Math.sin(a) * r);
         int y = ROOF + 1 + i;
         // The 3x3 of part blocks goes first so the centre step block overwrites its middle.
         box(xx - 1, y, zz - 1, xx + 2, y + 1, zz + 2, ModBlocks.SPIRE_STEP_PART.method_9564());
         box(xx, y, zz, xx + 1, y + 1, zz + 1, ModBlocks.SPIRE_STEP.method_9564());
      }
   }

   /** The octagonal summit platform with a radial inlay pattern and eight ringed pillars. */
   private static void summit() {
      final int y = SUMMIT;
      // Octagon of radius 10.5 around (0, TZ): tiles inside radius 9.5 and an inlay rim beyond,
      // its axis switching where |x| and |z - TZ| cross.
      fn(-11, y, TZ - 11, 11, y + 1, TZ + 11, (x, yy, z) -> {
         if (!inOct(x, z - TZ, 10.5)) return null;
         return inOct(x, z - TZ, 9.5) ? tiles()
            : inlay(Math.abs(x + 0.5) > Math.abs((z - TZ) + 0.5)
               ? class_2350.class_2351.field_11051 : class_2350.class_2351.field_11048);
      });
      // A seam layer under the middle, x -3..2, z 5..10.
      box(-3, y - 1, 5, 3, y, 11, seam());
      // A circle with eight spokes.
      fn(-10, y, -2, 10, y + 1, 18, (x, yy, z) -> {
         double dx = x + 0.5;
         double dz = z + 0.5 - TZ;
         double r = Math.hypot(dx, dz);
         // The circle is the band of radius 5.8..6.6 around x 0, z TZ.
         if (r >= 5.8 && r < 6.6) return inlay(class_2350.class_2351.field_11048);
         // Inside it, spokes run from radius 2 outward at every 45 degrees.
         if (r >= 2.0 && r < 5.8) {
            double a = Math.toDegrees(Math.atan2(dz, dx));
            // off is the angular distance in degrees to the nearest multiple of 45.
            double off = Math.abs(class_3532.method_15338(a - Math.round(a / 45.0) * 45.0));
            // off in radians times r is the sideways distance from the spoke, so spokes keep a
            // width of about 1.1 at every radius.
            if (Math.toRadians(off) * r < 0.55) {
               return inlay(Math.abs(dx) > Math.abs(dz) ? class_2350.class_2351.field_11048
                  : class_2350.class_2351.field_11051);
            }
         }
         return null;
      });
      // A 2x2 engraved centre over the axis.
      box(-1, y, 7, 1, y + 1, 9, engraved());
      // Eight pillars at 22.5 + 45k degrees, radius 8.5, between the spokes; each has an engraved
      // cap and a ring two above it with no offset.
      for (int k = 0; k < 8; k++) {
         double a = Math.toRadians(22.5 + k * 45);
         int px = (int) Math.floor(Math.cos(a) * 8.5);
         int pz = TZ + (int) Math.floor(Math.sin(a) * 8.5);
         box(px, y + 1, pz, px + 1, y + 3, pz + 1, pillar());
         box(px, y + 3, pz, px + 1, y + 4, pz + 1, engraved());
         ring(px, y + 5, pz, 0, 0, 0, 0.8);
      }
   }

   /**
    * Rotating the local min and max corners about the origin gives two opposite corners of the
    * world box; after any turn they are no longer the low and high corner on every axis.
    */
   public static class_3341 bounds(class_2338 origin, class_2470 rotation) {
      class_2338 a = origin.method_10081(rotate(minX, minY, minZ, rotation));
      class_2338 b = origin.method_10081(rotate(maxX, maxY, maxZ, rotation));
      return class_3341.method_34390(a, b);
   }

   /**
    * The four cases map (x, z) to (x, z), (-z, x), (-x, -z) and (z, -x); Y is never changed.
    */
   static class_2338 rotate(int x, int y, int z, class_2470 rotation) {
      return switch (rotation) {
         case field_11463 -> new class_2338(-z, y, x);
         case field_11464 -> new class_2338(-x, y, -z);
         case field_11465 -> new class_2338(z, y, -x);
         default -> new class_2338(x, y, z);
      };
   }

   /**
    * The inverse of rotate(): for field_11463, rotate sends (x, z) to (-z, x) and this sends (-z,
    * x) back to (x, z).
    */
   static class_2338 unrotate(int x, int y, int z, class_2470 rotation) {
      return switch (rotation) {
         case field_11463 -> new class_2338(z, y, -x);
         case field_11464 -> new class_2338(-x, y, -z);
         case field_11465 -> new class_2338(-z, y, x);
         default -> new class_2338(x, y, z);
      };
   }

   /** Write the part of the spire that falls inside {@code chunkBox} into the level. */
   public static void place(class_5281 level, class_3341 chunkBox, class_2338 origin, class_2470 rotation) {
      // One mutable position reused for every read and write in this method.
      class_2338.class_2339 m = new class_2338.class_2339();
      // Pack stone under the footprint down to solid ground, at most 30 blocks.
      for (int wx = chunkBox.method_35415(); wx <= chunkBox.method_35418(); wx++) {
         for (int wz = chunkBox.method_35417(); wz <= chunkBox.method_35420(); wz++) {
            // Each world column in the chunk is mapped back to local x and z for the footprint()
            // test.
            class_2338 l = unrotate(wx - origin.method_10263(), 0, wz - origin.method_10260(), rotation);
            if (!footprint(l.method_10263(), l.method_10260())) continue;
            // Packing runs from three below the origin, under the foundation op's rows -2 and -1,
            // down to 32 below: the 30 rows FOUNDATION_DEPTH counts.
            for (int d = 3; d < 33; d++) {
               m.method_10103(wx, origin.method_10264() - d, wz);
               class_2680 s = level.method_8320(m);
               // Stops at the first cell that passes method_26216 and lacks the field_15503 tag;
               // every cell passed over becomes plain spire stone, which the course pass leaves
               // plain because it starts at grade.
               if (s.method_26216(level, m) && !s.method_26164(class_3481.field_15503)) break;
               level.method_8652(m, stone(), 2);
            }
         }
      }
      // Each operation is rotated, tested against chunkBox and clipped, so a large fill costs only
      // its cells inside this chunk.
      for (Op op : OPS) {
         // Rotate the op's bounding box and clip it to the chunk.
         class_3341 b = class_3341.method_34390(
            origin.method_10081(rotate(op.x0, op.y0, op.z0, rotation)),
            origin.method_10081(rotate(op.x1 - 1, op.y1 - 1, op.z1 - 1, rotation)));
         // Skipped when the rotated box misses chunkBox.
         if (!b.method_14657(chunkBox)) continue;
         // The clipped box is the overlap of the rotated box and the chunk.
         int ax = Math.max(b.method_35415(), chunkBox.method_35415()), bx = Math.min(b.method_35418(), chunkBox.method_35418());
         int ay = Math.max(b.method_35416(), chunkBox.method_35416()), by = Math.min(b.method_35419(), chunkBox.method_35419());
         int az = Math.max(b.method_35417(), chunkBox.method_35417()), bz = Math.min(b.method_35420(), chunkBox.method_35420());
         for (int wx = ax; wx <= bx; wx++)
            for (int wy = ay; wy <= by; wy++)
               for (int wz = az; wz <= bz; wz++) {
                  // Cells are walked in world order and mapped back to local, so the fill sees the
                  // same coordinates under every rotation.
                  class_2338 l = unrotate(wx - origin.method_10263(), wy - origin.method_10264(),
                     wz - origin.method_10260(), rotation);
                  class_2680 s = op.fill.at(l.method_10263(), l.method_10264(), l.method_10260());
                  // Null leaves the level's current block.
                  if (s != null) {
                     m.method_10103(wx, wy, wz);
                     // The state goes through method_26186 with the tower's rotation and is
                     // written with flag 2.
                     level.method_8652(m, s.method_26186(rotation), 2);
                  }
               }
      }
      // The whole spire's world box, used to clamp the passes that follow.
      class_3341 all = bounds(origin, rotation);
      // Join light gaps to their neighbours, one block beyond the chunk on each side.
      int gx0 = Math.max(all.method_35415(), chunkBox.method_35415() - 1);
      // The light-gap pass reaches one block past the chunk in x and z, clamped to the spire box,
      // over the spire's full height.
      int gx1 = Math.min(all.method_35418(), chunkBox.method_35418() + 1);
      int gz0 = Math.max(all.method_35417(), chunkBox.method_35417() - 1);
      int gz1 = Math.min(all.method_35420(), chunkBox.method_35420() + 1);
      for (int wx = gx0; wx <= gx1; wx++)
         for (int wz = gz0; wz <= gz1; wz++)
            for (int wy = all.method_35416(); wy <= all.method_35419(); wy++) {
               m.method_10103(wx, wy, wz);
               class_2680 s = level.method_8320(m);
               // SpireLightGapBlock.arms returns the state to keep; only a changed state is
               // written back.
               if (s.method_26204() instanceof SpireLightGapBlock) {
                  class_2680 j = SpireLightGapBlock.arms(s, level, m);
                  if (j != s) level.method_8652(m, j, 2);
               }
            }
      // Swap plain spire stone above grade for its course variant.
      for (int wx = Math.max(all.method_35415(), chunkBox.method_35415()); wx <= Math.min(all.method_35418(), chunkBox.method_35418()); wx++)
         for (int wz = Math.max(all.method_35417(), chunkBox.method_35417()); wz <= Math.min(all.method_35420(), chunkBox.method_35420()); wz++)
            for (int wy = Math.max(all.method_35416(), origin.method_10264()); wy <= all.method_35419(); wy++) {
               m.method_10103(wx, wy, wz);
               // Reads the level rather than OPS, so any plain spire stone in this chunk's part of
               // the box at or above grade is swapped, whichever operation placed it.
               if (level.method_8320(m).method_27852(ModBlocks.SPIRE_STONE)) {
                  class_2338 l = unrotate(wx - origin.method_10263(), wy - origin.method_10264(),
                     wz - origin.method_10260(), rotation);
                  // The variant comes from local coordinates, so courses stay aligned to the tower
                  // under every rotation.
                  class_2248 v = course(l.method_10263(), l.method_10264(), l.method_10260());
                  if (v != ModBlocks.SPIRE_STONE) {
                     level.method_8652(m, v.method_9564(), 2);
                  }
               }
            }

      // Loot tables for the coffers.
      for (Coffer cf : COFFERS) {
         // Each coffer is handled by the chunk holding it; the block entity test also skips a cell
         // where the coffer is no longer present.
         class_2338 at = origin.method_10081(rotate(cf.x, cf.y, cf.z, rotation));
         // The seed XORs a long taken from the coffer's world position with one from the origin,
         // so it depends on both.
         if (chunkBox.method_14662(at) && level.method_8321(at) instanceof CofferBlockEntity coffer) {
            coffer.method_54867(class_5321.method_29179(class_7924.field_50079,
               Melrovex.id("chests/" + cf.table)), at.method_10063() ^ origin.method_10063());
         }
      }

      // Halo ring orbits, with their offsets rotated along with the tower.
      for (Ring rg : RINGS) {
         class_2338 at = origin.method_10081(rotate(rg.x, rg.y, rg.z, rotation));
         // Only the ring at REST_HALO gets holdRings() before its orbit is set.
         if (chunkBox.method_14662(at) && level.method_8321(at) instanceof HaloRingBlockEntity halo) {
            if (rg.x == REST_HALO.method_10263() && rg.y == REST_HALO.method_10264()
                  && rg.z == REST_HALO.method_10260()) {
               halo.holdRings();
            }
            // The offset turns like rotate(): field_11463 sends (dx, dz) to (-dz, dx), field_11465
            // to (dz, -dx) and field_11464 to (-dx, -dz); the ring at (13, 83, 8) with (-13.5,
            // -0.5) gets (0.5, -13.5) under field_11463.
            double dx = rotation == class_2470.field_11463 ? -rg.dz
                     : rotation == class_2470.field_11465 ? rg.dz
                     : rotation == class_2470.field_11464 ? -rg.dx : rg.dx;
            double dz = rotation == class_2470.field_11463 ? rg.dx
                     : rotation == class_2470.field_11465 ? -rg.dx
                     : rotation == class_2470.field_11464 ? -rg.dz : rg.dz;
            halo.set(dx, rg.dy, dz, rg.radius);
         }
      }

      // The bell's offset follows the tower's rotation.
      class_2338 bellAt = origin.method_10081(rotate(BELL.method_10263(), BELL.method_10264(), BELL.method_10260(), rotation));
      // Only the chunk holding the bell configures it.
      if (chunkBox.method_14662(bellAt)
            && level.method_8321(bellAt) instanceof SpireBellBlockEntity bell) {
         // The fixed offset (-0.5, -0.5) turns the same way: (0.5, -0.5) under field_11463, (-0.5,
         // 0.5) under field_11465 and (0.5, 0.5) under field_11464.
         double dx = -0.5, dz = -0.5;
         bell.set(rotation == class_2470.field_11463 ? -dz : rotation == class_2470.field_11465 ? dz
               : rotation == class_2470.field_11464 ? -dx : dx,
            rotation == class_2470.field_11463 ? dx : rotation == class_2470.field_11465 ? -dx
               : rotation == class_2470.field_11464 ? -dz : dz);
      }

      // The garrison. Scouts take their roles in turn and share one patrol per floor.
      List<class_1299<? extends VesperineScout>> roles = PatrolSpawner.roles();
      // One shared id per floor, made on first use; length STAGES covers floors 0..7.
      UUID[] patrols = new UUID[STAGES];
      int n = 0;
      for (Guard g : GARRISON) {
         // n grows before the chunk test, so a scout's role depends on its index in GARRISON, not
         // on which chunk spawns it; the first guard would use roles.get(1 % size).
         n++;
         class_2338 at = origin.method_10081(rotate(g.x, g.y, g.z, rotation));
         if (!chunkBox.method_14662(at)) continue;
         class_1308 mob =
            switch (g.kind) {
               case "priest" -> ModEntities.CENSER_PRIEST.method_5883(level.method_8410());
               case "warden" -> ModEntities.BELL_WARDEN.method_5883(level.method_8410());
               case "sentinel" -> ModEntities.HALO_SENTINEL.method_5883(level.method_8410());
               // Only scouts take roles from PatrolSpawner.roles(); the other three kinds have
               // their own entity types.
               default -> roles.get(n % roles.size()).method_5883(level.method_8410());
            };
         // A null mob is skipped without spawning.
         if (mob == null) continue;
         // Every guard's yaw comes from field_11035 passed through the rotation.
         float yaw = rotation.method_10503(class_2350.field_11035).method_10144();
         mob.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5, yaw, 0);
         if (mob instanceof VesperineScout scout) {
            if (patrols[g.floor] == null) {
               // The id is derived from the origin's long and the floor, so scouts of one floor
               // spawned in separate chunk calls still share it.
               patrols[g.floor] = UUID.nameUUIDFromBytes((origin.method_10063() + ":" + g.floor).getBytes());
            }
            scout.joinPatrol(patrols[g.floor]);
         }
         mob.method_5943(level, level.method_8404(at),
            class_3730.field_16474, new PatrolSpawner.Companion());
         mob.method_5971();
         // Two tags: one for spire and floor, one for the exact post.
         mob.method_5780(guardTag(origin, rotation, g.floor));
         mob.method_5780(postTag(at));
         level.method_30771(mob);
      }

      // Loot tables for the hidden caches.
      for (Coffer cf : CACHES) {
         class_2338 at = origin.method_10081(rotate(cf.x, cf.y, cf.z, rotation));
         // Skipped unless the cache block is actually at that spot.
         if (!chunkBox.method_14662(at) || !level.method_8320(at).method_27852(ModBlocks.VESPERINE_CACHE)) continue;
         class_8934.method_54868(level, level.method_8409(), at,
            class_5321.method_29179(class_7924.field_50079, Melrovex.id("chests/" + cf.table)));
      }

      // Drifting segments, some carrying a mirror.
      for (int[] sg : SEGMENTS) {
         // Segments spawn at the block centre; sg[3] and sg[4] go straight to
         // DriftingSegment.place.
         class_2338 at = origin.method_10081(rotate(sg[0], sg[1], sg[2], rotation));
         if (!chunkBox.method_14662(at)) continue;
         DriftingSegment seg = DriftingSegment.place(level.method_8410(),
            at.method_10263() + 0.5, at.method_10264() + 0.5, at.method_10260() + 0.5, sg[3], sg[4]);
         // Seven-value entries also carry a mirror: its facing comes from the stored ordinal
         // passed through the rotation, and its carry Y is the spawn block's Y plus sg[6].
         if (sg.length > 6) {
            seg.carrying(ModBlocks.MIRRORS[0].method_9564().method_11657(
                  MirrorBlock.MIRROR, MirrorFacing.values()[sg[5]])
                  .method_26186(rotation).method_11654(MirrorBlock.MIRROR), at.method_10264() + sg[6]);
         }
         level.method_8649(seg);
      }

      // One lift platform per pylon rail.
      for (Platform pl : PLATFORMS) {
         class_2338 rail = origin.method_10081(rotate(pl.x, pl.y, pl.z, rotation));
         class_2350 facing = rotation.method_10503(pl.facing);
         class_2338 centre = rail.method_10079(facing, 2);
         // The chunk test uses the centre derived from the rail, not the rail block, so the
         // platform spawns only from the call whose chunkBox holds that centre.
         if (!chunkBox.method_14662(centre)) continue;
         level.method_8649(HaloPlatform.place(
            level.method_8410(), rail, facing, rail.method_10264(), 0));
      }
   }

   /**
    * Static-only holder; the private constructor blocks instances.
    */
   private LandingSpireLayout() {
   }
}
