package com.melrovex.chasm;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

import org.joml.Vector3f;

/**
 * The rift's rope, one entity with three kinds.
 *
 * Swing ({@link #SWING}): anchored at one point. It lives while its owner
 * holds the tether and stays within range of the anchor.
 *
 * Pending ({@link #PENDING}): the first end of a link, waiting for the second.
 *
 * Link ({@link #LINK}): two ends, each a point or an entity. Movable entity
 * ends are pulled toward the other end; a slab linked to its post berths there.
 */
public class RiftLine extends class_1297 {

  // -- line kinds --------------------------------------------------------------

  /** Swing tether: one anchor. */
  public static final int SWING = 0;
  /** First end of a link, waiting for its second end. */
  public static final int PENDING = 1;
  /** Both ends set: the ends are pulled together. */
  public static final int LINK = 2;

  // -- synced state -----------------------------------------------------------

  private static final class_2940<Integer> KIND
      = class_2945.method_12791(RiftLine.class, class_2943.field_13327);
  private static final class_2940<Integer> OWNER
      = class_2945.method_12791(RiftLine.class, class_2943.field_13327);
  private static final class_2940<Integer> A_ID
      = class_2945.method_12791(RiftLine.class, class_2943.field_13327);
  private static final class_2940<Vector3f> A_AT
      = class_2945.method_12791(RiftLine.class, class_2943.field_42237);
  private static final class_2940<Integer> B_ID
      = class_2945.method_12791(RiftLine.class, class_2943.field_13327);
  private static final class_2940<Vector3f> B_AT
      = class_2945.method_12791(RiftLine.class, class_2943.field_42237);
  private static final class_2940<Float> LENGTH
      = class_2945.method_12791(RiftLine.class, class_2943.field_13320);

  /** One active swing line per player. */
  static final Map<UUID, RiftLine> SWINGS = new HashMap<>();
  /** One pending or live link per player. */
  static final Map<UUID, RiftLine> LINKS = new HashMap<>();

  // -- client hook ---------------------------------------------------------------

  /** Called client-side every tick for each swing line. */
  public static Consumer<RiftLine> clientSwing = line -> {};

  /** Client-side length of the line; NaN until the client sets it. */
  public float clientLength = Float.NaN;

  private UUID owner;
  private int age;

  public RiftLine(class_1299<? extends RiftLine> type, class_1937 level) {
    super(type, level);
    this.field_5960 = true;
    this.method_5875(true);
  }

  static RiftLine make(class_1657 owner, int kind, class_1297 anchor, class_243 at) {
    RiftLine line = new RiftLine(ModEntities.RIFT_LINE, owner.method_37908());
    line.owner = owner.method_5667();
    line.field_6011.method_12778(KIND, kind);
    line.field_6011.method_12778(OWNER, owner.method_5628());
    // -1 marks a plain-point end. end() and endEntity() treat any negative id as no entity.
    line.field_6011.method_12778(A_ID, anchor == null ? -1 : anchor.method_5628());
    line.field_6011.method_12778(A_AT, at.method_46409());
    // LENGTH is the distance from a point 0.9 above the owner's position to the anchor. For
    // example, with the owner at y 64 and the anchor straight above at y 70, it is 5.1.
    line.field_6011.method_12778(LENGTH, (float) owner.method_19538().method_1031(0, 0.9, 0).method_1022(at));
    line.method_33574(at);
    return line;
  }

  // -- accessors ---------------------------------------------------------------

  public int kind() {
    return field_6011.method_12789(KIND);
  }

  public int ownerId() {
    return field_6011.method_12789(OWNER);
  }

  public float length() {
    return field_6011.method_12789(LENGTH);
  }

  /** An end in world space: the center of its entity if loaded, else the stored point. */
  public class_243 end(boolean isA) {
    int id = field_6011.method_12789(isA ? A_ID : B_ID);
    class_1297 entity = id < 0 ? null : method_37908().method_8469(id);
    if (entity != null) return entity.method_5829().method_1005();
    // This is the stored point, set when the end was planted and never updated, so an unloaded
    // entity end falls back to where it was hit.
    return new class_243(field_6011.method_12789(isA ? A_AT : B_AT));
  }

  /** The entity at an end, or null for a plain point. */
  class_1297 endEntity(boolean isA) {
    int id = field_6011.method_12789(isA ? A_ID : B_ID);
    return id < 0 ? null : method_37908().method_8469(id);
  }

  /** Pending → link: plant the second end. */
  void linkTo(class_1297 target, class_243 at) {
    field_6011.method_12778(B_ID, target == null ? -1 : target.method_5628());
    field_6011.method_12778(B_AT, at.method_46409());
    field_6011.method_12778(KIND, LINK);
    // Resetting age makes tetherLinkTicks count from the second end, not from when the pending
    // line was planted.
    age = 0;
  }

  // -- entity plumbing ---------------------------------------------------------

