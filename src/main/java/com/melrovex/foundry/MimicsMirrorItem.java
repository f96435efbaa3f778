/*
 * A shield item that records the last blocked hit on its own stack and, used while sneaking,
 * spends grace to send that hit back along the player's look. allowDamage, registered by init,
 * sees damage to server players blocking with the mirror and writes kind, amount, projectile type
 * and game time into the stack's custom data through setImage. image() reads that record back and
 * reports NONE once it is older than the configured lifetime. A sneaking use with a live image
 * calls release, which acts on the kind and then clears the record; otherwise the item is a plain
 * shield.
 */
package com.melrovex.foundry;

import com.melrovex.Ultimates;
import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.grace.GraceStorage;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModTags;

import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1675;
import net.minecraft.class_1676;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3966;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * <b>The Mimic's Mirror.</b> A shield that silvers over with the harm it
 * blocks — a strike, a projectile or a beam — and, used while sneaking, throws
 * that harm right back out of your hand at the cost of grace.
 *
 * There can only be one image at a time: the last harm caught overwrites
 * whatever was in the glass.
 */
public class MimicsMirrorItem extends class_1819 {

  /**
   * Kinds stored as an int under "image"; the tooltip builds its translation key from the same
   * number.
   */
  public static final int NONE = 0, STRIKE = 1, PROJECTILE = 2, BEAM = 3;

  public MimicsMirrorItem(class_1792.class_1793 properties) {
    super(properties);
  }

  /** Listens for harm before it lands. */
  public static void init() {
    // With no registration here, nothing is ever captured.
    ServerLivingEntityEvents.ALLOW_DAMAGE.register(MimicsMirrorItem::allowDamage);
  }

  // ---- the silvering ------------------------------------------------

  static class_2487 data(class_1799 stack) {
    // Reads the custom data component, or an empty one if absent; setImage writes edited tags back
    // with method_57379.
    return stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
  }

  public static int image(class_1799 stack, class_1937 level) {
    class_2487 tag = data(stack);
    if (!tag.method_10545("image")) return NONE;
    // Example: with a limit of 200 ticks and a capture at 1000, time 1200 still returns the kind
    // and 1201 returns NONE. A null level skips the test.
    if (level != null && level.method_8510() - tag.method_10537("at")
        > MelrovexConfig.get().mimicsMirrorImageTicks) return NONE; // tarnished away
    return tag.method_10550("image");
  }

  /** server-side capture; call with {@link #NONE} to tarnish clean. */
  static void setImage(class_1799 stack, int kind, float amount, String projectile, long at) {
    class_2487 tag = data(stack);
    // NONE removes all four keys; any other kind overwrites every key, which is why only the last
    // capture survives.
    if (kind == NONE) {
      tag.method_10551("image");
      tag.method_10551("amount");
      tag.method_10551("proj");
      tag.method_10551("at");
    } else {
      tag.method_10569("image", kind);
      tag.method_10548("amount", amount);
      tag.method_10582("proj", projectile == null ? "" : projectile);
      tag.method_10544("at", at);
    }
    stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
  }

  private static boolean allowDamage(class_1309 entity, class_1282 source, float amount) {
    // Every branch returns true, so the damage always goes ahead; this listener only records.
    if (!(entity instanceof class_3222 player)) return true;
    if (!(player.method_6039() && player.method_6030().method_7909() instanceof MimicsMirrorItem)) return true;
    if (Ultimates.unstoppable(source)) return true; // even mirrors crack before chaos
    if (!player.method_6061(source)) return true; // only blows the shield actually blocks

    int kind;
    // Order matters. A beam-tagged source is BEAM even if it has a projectile, and a projectile is
    // PROJECTILE before an attacker could make it a STRIKE.
    if (source.method_48789(ModTags.IS_BEAM)) kind = BEAM;
    else if (source.method_5526() instanceof class_1676) kind = PROJECTILE;
    else if (source.method_5529() != null) kind = STRIKE;
    else return true; // nameless chip damage: nothing to silver with

    if (amount <= 0) return true; // blocked-to-zero blows catch nothing
    // Kept as a registry id so release can build a fresh entity of the same type.
    String proj = kind == PROJECTILE
        ? class_7923.field_41177.method_10221(source.method_5526().method_5864()).toString() : null;
    // Stamped with the world game time, the clock image() compares against.
    setImage(player.method_6030(), kind, amount, proj, player.method_37908().method_8510());
    player.method_51469().method_8396(null, player.method_24515(), class_3417.field_43154,
        class_3419.field_15248, 1.0F, 1.6F);
    return true;
  }

