/*
 * A passive mob that tends glass flowers around a home position and hands each player one flower.
 * A synced state integer (IDLE, TEND, COWER, GIFT) drives it. TendGoal picks a spot while IDLE and
 * switches to TEND on arrival. The per-tick update counts stateTick and returns each timed state
 * to IDLE, and BusyGoal holds the mob still in any non-IDLE state. Damage switches to COWER, and a
 * gift switches to GIFT only from IDLE. The animation controller reads the same state, and home,
 * the gift position and the rewarded players are saved in the entity tag.
 */
package com.melrovex.foundry;

import com.melrovex.light.LightMoteOptions;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModSounds;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Kiln-Reject — a kind, artless thing that does not fight. It tends a patch
 * of glass flowers around its home, and gives a flower to each player who comes
 * near and then walks away. Strike it and it cowers.
 */
public class KilnReject extends class_1314 implements GeoEntity {

  /**
   * Values of STATE. The tick switch has no branch for IDLE, and the animation switch plays walk
   * or idle for anything other than TEND, COWER or GIFT.
   */
  public static final int IDLE = 0, TEND = 1, COWER = 2, GIFT = 3;

  /**
   * Durations in ticks, counted by stateTick from the last setState. At TEND_TICKS the planting is
   * attempted; COWER and GIFT simply expire back to IDLE.
   */
  static final int TEND_TICKS = 40;
  static final int COWER_TICKS = 30;
  static final int GIFT_TICKS = 30;
  /**
   * Distances in blocks from home. A player is marked inside IN and rewarded beyond GONE, so
   * standing anywhere between 9 and 13 blocks changes nothing.
   */
  static final double IN = 9.0;
  static final double GONE = 13.0;
  /**
   * Horizontal radius of the scan in flowers(); MAX_FLOWERS caps how many flowers that scan may
   * find before TEND stops planting.
   */
  static final double GARDEN = 8.0;
  static final int MAX_FLOWERS = 24;

  /**
   * Its default, IDLE, is set in method_5693.
   */
  private static final class_2940<Integer> STATE =
      class_2945.method_12791(KilnReject.class, class_2943.field_13327);

  private static final RawAnimation A_IDLE = RawAnimation.begin().thenLoop("idle");
  private static final RawAnimation A_WALK = RawAnimation.begin().thenLoop("walk");
  private static final RawAnimation A_TEND = RawAnimation.begin().thenPlayAndHold("tend");
  private static final RawAnimation A_COWER = RawAnimation.begin().thenPlayAndHold("cower");
  private static final RawAnimation A_GIFT = RawAnimation.begin().thenPlayAndHold("gift");

  private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

  /**
   * Reset by setState and advanced once per method_6007 call.
   */
  private int stateTick;
  /**
   * Both stay null until post() is called. With no home the mob neither tends nor gives, and with
   * no gift position the flower drops at the mob's own block.
   */
  @Nullable private class_2338 home;
  @Nullable private class_2338 gift;
  /**
   * seen holds players who came within IN and have not yet left; given holds players already
   * rewarded. Only given is written to the tag, so a pending approach is forgotten on reload.
   */
  private final Set<UUID> seen = new HashSet<>();
  private final Set<UUID> given = new HashSet<>();
  /**
   * Block the current TEND targets; set by TendGoal on arrival and cleared when TEND finishes.
   */
  @Nullable private class_2338 tending;

  public KilnReject(class_1299<? extends KilnReject> type, class_1937 level) {
    super(type, level);
    method_5971();
  }

  public static class_5132.class_5133 createAttributes() {
    return class_1314.method_26828().method_26868(class_5134.field_23716, 20.0)
        .method_26868(class_5134.field_23719, 0.18).method_26868(class_5134.field_23718, 0.6);
  }

  @Override
  protected void method_5693(class_2945.class_9222 builder) {
    super.method_5693(builder);
    builder.method_56912(STATE, IDLE);
  }

  public int state() { return field_6011.method_12789(STATE); }

  /**
   * Every change restarts the tick counter and stops navigation, so a mob caught mid-walk by a
   * gift or a blow stops where it is.
   */
  void setState(int state) {
    field_6011.method_12778(STATE, state);
    stateTick = 0;
    method_5942().method_6340();
  }

  public void post(class_2338 home, class_2338 gift) {
    this.home = home;
    this.gift = gift;
  }

  @Override
  protected void method_5959() {
    // BusyGoal at priority 1 claims the control flag TendGoal also claims, so while any non-IDLE
    // state holds, TendGoal cannot start.
    this.field_6201.method_6277(1, new BusyGoal());
    this.field_6201.method_6277(2, new TendGoal());
    this.field_6201.method_6277(3, new class_1361(this, class_1657.class, 8.0F));
  }

  /** Never despawns. */
  @Override
  public boolean method_5974(double distance) { return false; }

