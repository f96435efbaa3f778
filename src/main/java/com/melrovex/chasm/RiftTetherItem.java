/*
 * Handles the tether item's use on the server: a plain use goes to swing, a sneaking use goes to
 * link. Both start with aim, which casts one ray from the eye and returns the nearest hittable
 * entity or else the block hit. Swing drops the player's current swing line, yanks a light mob,
 * hands the tether to an engine with open vents, or spawns a SWING RiftLine at a block. Link
 * spawns a PENDING RiftLine and upgrades it to LINK on the next use. New lines are recorded in
 * RiftLine.SWINGS or RiftLine.LINKS under the player's UUID, and RiftLine removes its own entry
 * when it is removed.
 */
package com.melrovex.chasm;

import com.melrovex.MelrovexConfig;
import com.melrovex.grace.GraceStorage;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

/** Use to swing; sneak-use to link. See {@link RiftLine}. */
public class RiftTetherItem extends class_1792 {

  public RiftTetherItem(class_1792.class_1793 properties) {
    super(properties);
  }

  @Override
  public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
    class_1799 stack = player.method_5998(hand);
    // The client gets a pass result and does nothing, so all lines, grace costs and messages come
    // from the server.
    if (!(player instanceof class_3222 sp)) {
      return class_1271.method_22427(stack);
    }
    MelrovexConfig cfg = MelrovexConfig.get();
    // The cooldown starts before either branch runs, so it applies even to a miss, a refused grace
    // cost or dropping a line.
    player.method_7357().method_7906(this, cfg.tetherCooldown);
    if (player.method_21823()) link(sp, cfg);
    else swing(sp, cfg);
    return class_1271.method_22428(stack);
  }

  /** Swing: a second use drops the line, a light mob is yanked, a block hit anchors a new line. */
  private static void swing(class_3222 shooter, MelrovexConfig cfg) {
    // An existing line is dropped instead of throwing a new one.
    RiftLine existing = RiftLine.SWINGS.get(shooter.method_5667());
    // A second swing use only releases the current line and costs no grace. A line that is already
    // removed counts as no line, so a new one can be thrown.
    if (existing != null && !existing.method_31481()) {
      existing.method_31472();
      shooter.method_37908().method_43128(null, shooter.method_23317(), shooter.method_23318(), shooter.method_23321(),
          class_3417.field_26941, class_3419.field_15248, 1f, 1.6f);
      return;
    }
    class_239 hit = aim(shooter, cfg.tetherRange);
    if (hit instanceof class_3966 ehr) {
      class_1297 target = ehr.method_17782();
      // A narrow, light mob is yanked toward the shooter.
      if (target instanceof class_1309 living && living.method_17681() <= cfg.tetherYankWidth
          && living.method_6063() <= 60.0f
          && GraceStorage.tryConsume(shooter, cfg.tetherSwingGrace)) {
        // The direction runs from the target's position to a point one block above the shooter's
        // feet, normalized. It is then scaled by tetherYank and given a fixed 0.35 upward lift, so
        // the mob is also raised slightly off the ground.
        class_243 to = shooter.method_19538().method_1031(0, 1, 0).method_1020(target.method_19538()).method_1029();
        target.method_18799(to.method_1021(cfg.tetherYank).method_1031(0, 0.35, 0));
        target.field_6037 = true;
        cue(shooter, 1.3f);
        return;
      }
      // An engine with open vents takes the tether at its vent.
      if (target instanceof TitheEngine engine && engine.ventsOpen()) {
        // Grace is spent before tetherVent is tried, so it is used up even when tetherVent returns
        // false. The sound plays only when tetherVent returns true.
        if (!GraceStorage.tryConsume(shooter, cfg.tetherSwingGrace)) {
          shooter.method_7353(class_2561.method_43471("message.melrovex.rift_tether.grace"), true);
        } else if (engine.tetherVent(shooter, ehr.method_17784())) {
          cue(shooter, 0.7f);
        }
        return;
      }
      // Anything else in the crosshair is too heavy to yank.
      shooter.method_7353(class_2561.method_43471("message.melrovex.rift_tether.heavy"), true);
      return;
    }
    // Only a block can anchor a swing line.
    if (hit.method_17783() != class_239.class_240.field_1332) {
      shooter.method_7353(class_2561.method_43471("message.melrovex.rift_tether.miss"), true);
      return;
    }
    if (!GraceStorage.tryConsume(shooter, cfg.tetherSwingGrace)) {
      shooter.method_7353(class_2561.method_43471("message.melrovex.rift_tether.grace"), true);
      return;
    }
    // A swing line has no anchor entity and is anchored at the exact hit point. Its stored length
    // is the distance from the shooter's mid-body to that point.
    RiftLine line = RiftLine.make(shooter, RiftLine.SWING, null, hit.method_17784());
    shooter.method_37908().method_8649(line);
    RiftLine.SWINGS.put(shooter.method_5667(), line);
    cue(shooter, 1.0f);
  }

  /**
   * Link: the first use plants one end as a pending line; the next use plants
   * the other end and turns it into a link.
   */
  private static void link(class_3222 shooter, MelrovexConfig cfg) {
    class_239 hit = aim(shooter, cfg.tetherRange);
    if (hit.method_17783() == class_239.class_240.field_1333) {
      shooter.method_7353(class_2561.method_43471("message.melrovex.rift_tether.miss"), true);
      return;
    }
    class_1297 target = hit instanceof class_3966 ehr ? ehr.method_17782() : null;
    class_243 at = hit.method_17784();
    RiftLine existing = RiftLine.LINKS.get(shooter.method_5667());
    if (existing != null && !existing.method_31481() && existing.kind() == RiftLine.PENDING) {
      // Aiming the pending line's own anchor entity again does nothing, and no grace is charged
      // for it.
      if (target != null && existing.endEntity(true) == target) return; // same thing twice
      // Only the second end costs tetherLinkGrace. Planting a new first end below is free.
      if (!GraceStorage.tryConsume(shooter, cfg.tetherLinkGrace)) {
        shooter.method_7353(class_2561.method_43471("message.melrovex.rift_tether.grace"), true);
        return;
      }
      existing.linkTo(target, at);
      cue(shooter, 0.7f);
      shooter.method_7353(class_2561.method_43471("message.melrovex.rift_tether.linked"), true);
      return;
    }
    // This point is reached when there is no live pending line, including when the earlier line is
    // already a LINK. Any such line is removed, so each player has at most one link, and the new
    // PENDING line replaces it in LINKS.
    if (existing != null && !existing.method_31481()) existing.method_31472();
    RiftLine line = RiftLine.make(shooter, RiftLine.PENDING, target, at);
    shooter.method_37908().method_8649(line);
    RiftLine.LINKS.put(shooter.method_5667(), line);
    cue(shooter, 1.2f);
    shooter.method_7353(class_2561.method_43471("message.melrovex.rift_tether.first"), true);
  }

  /**
   * Plays two sounds at the shooter: the second at 0.8 volume and 1.3 times the pitch. For
   * example, pitch 1.0 gives 1.3 for the second sound.
   */
  private static void cue(class_1657 shooter, float pitch) {
    shooter.method_37908().method_43128(null, shooter.method_23317(), shooter.method_23318(), shooter.method_23321(),
        class_3417.field_14596, class_3419.field_15248, 1f, pitch);
    shooter.method_37908().method_43128(null, shooter.method_23317(), shooter.method_23318(), shooter.method_23321(),
        class_3417.field_43154, class_3419.field_15248, 0.8f, pitch * 1.3f);
  }

  /**
   * Ray from the eye: the first living entity or slab before the first block,
   * otherwise the block hit (or miss).
   */
  static class_239 aim(class_1657 player, double range) {
    class_243 eye = player.method_33571();
    class_243 look = player.method_5828(1.0f);
    class_243 far = eye.method_1019(look.method_1021(range));
    class_3965 block = player.method_37908().method_17742(new class_3959(eye, far,
        class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
    // Entities are searched only up to the block hit. For example, with range 20 and a wall at
    // distance 8, a mob at distance 12 is ignored and the block is returned.
    double reach = block.method_17783() == class_239.class_240.field_1333 ? range : block.method_17784().method_1022(eye);
    // The search box is the player's own box stretched along the look vector and grown by one
    // block on each side, so it covers the whole ray segment.
    class_238 clear = player.method_5829().method_18804(look.method_1021(reach)).method_1014(1.0);
    class_3966 entity = class_1675.method_18077(player.method_37908(), player, eye,
        eye.method_1019(look.method_1021(reach)), clear,
        e -> (e instanceof class_1309 || e instanceof TetherSlab)
            && e.method_5863() && !e.method_7325());
    // Any entity hit wins over the block, since the entity search stops at the block.
    return entity != null ? entity : block;
  }

  @Override
  public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip,
      class_1836 flag) {
    // Adds one line for each action key, drawn in gray.
    for (String action : new String[] {"swing", "reel", "link"}) {
      tooltip.add(class_2561.method_43471("item.melrovex.rift_tether." + action)
          .method_27692(class_124.field_1080));
    }
  }
}
