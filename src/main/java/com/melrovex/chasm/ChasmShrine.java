package com.melrovex.chasm;

import com.melrovex.furnish.TallFurnishingBlock;
import com.melrovex.lift.LitanyWellBlock;
import com.melrovex.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3749;

/**
 * The chasm shrine quarter: a balcony ring with three tide stones, ledges
 * below it, a stair curling down the outer side, and the orrery on the
 * gulf floor.
 */
public final class ChasmShrine {

  private ChasmShrine() {}

  // Depths, counted downward: a cell at depth d sits at layout y -d.
  static final int BALCONY = 30;
  static final int FLOOR = 44;
  static final int ROOF = 26;

  // Bearings of the three tide stones, and their distance from the centre.
  static final double[] STONES = {110.0, 140.0, 170.0};
  static final double STONE_R = 13.5;
  // Depth of the ledge under each stone.
  static final int[] LEDGES = {40, 36, 33};
  // Bearing span of each ledge.
  static final double[][] LEDGE_SPAN = {{102, 147}, {133, 177}, {163, 192}};

  static final double STAIR_FROM = 20.0;
  static final double STAIR_TO = 72.0;
  static final int[] START = {6, 5, 5};

  /** Bearing in degrees, in [-180, 180], from the axis coordinates of a point. */
  static double bearing(ChasmCityLayout.Axis a, double cx, double cz) {
    return Math.toDegrees(Math.atan2(a.v(cx, cz), a.u(cx, cz)));
  }

  /**
   * Cell key for a point given by radius and bearing in degrees, measured on the axis rather than
   * in layout x and z.
   */
  static long key(ChasmCityLayout.Axis a, double r, double theta, int ly) {
    double t = Math.toRadians(theta);
    return ChasmQuarters.key(a, r * Math.cos(t), r * Math.sin(t), ly);
  }

  static class_2680 plate() {
    return ModBlocks.CHASM_PLATES[0].method_9564();
  }

  // Depth of the stair step at a bearing: the stair drops 14 below the balcony.
  static int step(double theta) {
    // Linear from BALCONY at STAIR_FROM to FLOOR at STAIR_TO. Bearing 46 gives 30 + round(26 / 52
    // * 14) = 37. Callers clamp theta to that range, or the result would leave it.
    return BALCONY + (int) Math.round((theta - STAIR_FROM) / (STAIR_TO - STAIR_FROM) * (FLOOR - BALCONY));
  }

  static boolean inStair(double theta) {
    // There are two degrees of slack at each end. cell() clamps them to the end steps, so bearings
    // 18 to 20 stay at balcony depth and 72 to 74 at floor depth.
    return theta >= STAIR_FROM - 2 && theta <= STAIR_TO + 2;
  }