  @Override
  public void method_6007() {
    super.method_6007();
    // The state timers and the gift checks run only on the server, and only while the mob is
    // alive.
    if (!(method_37908() instanceof class_3218 level) || !method_5805()) return;

    // tick is the value before the increment, so the first update after setState sees 0.
    int tick = stateTick++;
    switch (state()) {
      case TEND -> {
        // Two chimes mid-tend, with a pitch from 1.5 to 1.8 taken from a random float in [0,1).
        if (tick == 14 || tick == 26) {
          level.method_43128(null, method_23317(), method_23318(), method_23321(), ModSounds.HYMNAL_CHIME,
              class_3419.field_15254, 0.6F, 1.5F + field_5974.method_43057() * 0.3F);
        }
        // Motes over the target at ticks 0, 6, …, 36, which is seven bursts before the planting at
        // tick 40.
        if (tending != null && tick % 6 == 0) {
          class_243 at = class_243.method_24955(tending).method_1031(0.0, 0.5, 0.0);
          level.method_14199(new LightMoteOptions(0xF0A030), at.field_1352, at.field_1351, at.field_1350, 2, 0.2, 0.2, 0.2, 0.01);
        }
        // Planting needs the target to be air, a flower to be placeable there, and fewer than 24
        // flowers in the scan. A visit to an existing flower fails the air test, so it only plays
        // the effects. Either way, tending is cleared and the mob returns to IDLE.
        if (tick >= TEND_TICKS) {
          if (tending != null && level.method_8320(tending).method_26215()
              && ModBlocks.GLASS_FLOWER.method_9564().method_26184(level, tending)
              && flowers(level).size() < MAX_FLOWERS) {
            level.method_8652(tending, ModBlocks.GLASS_FLOWER.method_9564(), 3);
            class_243 at = class_243.method_24955(tending).method_1031(0.0, 0.4, 0.0);
            level.method_14199(new LightMoteOptions(0xFFF2D8), at.field_1352, at.field_1351, at.field_1350, 10, 0.2, 0.3, 0.2, 0.02);
            level.method_8396(null, tending, class_3417.field_43154, class_3419.field_15254, 0.8F, 1.6F);
          }
          tending = null;
          setState(IDLE);
        }
      }
      case COWER -> { if (tick >= COWER_TICKS) setState(IDLE); }
      case GIFT -> { if (tick >= GIFT_TICKS) setState(IDLE); }
      default -> {}
    }

    // Each player gets one flower, the first time they come near its home and
    // then walk away again.
    if (home != null && field_6012 % 10 == 0) {
      for (class_1657 player : level.method_18456()) {
        if (player.method_7325()) continue;
        // Example: walking in to 5 blocks adds the UUID to seen. Later, at 14 blocks, the remove
        // succeeds and given.add returns true, so give runs once. Any later pass removes from seen
        // but stops at given.add.
        double dist = Math.sqrt(player.method_5707(class_243.method_24955(home)));
        if (dist < IN) seen.add(player.method_5667());
        else if (dist > GONE && seen.remove(player.method_5667()) && given.add(player.method_5667())) {
          give(level, player);
        }
      }
    }
  }

  /**
   * Spawns a flower item a little above the gift block with no starting velocity and tied to the
   * player's UUID, plus motes and a sound. The switch to GIFT never cuts off TEND or COWER.
   */
  private void give(class_3218 level, class_1657 player) {
    class_2338 at = gift != null ? gift : method_24515();
    class_1542 drop = new class_1542(level, at.method_10263() + 0.5, at.method_10264() + 0.2, at.method_10260() + 0.5,
        new class_1799(ModBlocks.GLASS_FLOWER.method_8389()));
    drop.method_18799(class_243.field_1353);
    drop.method_48349(player.method_5667());
    drop.method_6982(10);
    level.method_8649(drop);
    level.method_14199(new LightMoteOptions(0xF0A030), at.method_10263() + 0.5, at.method_10264() + 0.5, at.method_10260() + 0.5,
        12, 0.3, 0.3, 0.3, 0.02);
    level.method_8396(null, at, class_3417.field_26980, class_3419.field_15254, 1.0F, 1.2F);
    if (state() == IDLE) setState(GIFT);
  }

  /** Glass flowers within the tending radius of its home. */
  List<class_2338> flowers(class_3218 level) {
    List<class_2338> out = new ArrayList<>();
    if (home == null) return out;
    int r = (int) GARDEN;
    for (class_2338 pos : class_2338.method_10097(home.method_10069(-r, -1, -r), home.method_10069(r, 2, r))) {
      if (level.method_8320(pos).method_27852(ModBlocks.GLASS_FLOWER)) out.add(pos.method_10062());
    }
    return out;
  }

