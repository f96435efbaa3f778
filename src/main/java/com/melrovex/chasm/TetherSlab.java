/*
 * A floating slab entity that bobs over a home point until a RiftLine links it to its post.
 * RiftLine then calls berth each tick and watches atBerth to know when to drop. Once berthing, the
 * slab moves in fixed steps to its berth and places its mirror block in the block just above, if
 * that block is air. The carried mirror facing is synced as an ordinal, where -1 means none, and
 * is cleared once placed so it is placed only once. The slab's home, berth, post, berthing flag
 * and placed-mirror position are saved and restored with the entity.
 */
package com.melrovex.chasm;

import com.melrovex.light.MirrorBlock;
import com.melrovex.light.MirrorFacing;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModParticles;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

/**
 * A floating slab that bobs over its home point and, once linked to its post,
 * glides to its berth and places the mirror it carries.
 */
public class TetherSlab extends class_1297 {

  private static final class_2940<Integer> MIRROR
      = class_2945.method_12791(TetherSlab.class, class_2943.field_13327);

  private class_243 home = class_243.field_1353;           // hover point
  private class_243 berth = class_243.field_1353;          // where the slab settles
  private class_2338 post = class_2338.field_10980;
  private boolean berthing;
  private class_2338 mirrorAt;               // where the mirror was placed; null until then

  public TetherSlab(class_1299<? extends TetherSlab> type, class_1937 level) {
    super(type, level);
    this.field_5960 = true; // floats through blocks
    this.method_5875(true);
  }

  public static TetherSlab place(class_1937 level, class_243 home, class_243 berth, class_2338 post,
      MirrorFacing mirror) {
    TetherSlab slab = new TetherSlab(ModEntities.TETHER_SLAB, level);
    slab.home = home;
    slab.berth = berth;
    slab.post = post;
    slab.field_6011.method_12778(MIRROR, mirror.ordinal());
    slab.method_33574(home);
    return slab;
  }

  @Override
  protected void method_5693(class_2945.class_9222 builder) {
    builder.method_56912(MIRROR, -1);
  }

  /** The facing of the mirror the slab carries, or null if it carries none. */
  public MirrorFacing ridingMirror() {
    int i = field_6011.method_12789(MIRROR);
    // An out-of-range ordinal, such as one from a saved tag that no longer matches the enum, reads
    // as carrying no mirror.
    return i < 0 || i >= MirrorFacing.values().length ? null : MirrorFacing.values()[i];
  }

  boolean isPost(class_2338 pos) {
    // A squared distance of at most 2.5 means the block must be within about 1.58 blocks of the
    // post. For example, one block off on two axes gives 2, which passes, while three blocks off
    // gives 9.
    return pos.method_10262(post) <= 2.5;
  }

  void berth() {
    // RiftLine calls berth on every link tick, so the sound is played only on the first call.
    if (!berthing) {
      method_37908().method_43128(null, method_23317(), method_23318(), method_23321(),
          class_3417.field_14891, class_3419.field_15245, 1.2f, 1.4f);
    }
    berthing = true;
  }

  boolean atBerth() {
    // The squared distance below 0.0025 means within 0.05 blocks of the berth. The snap in the
    // tick sets the position exactly to berth, so this is reached.
    return berthing && method_19538().method_1025(berth) < 0.0025;
  }

  @Override
  public void method_5773() {
    super.method_5773();
    if (method_37908().field_9236) return;
    if (berthing) {
      // Glide toward the berth; once there, place the carried mirror above the slab.
      class_243 step = berth.method_1020(method_19538());
      // The slab moves 0.08 blocks per tick and snaps once the remaining gap is under 0.08. For
      // example, a 2-block gap closes in 25 ticks.
      method_33574(step.method_1033() < 0.08 ? berth : this.method_19538().method_1019(step.method_1029().method_1021(0.08)));
      if (atBerth() && mirrorAt == null && ridingMirror() != null) {
        // The +1.01 puts the block-position lookup one block above the slab even when the slab
        // sits exactly on a block boundary.
        class_2338 slot = class_2338.method_49637(method_23317(), method_23318() + 1.01, method_23321());
        if (method_37908().method_8320(slot).method_26215()) {
          method_37908().method_8652(slot,
              ModBlocks.MIRRORS[0].method_9564().method_11657(MirrorBlock.MIRROR, ridingMirror()),
              3);
          mirrorAt = slot;
          // Clearing the carried facing makes ridingMirror return null, so the mirror is not
          // placed again. When mirrorAt is set, the saved data also restores the facing as -1.
          field_6011.method_12778(MIRROR, -1);
          method_37908().method_8396(null, slot, class_3417.field_26980, class_3419.field_15245, 2f, 1.2f);
        }
      }
    } else {
      // Bob up and down around the home point.
      long phase = method_37908().method_8510() % 1000;
      // Phase / 1000 × 2π × 10 gives ten cycles per 1000 ticks, which is a 100-tick period with
      // 0.4 amplitude. For example, phase 25 gives sin(π/2) = 1, so the slab is 0.4 above home.
      method_33574(home.method_1031(0, 0.4d * class_3532.method_15374(phase / 1000.0f * 6.2831855f * 10.0f), 0));
    }
    // Every 12 ticks, one spark appears at a random spot up to 1.2 blocks off horizontally, just
    // below the slab.
    if (field_6012 % 12 == 0 && method_37908() instanceof class_3218 sl) {
      sl.method_14199(ModParticles.FOLD_SPARK, method_23317() + (field_5974.method_43058() - 0.5) * 2.4,
          method_23318() - 0.1, method_23321() + (field_5974.method_43058() - 0.5) * 2.4, 1, 0, -0.02, 0, 0);
    }
  }

  @Override
  public boolean method_30948() {
    return true;
  }

  @Override
  public boolean method_5863() {
    return true;
  }

  @Override
  public boolean method_5810() {
    return false;
  }

  @Override
  public boolean method_5643(class_1282 source, float amount) {
    return false;
  }

  @Override
  protected void method_5749(class_2487 tag) {
    home = new class_243(tag.method_10574("hx"), tag.method_10574("hy"), tag.method_10574("hz"));
    berth = new class_243(tag.method_10574("bx"), tag.method_10574("by"), tag.method_10574("bz"));
    post = class_2338.method_10092(tag.method_10537("post"));
    berthing = tag.method_10577("berthing");
    mirrorAt = tag.method_10545("mirrorAt") ? class_2338.method_10092(tag.method_10537("mirrorAt")) : null;
    field_6011.method_12778(MIRROR, mirrorAt != null ? -1 : tag.method_10550("mirror"));
    // A slab saved mid-glide resumes at its berth.
    if (berthing) method_33574(berth);
  }

  @Override
  protected void method_5652(class_2487 tag) {
    tag.method_10549("hx", home.field_1352);
    tag.method_10549("hy", home.field_1351);
    tag.method_10549("hz", home.field_1350);
    tag.method_10549("bx", berth.field_1352);
    tag.method_10549("by", berth.field_1351);
    tag.method_10549("bz", berth.field_1350);
    tag.method_10544("post", post.method_10063());
    tag.method_10556("berthing", berthing);
    tag.method_10569("mirror", field_6011.method_12789(MIRROR));
    if (mirrorAt != null) tag.method_10544("mirrorAt", mirrorAt.method_10063());
  }
}
