package com.melrovex.chasm;

import com.melrovex.registry.ModBlocks;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3749;

/**
 * The drive spine quarter: a seamed spindle in the middle, three ledges
 * around the wall with a brake on each, and the drive on the floor.
 */
final class ChasmSpine {

  private ChasmSpine() {}

  // Depths, counted downward: a cell at depth d sits at layout y -d.
  static final int ROOF = 80;
  static final int FLOOR = 94;
  static final double SPINDLE = 4.0; // spindle radius
  static final int SPINDLE_FOOT = 90; // deepest layer of the spindle

  // Ledges at three bearings around the wall: {from, to, depth}.
  static final double[][] LEDGES = {
      {198, 252, 89},
      {128, 162, 91},
      {248, 292, 85},
  };

  // Bearing of the brake on each ledge.
  static final double[] BRAKES = {205, 145, 280};

  /** This quarter's props: the drive, its brakes, drift currents and lighting. */
  static void build(ChasmCityLayout.Plan p, ChasmCityLayout.Axis a) {
    int floorTop = -FLOOR + 1;
    // The drive beside the centre column.
    long drive = class_2338.method_10064(1, floorTop + 2, 1);
    // The drive sits two layers above floorTop at layout x and z of 1, just outside the centre
    // column.
    p.props.put(drive, ModBlocks.DRIVE.method_9564());
    p.drive = drive;
    // One brake on each ledge, facing the centre.
    for (int i = 0; i < BRAKES.length; i++) {
      double t = Math.toRadians(BRAKES[i]);
      // BRAKES[i] pairs with LEDGES[i]. Each brake stands a layer above its ledge, inside its
      // span: 205 in 198 to 252, 145 in 128 to 162, 280 in 248 to 292.
      long b = ChasmShrine.key(a, 16.8, BRAKES[i], -(int) LEDGES[i][2] + 1);
      p.props.put(b, ChasmQuarters.facing(ModBlocks.DRIVE_BRAKE,
          ChasmQuarters.dir(a, -Math.cos(t), -Math.sin(t))));
      p.brakes.add(b);
    }
    // Drift currents.
    p.driftSegments.add(new double[] {14, 215, floorTop + 2, 160, 0});
    p.driftSegments.add(new double[] {14, 250, -87, 140, 1.7});
    // The moon ring just under the roof.
    p.props.put(ChasmShrine.key(a, 11.5, 145, -ROOF - 1),
        ChasmQuarters.facing(ModBlocks.MOON_RING, ChasmQuarters.dir(a, 1, 0)));
    // The reliquary on the floor.
    p.props.put(ChasmQuarters.key(a, 3.5, 14.5, floorTop),
        ModBlocks.RELIQUARY.method_9564().method_11657(ReliquaryBlock.KEY, 2));
    // A lantern on each ledge, past its middle bearing.
    for (int i = 0; i < 3; i++) {
      // The extra 8 degrees keeps the lantern off the brake. Ledge 1's midpoint, 145, is its
      // brake's bearing, so the lantern goes to 153. If both still share a cell, putIfAbsent keeps
      // the brake.
      p.props.putIfAbsent(ChasmShrine.key(a, 17.2, (LEDGES[i][0] + LEDGES[i][1]) / 2.0 + 8,
          -(int) LEDGES[i][2] + 1), ModBlocks.MOON_LANTERN.method_9564());
    }
    // A ring of hanging lanterns under the roof, where nothing else stands.
    class_2680 flame = ModBlocks.MOON_LANTERN.method_9564().method_11657(class_3749.field_16545, true);
    for (int k = 0; k < 8; k++) {
      // The moon ring shares this layer, and putIfAbsent leaves it in place.
      p.props.putIfAbsent(ChasmShrine.key(a, 16.0, 22.5 + 45 * k, -ROOF - 1), flame);
    }
  }

  /** This quarter's cells, over the {@link ChasmCityLayout} substrate. */
  static class_2680 cell(ChasmCityLayout.Axis a, int lx, int lz, double cx, double cz, double r, int d) {
    // The centre column stays open.
    if (lx >= -1 && lx <= 0 && lz >= -1 && lz <= 0) {
      // This check runs before the spindle's, so the open column runs through the spindle's core.
      return class_2246.field_10124.method_9564();
    }
    // The spindle, seamed every third layer.
    if (r < SPINDLE && d <= SPINDLE_FOOT) {
      // Seams fall on depths divisible by 3, such as 81, 84, 87 and 90, the foot.
      return d % 3 == 0 ? ModBlocks.SPIRE_SEAM.method_9564() : ModBlocks.SPIRE_STONE.method_9564();
    }
    // Ledge plates along the wall.
    double th = ChasmGarrison.bearing(a, cx, cz);
    for (double[] l : LEDGES) {
      if (d == (int) l[2] && r >= 15.5 && th >= l[0] && th <= l[1]) {
        return ModBlocks.CHASM_PLATES[2].method_9564();
      }
    }
    return class_2246.field_10124.method_9564();
  }
}