  @Override
  public boolean method_5643(class_1282 source, float amount) {
    // Cowers only when the hit landed, the mob survived, and the code runs on the server. A new
    // hit restarts the cower timer even while the mob is already cowering.
    boolean hurt = super.method_5643(source, amount);
    if (hurt && method_5805() && !method_37908().field_9236) setState(COWER);
    return hurt;
  }

  @Nullable
  @Override
  protected class_3414 method_6011(class_1282 source) { return class_3417.field_26963; }
  @Nullable
  @Override
  protected class_3414 method_6002() { return class_3417.field_15081; }
  @Nullable
  @Override
  protected class_3414 method_5994() { return class_3417.field_17605; }

  /** Holds still while it is busy or frightened. */
  private class BusyGoal extends class_1352 {
    /**
     * Claims three control flags and stops navigation on every goal tick while the state is not
     * IDLE.
     */
    BusyGoal() { method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406, class_1352.class_4134.field_18407)); }
    @Override
    public boolean method_6264() { return state() != IDLE; }
    @Override
    public void method_6268() { method_5942().method_6340(); }
  }

  private class TendGoal extends class_1352 {
    /**
     * wait counts down once per method_6264 call made while IDLE with a home set; spot keeps the
     * last chosen target for method_6269 and method_6270.
     */
    private class_2338 spot;
    private int wait;

    TendGoal() { method_6265(EnumSet.of(class_1352.class_4134.field_18405)); }

    @Override
    public boolean method_6264() {
      if (state() != IDLE || home == null) return false;
      if (!(method_37908() instanceof class_3218 level)) return false;
      // The goal can start only when wait was already 0 or less; it then resets to 60 to 139 more
      // calls before the next pick.
      if (wait-- > 0) return false;
      wait = 60 + field_5974.method_43048(80);

      List<class_2338> flowers = flowers(level);
      // method_43048(3) > 0 holds for 1 or 2 out of 0..2, so when flowers exist, about two picks
      // in three revisit one. Otherwise the spot is at home's height, offset by -8 to 8 on each
      // horizontal axis.
      if (!flowers.isEmpty() && field_5974.method_43048(3) > 0) {
        spot = flowers.get(field_5974.method_43048(flowers.size())); // its little garden, mostly
      } else {
        spot = home.method_10069(field_5974.method_43048(17) - 8, 0, field_5974.method_43048(17) - 8); // and the odd new patch
      }
      return true;
    }

    @Override public void method_6269() { method_5942().method_6337(spot.method_10263() + 0.5, spot.method_10264(), spot.method_10260() + 0.5, 1.0); }
    /**
     * Runs while still idle and the path is unfinished; a state change or an arrival ends it and
     * leads to method_6270.
     */
    @Override public boolean method_6266() { return state() == IDLE && !method_5942().method_6357(); }
    @Override
    public void method_6270() {
      // Only an end within 2 blocks (squared distance under 4) starts TEND. A path that stops
      // short just ends, and the next pick waits for wait to run down.
      if (state() == IDLE && spot != null && method_5707(class_243.method_24955(spot)) < 4.0) {
        tending = spot;
        method_5988().method_19615(class_243.method_24953(spot));
        setState(TEND);
      }
    }
  }

  @Override
  public void method_5652(class_2487 tag) {
    super.method_5652(tag);
    // home and gift are written only when set, and method_5749 turns a missing key back into null.
    if (home != null) tag.method_10566("home", class_2512.method_10692(home));
    if (gift != null) tag.method_10566("gift", class_2512.method_10692(gift));
    class_2499 list = new class_2499();
    // UUIDs are stored as strings, and method_5749 parses each one with UUID.fromString.
    for (UUID id : given) list.add(class_2519.method_23256(id.toString()));
    tag.method_10566("given", list);
  }

  @Override
  public void method_5749(class_2487 tag) {
    super.method_5749(tag);
    home = class_2512.method_10691(tag, "home").orElse(null);
    gift = class_2512.method_10691(tag, "gift").orElse(null);
    // Clearing first makes loading replace the rewarded set instead of merging into it.
    given.clear();
    for (class_2520 entry : tag.method_10554("given", 8)) given.add(UUID.fromString(entry.method_10714()));
  }

  @Override
  public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
    // A 4-tick transition. The timed states play and hold their last frame until the state
    // changes; otherwise it loops walk or idle depending on whether the mob is moving.
    controllers.add(new AnimationController<>(this, "main", 4, state -> {
      RawAnimation anim = switch (state()) {
        case TEND -> A_TEND;
        case COWER -> A_COWER;
        case GIFT -> A_GIFT;
        default -> state.isMoving() ? A_WALK : A_IDLE;
      };
      return state.setAndContinue(anim);
    }));
  }

  @Override
  public AnimatableInstanceCache getAnimatableInstanceCache() {
    return this.cache;
  }
}