  @Override
  public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
    class_1799 stack = player.method_5998(hand);
    // When not sneaking, or with an empty or expired image, it falls through to ordinary shield
    // use.
    if (!player.method_5715() || image(stack, level) == NONE) return super.method_7836(level, player, hand);
    if (!level.field_9236 && player instanceof class_3222 serverPlayer) {
      var config = MelrovexConfig.get();
      // Grace is taken before release; if it can't be paid, the use fails, no cooldown is set and
      // the image stays.
      if (!GraceStorage.tryConsume(player, config.mimicsMirrorGrace)) {
        player.method_7353(class_2561.method_43471("message.melrovex.device.no_grace"), true);
        return class_1271.method_22431(stack);
      }
      release(serverPlayer, stack);
      player.method_7357().method_7906(this, config.mimicsMirrorCooldown);
    }
    return class_1271.method_29237(stack, level.field_9236);
  }

  /** Hands the remembered harm back; the glass goes clear. */
  public static void release(class_3222 player, class_1799 stack) {
    class_3218 level = player.method_51469();
    class_2487 tag = data(stack);
    // image() is checked again, so a record that expired reaches the default branch, which returns
    // without effects or clearing.
    int kind = image(stack, level);
    // Capped by config: a 30-point catch with a cap of 20 returns 20.
    float amount = Math.min(tag.method_10583("amount"), (float) MelrovexConfig.get().mimicsMirrorMaxDamage);
    class_243 eye = player.method_33571();
    class_243 look = player.method_5720();

    switch (kind) {
      case STRIKE -> {
        class_243 end = eye.method_1019(look.method_1021(6.0));
        // Finds a living, collidable entity other than the player along a 6-block ray, searching a
        // box grown by 1.2. With no hit, the effect still plays 3 blocks ahead.
        class_3966 hit = class_1675.method_18077(level, player, eye, end,
            new class_238(eye, end).method_1014(1.2), entity -> entity != player && entity.method_5863() && entity.method_5805());
        class_243 at = hit != null ? hit.method_17784() : eye.method_1019(look.method_1021(3.0));
        if (hit != null) hit.method_17782().method_5643(level.method_48963().method_48802(player), amount);
        class_243 along = new class_243(look.field_1352, 0.0, look.field_1350).method_1029();
        Fx.send(level, at, 5, at.field_1352, at.field_1351, at.field_1350, along.field_1352, along.field_1350, 35.0, 1.0);
        level.method_8396(null, player.method_24515(), class_3417.field_14706,
            class_3419.field_15248, 1.0F, 1.4F);
      }
      case PROJECTILE -> {
        // An unknown id, or a type that is not a projectile, spawns nothing, yet the sound below
        // still plays and the image is still cleared.
        class_1299<?> type = class_7923.field_41177.method_17966(class_2960.method_12829(tag.method_10558("proj"))).orElse(null);
        class_1297 copy = type == null ? null : type.method_5883(level);
        if (copy instanceof class_1676 projectile) {
          projectile.method_7432(player);
          // Spawned 0.6 blocks along the look from just below the eyes, owned by the player, then
          // launched at speed 2.2 with a spread of 0.5.
          projectile.method_5808(eye.field_1352 + look.field_1352 * 0.6, eye.field_1351 - 0.1 + look.field_1351 * 0.6,
              eye.field_1350 + look.field_1350 * 0.6, player.method_36454(), player.method_36455());
          projectile.method_7485(look.field_1352, look.field_1351, look.field_1350, 2.2F, 0.5F);
          if (projectile instanceof class_1665 arrow) {
            arrow.field_7572 = class_1665.class_1666.field_7592;
            // A third of the amount, but at least 2: 9 gives 3, and 4.5 gives 2.
            arrow.method_7438(Math.max(2.0F, amount / 3.0F));
          }
          level.method_8649(projectile);
        }
        level.method_8396(null, player.method_24515(), class_3417.field_14941,
            class_3419.field_15248, 1.0F, 1.2F);
      }
      case BEAM -> {
        class_243 end = eye.method_1019(look.method_1021(24.0));
        // The ray stops at the first block within 24, entities are searched only up to that point,
        // and an entity hit shortens the drawn beam further.
        class_239 block = level.method_17742(new class_3959(eye, end,
            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        if (block.method_17783() != class_239.class_240.field_1333) end = block.method_17784();
        class_3966 hit = class_1675.method_18077(level, player, eye, end,
            new class_238(eye, end).method_1014(1.0), entity -> entity != player && entity.method_5863() && entity.method_5805());
        if (hit != null) {
          end = hit.method_17784();
          hit.method_17782().method_5643(ModDamageTypes.source(level, ModDamageTypes.BEAM, player), amount);
        }
        class_243 from = eye.method_1019(look.method_1021(0.6)).method_1023(0, 0.3, 0); // off the hand, not the face
        Fx.send(level, from, 8, from.field_1352, from.field_1351, from.field_1350, end.field_1352, end.field_1351, end.field_1350, 10.0, 0.45);
        level.method_8396(null, player.method_24515(), class_3417.field_14891,
            class_3419.field_15248, 1.0F, 1.6F);
      }
      default -> { return; }
    }
    level.method_8396(null, player.method_24515(), class_3417.field_26942,
        class_3419.field_15248, 0.8F, 1.5F);
    // Reached only after STRIKE, PROJECTILE or BEAM, since default returns first.
    setImage(stack, NONE, 0, null, 0L);
  }

  // ---- presentation -------------------------------------------------

  @Override
  public boolean allowComponentsUpdateAnimation(class_1657 player, class_1268 hand,
      class_1799 oldStack, class_1799 newStack) {
    // False keeps the component writes from captures and clears from replaying the in-hand update
    // animation.
    return false;
  }

  @Override
  public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
    tooltip.add(class_2561.method_43471("item.melrovex.mimics_mirror.desc").method_27692(class_124.field_1080));
    // Reads the raw kind with no age test, so the tooltip can still name an image that image()
    // already reports as NONE.
    int kind = data(stack).method_10550("image");
    if (kind != NONE) {
      tooltip.add(class_2561.method_43471("item.melrovex.mimics_mirror.image." + kind)
          .method_27692(class_124.field_1076));
    }
  }
}