  @Override
  protected void method_5693(class_2945.class_9222 builder) {
    builder.method_56912(KIND, SWING);
    builder.method_56912(OWNER, -1);
    builder.method_56912(A_ID, -1);
    builder.method_56912(A_AT, new Vector3f());
    builder.method_56912(B_ID, -1);
    builder.method_56912(B_AT, new Vector3f());
    // The length is 4 only until make() sets the measured length.
    builder.method_56912(LENGTH, 4.0f);
  }

  @Override
  public void method_5773() {
    super.method_5773();
    if (method_37908().field_9236) {
      // The client only runs the swing hook. Expiry, owner checks and pulling all happen on the
      // server.
      if (kind() == SWING) clientSwing.accept(this);
      return;
    }
    MelrovexConfig cfg = MelrovexConfig.get();
    age++;
    // Nothing is written to or read from the tag, so a reloaded line has no owner UUID and
    // discards itself on its first server tick.
    class_1657 owner = this.owner == null ? null : method_37908().method_18470(this.owner);
    if (owner == null || !owner.method_5805()) {
      method_31472();
      return;
    }
    switch (kind()) {
      case SWING -> {
        boolean held = owner.method_6047().method_31574(ModItems.RIFT_TETHER)
            || owner.method_6079().method_31574(ModItems.RIFT_TETHER);
        // The lifetime cap is 20*60 = 1200 ticks. The range test is squared: a tetherRange of 16
        // gives 16*16*2.5 = 640, about 25.3 blocks from the anchor.
        if (!held || age > 20 * 60
            || owner.method_5707(end(true)) > cfg.tetherRange * cfg.tetherRange * 2.5) {
          method_31472();
          return;
        }
        // While held, the line breaks the owner's fall.
        owner.method_38785();
      }
      case PENDING -> {
        // Dies if it times out or its anchored entity is gone.
        class_1297 a = endEntity(true);
        if (age > cfg.tetherPendingTicks
            || (field_6011.method_12789(A_ID) >= 0 && (a == null || !a.method_5805()))) {
          method_31472();
        }
      }
      default -> tickLink(cfg);
    }
    // The line's own position follows end A each server tick, so it moves with an anchored entity.
    method_33574(end(true));
  }

  /** Link-phase tick: expire, berth a slab at its post, or pull the ends together. */
  private void tickLink(MelrovexConfig cfg) {
    class_1297 a = endEntity(true), b = endEntity(false);
    if (age > cfg.tetherLinkTicks
        || (field_6011.method_12789(A_ID) >= 0 && (a == null || !a.method_5805()))
        || (field_6011.method_12789(B_ID) >= 0 && (b == null || !b.method_5805()))) {
      method_31472();
      return;
    }
    // A slab linked to a point at its post berths there instead of being pulled.
    for (boolean end : new boolean[] {true, false}) {
      class_1297 threaded = end ? a : b;
      if (threaded instanceof TetherSlab slab
          && (end ? b : a) == null
          && slab.isPost(class_2338.method_49638(end(!end)))) {
        slab.berth();
        // The line is kept at least 20 ticks after linking, even if the slab is already at its
        // berth.
        if (slab.atBerth() && age > 20) method_31472();
        return;
      }
    }
    // Each end is pulled toward the other.
    pull(a, end(false), cfg);
    pull(b, end(true), cfg);
  }

  /**
   * Accelerates a movable end toward the target point. Ends within 1.5 blocks
   * are left alone and the resulting speed is capped at 0.9. Players, slabs
   * and lines are never pulled.
   */
  private static void pull(class_1297 e, class_243 to, MelrovexConfig cfg) {
    if (e == null || e instanceof class_1657
        || e instanceof TetherSlab || e instanceof RiftLine) return;
    class_243 d = to.method_1020(e.method_5829().method_1005());
    // 2.25 is 1.5 squared. Each tick the pull adds tetherLinkPull along the unit direction to the
    // current velocity, then the cap applies.
    if (d.method_1027() < 2.25) return;
    class_243 v = e.method_18798().method_1019(d.method_1029().method_1021(cfg.tetherLinkPull));
    if (v.method_1033() > 0.9) v = v.method_1029().method_1021(0.9);
    e.method_18799(v);
    e.field_6037 = true;
  }

  @Override
  public void method_5650(class_1297.class_5529 reason) {
    if (owner != null && !method_37908().field_9236) {
      // The entry is removed only if it still maps to this line, so discarding an old line never
      // drops the newer one that replaced it.
      if (SWINGS.get(owner) == this) SWINGS.remove(owner);
      if (LINKS.get(owner) == this) LINKS.remove(owner);
    }
    super.method_5650(reason);
  }

  @Override
  public boolean method_5640(double distance) {
    return distance < 128 * 128;
  }

  public boolean method_31746() {
    return false;
  }

  @Override
  public boolean method_5643(class_1282 source, float amount) {
    return false;
  }

  @Override
  public boolean method_5863() {
    return false;
  }

  @Override
  protected void method_5749(class_2487 tag) {}

  @Override
  protected void method_5652(class_2487 tag) {}
}