  /**
   * This quarter's props: the tide stones with their irises, wheels and
   * levers, the orrery, the sealed coffer, the wells and the furnishings.
   */
  static void build(ChasmCityLayout.Plan p, ChasmCityLayout.Axis a) {
    // The layer just above depth FLOOR, where floor props stand.
    int floorTop = -FLOOR + 1;
    class_2680 flame = ModBlocks.MOON_LANTERN.method_9564().method_11657(class_3749.field_16545, true);

    // A ring of crystals under the roof.
    for (int k = 0; k < 12; k++) p.props.put(key(a, STONE_R, 5 + 30 * k, -ROOF),
        ModBlocks.MOON_CRYSTAL.method_9564());

    // The tide stones: a crystal under the roof with an iris below it, and
    // the range each stone rises through above the floor.
    long[] irisPos = new long[STONES.length];
    // Each stone's rise in layers above floorTop. The three ranges meet end to end.
    int[][] bars = {{0, 3}, {3, 7}, {7, 10}};
    for (int i = 0; i < STONES.length; i++) {
      long col = key(a, STONE_R, STONES[i], 0);
      class_2338 c = class_2338.method_10092(col);
      p.props.put(class_2338.method_10064(c.method_10263(), -ROOF, c.method_10260()),
          ModBlocks.MOON_CRYSTAL.method_9564());
      irisPos[i] = class_2338.method_10064(c.method_10263(), -ROOF - 1, c.method_10260());
      p.props.put(irisPos[i], ModBlocks.MOON_IRIS.method_9564());
      // Entries are the column centre x, the lowest and highest y, the column centre z and the
      // iris position.
      p.tideStones.add(new double[] {c.method_10263() + 0.5, floorTop + bars[i][0],
          floorTop + bars[i][1], c.method_10260() + 0.5, irisPos[i]});
    }

    // One wheel per stone, driving that stone's iris, facing the centre.
    double[][] wheels = {{10.5, STONES[0], floorTop},
        {16.5, STONES[1] + 6, -LEDGES[0] + 1},
        {16.5, STONES[2] + 5, -LEDGES[1] + 1}};
    // Row i drives stone i's iris, so rows must stay in STONES order. Wheels 1 and 2 stand one
    // layer above ledges 0 and 1, at bearings 146 and 175, inside those ledges' spans.
    for (int i = 0; i < 3; i++) {
      long w = key(a, wheels[i][0], wheels[i][1], (int) wheels[i][2]);
      p.props.put(w, ChasmQuarters.facing(ModBlocks.MOON_WHEEL,
          ChasmQuarters.dir(a, -Math.cos(Math.toRadians(wheels[i][1])),
              -Math.sin(Math.toRadians(wheels[i][1])))));
      p.wheels.put(w, new long[] {irisPos[i]});
    }
    // One orrery lever on each ledge, facing the centre.
    double[] leverAt = {122.0, 152.0, 182.0};
    for (int i = 0; i < 3; i++) {
      // Each lever stands one layer above its own ledge, inside that ledge's span: 122 in 102 to
      // 147, 152 in 133 to 177, 182 in 163 to 192. The stored value is the ledge index.
      long l = key(a, 16.8, leverAt[i], -LEDGES[i] + 1);
      double t = Math.toRadians(leverAt[i]);
      p.props.put(l, ChasmQuarters.facing(ModBlocks.ORRERY_LEVER,
          ChasmQuarters.dir(a, -Math.cos(t), -Math.sin(t))));
      p.levers.put(l, i);
    }
    // The orrery on the floor, beside the centre column.
    p.orrery = class_2338.method_10064(1, floorTop, 1);
    p.props.put(p.orrery, ModBlocks.ORRERY.method_9564());

    // The coffer on the balcony.
    long vault = ChasmQuarters.key(a, -2.5, 0.5, -BALCONY + 1);
    p.props.put(vault, ChasmQuarters.facing(ModBlocks.MOON_COFFER, ChasmQuarters.dir(a, 1, 0)));
    p.vaults.add(vault);
    // Seals on the four sides of the coffer and above it.
    List<Long> seals = new ArrayList<>();
    // Offsets in u, v and layers up: the four neighbours one away, then the cell above.
    for (double[] c : new double[][] {{-3.5, 0.5, 0}, {-1.5, 0.5, 0}, {-2.5, 1.5, 0},
            {-2.5, -0.5, 0}, {-2.5, 0.5, 1}}) {
      seals.add(ChasmQuarters.key(a, c[0], c[1], -BALCONY + 1 + (int) c[2]));
    }
    // The centre column: sealed at the floor, with litany wells twelve below.
    for (int x = -1; x <= 0; x++) for (int z = -1; z <= 0; z++) {
      // cell() keeps the column air at every depth, so these seals close it at the floor. The
      // wells sit at y -56, twelve below.
      seals.add(class_2338.method_10064(x, -FLOOR, z));
      p.wells.add(class_2338.method_10064(x, -FLOOR - 12, z));
      p.props.put(class_2338.method_10064(x, -FLOOR - 12, z), ModBlocks.LITANY_WELLS[0]
          .method_9564().method_11657(LitanyWellBlock.AWAKE, false));
    }
    for (long s : seals) p.props.put(s, ModBlocks.MOON_SEAL.method_9564());
    p.seals.addAll(seals);

    // The orrery table on the balcony, facing the centre.
    p.props.put(key(a, 16.5, 205.0, -BALCONY + 1), ChasmQuarters.facing(
        ModBlocks.ORRERY_TABLE, ChasmQuarters.dir(a, -Math.cos(Math.toRadians(205)), -Math.sin(Math.toRadians(205)))));

    // Two-block banners on the balcony, facing the centre.
    for (double th : new double[] {235.0, 300.0}) {
      class_2350 inward = ChasmQuarters.dir(a, -Math.cos(Math.toRadians(th)), -Math.sin(Math.toRadians(th)));
      // The lower half goes at depth 29 and the upper at 28, both with the same facing.
      p.props.put(key(a, 17.3, th, -BALCONY + 1), ChasmQuarters.facing(ModBlocks.MOON_BANNER, inward)
          .method_11657(TallFurnishingBlock.HALF, class_2756.field_12607));
      p.props.put(key(a, 17.3, th, -BALCONY + 2), ChasmQuarters.facing(ModBlocks.MOON_BANNER, inward)
          .method_11657(TallFurnishingBlock.HALF, class_2756.field_12609));
    }
    // Phase shelves against the wall facing the centre, each with a bench
    // a little further round facing the shelf side.
    for (double th : new double[] {250.0, 285.0, 320.0}) {
      double t = Math.toRadians(th);
      class_2350 inward = ChasmQuarters.dir(a, -Math.cos(t), -Math.sin(t));
      p.props.put(key(a, 17.3, th, -BALCONY + 1),
          ChasmQuarters.facing(ModBlocks.PHASE_SHELF, inward));
      // The bench is ten degrees on, at r 15.6 on the balcony ring, facing outward toward the
      // shelf wall.
      p.props.put(key(a, 15.6, th + 10, -BALCONY + 1),
          ChasmQuarters.facing(ModBlocks.MOON_BENCH, ChasmQuarters.dir(a, Math.cos(t), Math.sin(t))));
    }

    // A ring of hanging lanterns under the roof, where nothing else stands.
    for (int k = 0; k < 8; k++) {
      // putIfAbsent keeps every prop placed above, so this ring must run last. It shares the
      // irises' layer.
      p.props.putIfAbsent(key(a, 16.5, 22.5 + 45 * k, -ROOF - 1), flame);
    }
  }

  /** This quarter's cells, over the {@link ChasmCityLayout} substrate. */
  static class_2680 cell(ChasmCityLayout.Axis a, int lx, int lz, double cx, double cz, double r, int d) {
    // The centre column stays open.
    if (lx >= -1 && lx <= 0
        && lz >= -1 && lz <= 0) return class_2246.field_10124.method_9564();
    double theta = bearing(a, cx, cz);
    double u = a.u(cx, cz);
    double v = a.v(cx, cz);
    // bearing() gives [-180, 180]. Shifting to [0, 360) lets ledge spans reaching 192 be tested
    // directly.
    double th = theta < 0 ? theta + 360 : theta;

    // The stair along the outer side: one plate per bearing, at its step's depth.
    if (r >= 15.0 && inStair(th)) {
      // Every cell at r >= 15 in the stair arc is decided here, so the balcony ring, glass lip and
      // ledges never appear there.
      return d == step(Math.max(STAIR_FROM, Math.min(STAIR_TO, th)))
          ? plate() : class_2246.field_10124.method_9564();
    }
    // Balcony: the outer ring, a walkway out along +u, and a disc round the centre.
    if (d == BALCONY) {
      if (r >= 15.0) return plate();
      if (u > 1 && Math.abs(v) < 1) return plate();
      if (r < 4) return plate();
      return class_2246.field_10124.method_9564();
    }
    // A glass lip on the balcony's inner edge, open where the walkway meets it.
    if (d == BALCONY - 1 && r >= 15.0 && r < 15.7
        && !(u > 1 && Math.abs(v) < 1.5)) return ModBlocks.MOON_GLASS.method_9564();
    // Ledge spans overlap in bearing, but each ledge has its own depth.
    for (int i = 0; i < STONES.length; i++) {
      if (d == LEDGES[i] && r >= 15.5 && th >= LEDGE_SPAN[i][0] && th <= LEDGE_SPAN[i][1]) {
        return plate();
      }
    }
    return class_2246.field_10124.method_9564();
  }
}
