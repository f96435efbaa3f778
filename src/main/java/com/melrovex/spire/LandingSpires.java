/*
 * Tracks each Landing Spire in a level and turns game events into floor progress. The door, bell
 * and death hooks installed by init work backwards from a block or a guard tag to a spire origin
 * and rotation. They then feed guardFell or puzzleSolved, and both of those pass to check, which
 * clears a floor and calls clear to open its seals, light its fold gate and toll the bell. Three
 * world-tick handlers on staggered phases fold stray guards home, run the rest room's ring gifts
 * and resets, and register spires that players stand in while summoning the Herald at an
 * unconquered summit. Spire records live in one map keyed by the origin's packed long, and
 * method_75 and load write them to and read them from NBT.
 */
package com.melrovex.spire;

import com.melrovex.MelrovexConfig;
import com.melrovex.lift.FoldGateShape;
import com.melrovex.lift.FoldGates;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.LightFontBlock;
import com.melrovex.light.LightNetwork;
import com.melrovex.light.MirrorBlock;
import com.melrovex.light.MirrorFacing;
import com.melrovex.light.SanctumDoorBlockEntity;
import com.melrovex.mob.VesperineScout;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;
import com.melrovex.registry.ModStructures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_7225;

/**
 * The Landing Spires' garrison accounting, kept in one saved-data map keyed by spire origin: each
 * spire tallies the guards fallen on every floor, which floor puzzles are solved and which floors
 * are cleared. A floor clears once its garrison has fallen and, where it has one, its puzzle is
 * solved; its seals then open and its fold gate lights.
 */
public class LandingSpires extends class_18 {

  /**
   * The key under which get stores and finds this data in the level's saved-data storage.
   */
  private static final String NAME = "melrovex_landing_spires";

  /** Which stages also need their puzzle solved before they clear. */
  private static final boolean[] NEEDS_PUZZLE =
      {true, false, true, false, false, false, true, true};

  /** One Landing Spire and what has fallen upon it. */
  static final class Spire {
    /**
     * Origin and rotation are fixed when the record is first made; every layout offset for this
     * spire is rotated by rotation and then added to origin.
     */
    final class_2338 origin;
    final class_2470 rotation;
    /**
     * Guards fallen, indexed by floor, and compared with LandingSpireLayout.garrisonSize in check
     * and describe. A floor index must lie within 0 to STAGES-1 or the array access throws.
     */
    final int[] dead = new int[LandingSpireLayout.STAGES];
    /**
     * solved and cleared are per-floor flags; method_75 packs each into an int bitmask where bit i
     * is floor i.
     */
    final boolean[] solved = new boolean[LandingSpireLayout.STAGES];
    final boolean[] cleared = new boolean[LandingSpireLayout.STAGES];

    /** The puzzle bells rung so far, one bit per bell index. */
    long rung;

    /** Set once the spire has been conquered. */
    boolean conquered;

    Spire(class_2338 origin, class_2470 rotation) {
      this.origin = origin;
      this.rotation = rotation;
    }
  }

  /**
   * Known spires keyed by origin.method_10063(), so a lookup by position needs no position
   * equality; there is one entry per origin.
   */
  private final Map<Long, Spire> spires = new HashMap<>();

  /**
   * Fetches this level's instance from its saved-data storage under NAME. A fresh one comes from
   * the no-argument constructor, and stored data is rebuilt through load, so each server level has
   * its own spire map.
   */
  public static LandingSpires get(class_3218 level) {
    return level.method_17983()
        .method_17924(new class_18.class_8645<>(LandingSpires::new, LandingSpires::load, null),
            NAME);
  }

  /**
   * Looks up or creates the record for origin. When a record already exists, its stored rotation
   * wins and the rotation argument is ignored, so the first caller fixes it. This method does not
   * flag the data for saving itself.
   */
  private Spire spire(class_2338 origin, class_2470 rotation) {
    return spires.computeIfAbsent(origin.method_10063(), k -> new Spire(origin, rotation));
  }

  /** A guard of this spire fell on {@code floor}. */
  static void guardFell(class_3218 level, class_2338 origin, class_2470 rotation, int floor) {
    LandingSpires data = get(level);
    Spire s = data.spire(origin, rotation);
    // The death is counted before check runs, so the death that completes the garrison is the one
    // that clears the floor; method_80 then flags the data for saving.
    s.dead[floor]++;
    data.method_80();
    data.check(level, s, floor);
  }

  /** The floor's puzzle has been solved; the first time, that floor's sigil rewards drop. */
  public static void puzzleSolved(class_3218 level, class_2338 origin, class_2470 rotation,
      int floor) {
    LandingSpires data = get(level);
    Spire s = data.spire(origin, rotation);
    // Read before the flag is set, so rewards drop only on the first solve; later calls still
    // reach check below.
    boolean first = !s.solved[floor];
    s.solved[floor] = true;
    data.method_80();
    if (first) {
      // Each reward row is {x, y, z, sigil index, floor} in spire-local coordinates. Only rows for
      // this floor drop, each at its rotated offset from origin, with particles and a sound.
      for (int[] r : LandingSpireLayout.rewards()) {
        if (r[4] != floor) {
          continue;
        }
        class_2338 at = origin.method_10081(LandingSpireLayout.rotate(r[0], r[1], r[2], rotation));
        class_1542 item = new class_1542(level, at.method_10263() + 0.5, at.method_10264() + 0.2,
            at.method_10260() + 0.5, new class_1799(ModItems.SIGILS[r[3]]), 0.0, 0.0, 0.0);
        item.method_5875(true);
        item.method_35190();
        level.method_8649(item);
        level.method_14199(ModParticles.CHOIR_GLASS, at.method_10263() + 0.5, at.method_10264() + 0.5,
            at.method_10260() + 0.5, 12, 0.3, 0.3, 0.3, 0.05);
        level.method_8396(null, at, class_3417.field_43154, class_3419.field_15245, 1.5f, 1.2f);
      }
    }
    // Runs on every call, not only the first, because the solve may come before or after the
    // garrison falls; check itself refuses a second clear.
    data.check(level, s, floor);
  }

  /**
   * Hooks the sanctum doors, the puzzle bells, guard deaths and the per-tick upkeep of guards,
   * the rest room and the summit Herald into the game.
   */
  public static void init() {
    // The door hook gets only a position, so every rotation and every gate-door offset is tried:
    // subtracting the rotated offset from pos gives a candidate origin, and spireAt confirms that
    // a spire stands there. The first confirmed match holds all gate doors of that spire and
    // solves floor 0; a door that matches no spire does nothing.
    SanctumDoorBlockEntity.opened = (lvl, pos) -> {
      if (!(lvl instanceof class_3218 level)) {
        return;
      }
      for (class_2470 r : class_2470.values()) {
        for (class_2338 l : LandingSpireLayout.GATE_DOORS) {
          class_2338 origin = pos.method_10059(LandingSpireLayout.rotate(l.method_10263(),
              l.method_10264(), l.method_10260(), r));
          if (!spireAt(level, origin, r)) {
            continue;
          }
          for (class_2338 p : LandingSpireLayout.GATE_DOORS) {
            if (level.method_8321(origin.method_10081(LandingSpireLayout.rotate(p.method_10263(),
                p.method_10264(), p.method_10260(), r))) instanceof SanctumDoorBlockEntity d) {
              d.hold();
            }
          }
          puzzleSolved(level, origin, r, 0);
          return;
        }
      }
    };

    // Each bell row is {x, y, z, stage}, and bell i owns bit i of Spire.rung. The rung position is
    // matched back to a spire the same way the doors are, and the first confirmed origin handles
    // the ring.
    BellstoneBlock.rang = (level, pos) -> {
      List<int[]> bells = LandingSpireLayout.puzzleBells();
      for (class_2470 r : class_2470.values()) {
        for (int i = 0; i < bells.size(); i++) {
          int[] b = bells.get(i);
          class_2338 origin = pos.method_10059(LandingSpireLayout.rotate(b[0], b[1], b[2], r));
          if (!spireAt(level, origin, r)) {
            continue;
          }

          // Stage 100 marks the rest-room bell, which hands out rings instead of counting toward a
          // puzzle.
          if (b[3] == 100) {
            restRang(level, origin, r);
            return;
          }

          LandingSpires data = get(level);
          Spire s = data.spire(origin, r);
          s.rung |= 1L << i;
          data.method_80();

          // A stage is done only when every bell of that stage has its bit set. If stage 2's bells
          // sat at indices 3, 4 and 5, bits 3, 4 and 5 (mask 56) would all have to be set; ringing
          // the same bell twice changes nothing.
          boolean all = true;
          for (int j = 0; j < bells.size(); j++) {
            if (bells.get(j)[3] == b[3] && (s.rung & (1L << j)) == 0) {
              all = false;
            }
          }
          // Seal-stage bells never solve directly. Each ring only attempts the forge at the
          // spire's socket, which checks the bells and the socket's contents itself, so bells and
          // socket can be completed in either order.
          if (b[3] == LandingSpireLayout.SEAL_STAGE) {
            tryForge(level, origin.method_10081(LandingSpireLayout.rotate(
                LandingSpireLayout.SOCKET.method_10263(), LandingSpireLayout.SOCKET.method_10264(),
                LandingSpireLayout.SOCKET.method_10260(), r)));
          } else if (all) {
            puzzleSolved(level, origin, r, b[3]);
          }
          return;
        }
      }
    };

    // Guards carry a tag melrovex_spire.x.y.z.rotation.floor, so melrovex_spire.10.64.-20.1.3
    // gives origin (10, 64, -20), the rotation at index 1 and floor 3. Tags without exactly five
    // dot-separated parts are skipped. Each matching tag counts one death, and a guard fallen on
    // the gallery stage also switches off the nearest lit lens.
    ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
      if (entity.method_37908() instanceof class_3218 level) {
        for (String tag : entity.method_5752()) {
          if (tag.startsWith("melrovex_spire.")) {
            String[] p = tag.substring("melrovex_spire.".length()).split("\\.");
            if (p.length != 5) {
              continue;
            }
            class_2338 origin = new class_2338(Integer.parseInt(p[0]), Integer.parseInt(p[1]),
                Integer.parseInt(p[2]));
            class_2470 r = class_2470.values()[Integer.parseInt(p[3])];
            int floor = Integer.parseInt(p[4]);
            guardFell(level, origin, r, floor);
            if (floor == LandingSpireLayout.GALLERY_STAGE) {
              wakeLens(level, origin, r, entity.method_19538());
            }
          }
        }
      }
    });

    // A scout with a post may only fold to heights within its floor's band.
    VesperineScout.mayFoldTo = (scout, at) -> {
      // Scouts without a post may fold anywhere. A posted scout may fold to heights from half a
      // block under its band's low edge up to the high edge: with lo 70 and hi 76, a target at y
      // 69.5 is allowed but 69.4 or 76.1 is not.
      Post post = post(scout);
      return post == null || (at.field_1351 >= post.lo() - 0.5 && at.field_1351 <= post.hi());
    };

    // Guards that leave their floor's band or stray past the leash are folded back to their post.
    ServerTickEvents.END_WORLD_TICK.register(level -> {
      MelrovexConfig config = MelrovexConfig.get();
      // Math.max keeps the modulus at least 1, so a configured interval of 0 or less runs the
      // check every tick instead of dividing by zero.
      if (level.method_8510() % Math.max(1, config.spireGuardCheckTicks) != 0) {
        return;
      }
      List<class_1308> strays = new ArrayList<>();
      List<Post> posts = new ArrayList<>();
      for (class_1297 e : level.method_27909()) {
        if (e instanceof class_1308 mob && mob.method_5805() && !mob.method_5765()) {
          Post post = post(mob);
          if (post == null) {
            continue;
          }
          double dx = mob.method_23317() - post.home().field_1352;
          double dz = mob.method_23321() - post.home().field_1350;
          // A guard strays when it is more than 1.5 below its band or more than 1.0 above it, or
          // when its horizontal distance from home exceeds the leash; squared values are compared,
          // so no square root is taken. With a leash of 16, a guard 10 blocks east and 13 south of
          // home is at 100 + 169 = 269 > 256 and is sent home. These vertical margins are wider
          // than mayFoldTo's, so a legal fold does not cause a return.
          boolean strayed = mob.method_23318() < post.lo() - 1.5 || mob.method_23318() > post.hi() + 1.0
              || (dx * dx + dz * dz) > (double) config.spireGuardLeash * config.spireGuardLeash;
          if (strayed) {
            strays.add(mob);
            posts.add(post);
          }
        }
      }
      // Strays are moved only after the scan over the level's entities ends; posts is a parallel
      // list, so index i in both lists refers to the same guard.
      for (int i = 0; i < strays.size(); i++) {
        sendHome(level, strays.get(i), posts.get(i).home());
      }
    });

    // The rest room: reset once its grace has run out, and hand out rings while its heart is lit.
    ServerTickEvents.END_WORLD_TICK.register(level -> {
      // Runs on ticks whose time mod 10 is 3 (3, 13, 23 and so on), out of phase with the 20-tick
      // registration pass below.
      if (level.method_8510() % 10 != 3) {
        return;
      }
      LandingSpires data = get(level);
      for (Spire s : data.spires.values()) {
        class_2338 heart = s.origin.method_10081(LandingSpireLayout.rotate(
            LandingSpireLayout.REST_HEART.method_10263(), LandingSpireLayout.REST_HEART.method_10264(),
            LandingSpireLayout.REST_HEART.method_10260(), s.rotation));
        // Spires whose rest heart is not loaded are skipped, so they get neither resets nor gifts.
        if (!level.method_8477(heart)) {
          continue;
        }
        // A due reset takes priority: it is removed from the schedule and performed, and gifts
        // wait for a later pass. Because this pass runs every 10 ticks, a reset can happen up to 9
        // ticks after its scheduled tick.
        Long at = REST_RESETS.get(s.origin.method_10063());
        if (at != null && level.method_8510() >= at) {
          REST_RESETS.remove(s.origin.method_10063());
          restReset(level, s.origin, s.rotation);
          continue;
        }
        class_2680 hs = level.method_8320(heart);
        // While the heart bellstone stays lit, gifts are offered on every pass; restGive itself
        // skips players who already took a ring.
        if (hs.method_26204() instanceof BellstoneBlock && hs.method_11654(BellstoneBlock.LIT)) {
          restGive(level, s.origin, s.rotation);
        }
      }
    });

    // Spires players stand in are registered, and the Herald comes to a climbed summit.
    ServerTickEvents.END_WORLD_TICK.register(level -> {
      // Runs on ticks 7, 27, 47 and so on, once every 20 ticks.
      if (level.method_8510() % 20 != 7) {
        return;
      }
      LandingSpires data = get(level);
      for (class_3222 p : level.method_18456()) {
        // Spectators neither register spires nor count as being on the summit.
        if (p.method_7325()) {
          continue;
        }
        // Record any Landing Spire the player is standing in that is not known yet.
        class_3449 start = level.method_27056().method_41413(p.method_24515(),
            h -> h.comp_349().method_41618() == ModStructures.LANDING_SPIRE);
        // A start that is not valid means the player stands in no Landing Spire.
        if (!start.method_16657()) {
          continue;
        }
        // Each LandingSpirePiece carries the spire's origin and rotation. Only origins not yet in
        // the map are recorded, so the first piece seen for a spire fixes its rotation.
        for (class_3443 piece : start.method_14963()) {
          if (piece instanceof LandingSpirePiece sp
              && !data.spires.containsKey(sp.origin().method_10063())) {
            data.spire(sp.origin(), sp.rotation());
            data.method_80();
          }
        }
      }
      // An unconquered spire gets a Herald at its summit heart, unless one is already there.
      for (Spire s : new ArrayList<>(data.spires.values())) {
        if (s.conquered) {
          continue;
        }
        class_243 heart = summitHeart(s.origin, s.rotation);
        if (!level.method_8477(class_2338.method_49638(heart))) {
          continue;
        }
        // Only while a living, non-spectating player is up on the summit.
        boolean someone = false;
        for (class_3222 p : level.method_18456()) {
          double dx = p.method_23317() - heart.field_1352;
          double dz = p.method_23321() - heart.field_1350;
          double dy = p.method_23318() - heart.field_1351;
          // Herald.oct decides the horizontal reach of 10.5 around the heart; vertically, the
          // player must stand between half a block below and 6 blocks above it.
          if (!p.method_7325() && p.method_5805() && Herald.oct(dx, dz, 10.5) && dy > -0.5 && dy < 6.0) {
            someone = true;
          }
        }
        if (!someone) {
          continue;
        }
        // Any Herald not flagged removed within 24 blocks sideways and 64 blocks up or down from
        // the heart prevents another one from spawning.
        if (!level.method_8390(Herald.class,
            new class_238(heart, heart).method_1009(24, 64, 24),
            h -> !h.method_31481()).isEmpty()) {
          continue;
        }
        Herald herald = ModEntities.HERALD.method_5883(level);
        // Creating the entity can return null; the spire is then tried again on a later pass.
        if (herald == null) {
          continue;
        }
        // arrive receives the heart and the spire's identity before the entity is added to the
        // level.
        herald.arrive(heart, s.origin, s.rotation);
        level.method_8649(herald);
      }
    });
  }

  /** Records a spire at {@code origin} if it is not known yet; a known spire is left as it is. */
  public static void register(class_3218 level, class_2338 origin, class_2470 rotation) {
    // Unlike spire() alone, this flags the data for saving only when it actually adds a record,
    // and an existing record keeps its rotation.
    LandingSpires data = get(level);
    if (data.spires.containsKey(origin.method_10063())) {
      return;
    }
    data.spire(origin, rotation);
    data.method_80();
  }

  /** The centre of the four summit heart blocks, one above the summit floor. */
  static class_243 summitHeart(class_2338 origin, class_2470 r) {
    // Averages the rotated centres of the four blocks at local x -1..0, z 7..8. If the rotation
    // leaves offsets unchanged, x sums to -0.5 + 0.5 - 0.5 + 0.5 = 0 and z to 32, giving origin
    // plus (0, SUMMIT + 1, 8). Because the rotation is applied before averaging, the result stays
    // centred for any facing.
    double x = 0, z = 0;
    int y = LandingSpireLayout.SUMMIT + 1;
    for (int[] c : new int[][]{{-1, 7}, {0, 7}, {-1, 8}, {0, 8}}) {
      class_2338 p = LandingSpireLayout.rotate(c[0], y, c[1], r);
      x += p.method_10263() + 0.5;
      z += p.method_10260() + 0.5;
    }
    return new class_243(origin.method_10263() + x / 4, origin.method_10264() + y,
        origin.method_10260() + z / 4);
  }

  /**
   * A guard's anchor and vertical band: home is where it is returned to, and lo and hi are
   * absolute y values, the floor band offsets added to the origin's y.
   */
  record Post(class_243 home, double lo, double hi) {
  }

  /**
   * Where a guard belongs, read back off its tags: {@code melrovex_spire.x.y.z.rotation.floor} names
   * the Spire and the floor, and {@code melrovex_post.x.y.z} optionally names the block it stands on;
   * without it the floor's first post is used. A guard without a spire tag has no post.
   */
  static Post post(class_1297 e) {
    String spire = null;
    class_2338 home = null;
    // When several tags of one kind are present, the last one read wins.
    for (String tag : e.method_5752()) {
      if (tag.startsWith("melrovex_spire.")) {
        spire = tag.substring("melrovex_spire.".length());
      } else if (tag.startsWith("melrovex_post.")) {
        String[] p = tag.substring("melrovex_post.".length()).split("\\.");
        // A post tag without exactly three parts is ignored, and the floor's first post is used
        // instead.
        if (p.length == 3) {
          home = new class_2338(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        }
      }
    }
    if (spire == null) {
      return null;
    }
    String[] p = spire.split("\\.");
    if (p.length != 5) {
      return null;
    }
    class_2338 origin = new class_2338(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    // floorMod keeps any index within the four rotations, so 5 maps to index 1 and -1 to index 3.
    class_2470 r = class_2470.values()[Math.floorMod(Integer.parseInt(p[3]), 4)];
    int floor = Integer.parseInt(p[4]);
    if (home == null) {
      class_2338 offset = LandingSpireLayout.firstPost(floor);
      home = origin.method_10081(LandingSpireLayout.rotate(offset.method_10263(), offset.method_10264(),
          offset.method_10260(), r));
    }
    int[] band = LandingSpireLayout.floorBand(floor);
    // band[0] and band[1] are offsets from the origin's y, so origin y 64 with band {6, 12} gives
    // lo 70 and hi 76.
    return new Post(class_243.method_24955(home), origin.method_10264() + band[0],
        origin.method_10264() + band[1]);
  }

  /**
   * Teleports mob to home and resets its motion and navigation. Fold particles and the sound play
   * at both the starting point and home, with particle height scaled to the mob's height.
   */
  static void sendHome(class_3218 level, class_1308 mob, class_243 home) {
    class_243 from = mob.method_19538();
    mob.method_5848();
    mob.method_5859(home.field_1352, home.field_1351, home.field_1350);
    mob.method_18799(class_243.field_1353);
    mob.method_38785();
    mob.method_5942().method_6340();
    mob.method_5980(null);
    for (class_243 at : new class_243[]{from, home}) {
      level.method_14199(class_2398.field_11207, at.field_1352, at.field_1351 + mob.method_17682() * 0.5,
          at.field_1350, 8, 0.25, mob.method_17682() * 0.35, 0.25, 0.03);
      level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, ModSounds.SCOUT_FOLD,
          mob.method_5634(), 1f, 0.9f);
    }
  }

  /** Switches off the lit lens font nearest to where a floor-6 guard fell. */
  static void wakeLens(class_3218 level, class_2338 origin, class_2470 rotation, class_243 at) {
    // Only lens fonts of the first LIGHT_FONTS variant with SIGNAL on qualify. The one with the
    // smallest squared distance to the fall point wins, and on a tie the earlier lens in the list
    // is kept; if none is lit, nothing happens.
    class_2338 best = null;
    for (class_2338 l : LandingSpireLayout.lenses()) {
      class_2338 p = origin.method_10081(LandingSpireLayout.rotate(l.method_10263(), l.method_10264(),
          l.method_10260(), rotation));
      class_2680 state = level.method_8320(p);
      if (state.method_27852(ModBlocks.LIGHT_FONTS[0])
          && state.method_11654(LightFontBlock.SIGNAL)
          && (best == null
          || class_243.method_24953(p).method_1025(at) < class_243.method_24953(best).method_1025(at))) {
        best = p;
      }
    }
    if (best == null) {
      return;
    }
    // After the block is rewritten with flag 3, LightNetwork is marked dirty at that position so
    // it picks up the change.
    level.method_8652(best, level.method_8320(best).method_11657(LightFontBlock.SIGNAL, false), 3);
    LightNetwork.get(level).markDirty(best);
    level.method_14199(ModParticles.CHOIR_GLASS, best.method_10263() + 0.5, best.method_10264() + 0.5,
        best.method_10260() + 0.5, 10, 0.3, 0.3, 0.3, 0.04);
    level.method_8396(null, best, class_3417.field_14703, class_3419.field_15245, 1.2f, 1.4f);
  }

  /** Whether every forge bell of the spire around this socket has been rung. */
  public static boolean sealRung(class_3218 level, class_2338 socketPos) {
    // Resolves the socket back to a spire the way the doors do, then checks every seal-stage bell
    // bit. Only the first confirmed rotation answers, and the result is false when no spire stands
    // behind the socket.
    for (class_2470 r : class_2470.values()) {
      class_2338 sp = LandingSpireLayout.SOCKET;
      class_2338 origin = socketPos.method_10059(LandingSpireLayout.rotate(sp.method_10263(),
          sp.method_10264(), sp.method_10260(), r));
      if (!spireAt(level, origin, r)) {
        continue;
      }
      // spire() creates a record here if none exists, without flagging it for saving.
      Spire s = get(level).spire(origin, r);
      List<int[]> bells = LandingSpireLayout.puzzleBells();
      for (int j = 0; j < bells.size(); j++) {
        if (bells.get(j)[3] == LandingSpireLayout.SEAL_STAGE && (s.rung & (1L << j)) == 0) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Forges the Great Seal once the socket is full, not yet forged, and every forge bell of its
   * spire has been rung.
   */
  public static void tryForge(class_3218 level, class_2338 socketPos) {
    // The socket must be a HaloSocketBlockEntity that is full and not yet forged. These checks
    // come first, so a bell rung again after forging does nothing.
    if (!(level.method_8321(socketPos) instanceof HaloSocketBlockEntity socket) || socket.forged()
        || !socket.full()) {
      return;
    }
    for (class_2470 r : class_2470.values()) {
      class_2338 sp = LandingSpireLayout.SOCKET;
      class_2338 origin = socketPos.method_10059(LandingSpireLayout.rotate(sp.method_10263(),
          sp.method_10264(), sp.method_10260(), r));
      if (!spireAt(level, origin, r)) {
        continue;
      }
      Spire s = get(level).spire(origin, r);
      List<int[]> bells = LandingSpireLayout.puzzleBells();
      for (int j = 0; j < bells.size(); j++) {
        if (bells.get(j)[3] == LandingSpireLayout.SEAL_STAGE && (s.rung & (1L << j)) == 0) {
          return;
        }
      }
      // The forge tick is recorded on the socket, then the seal item drops 1.6 above the socket's
      // block.
      socket.forge(level.method_8510());
      class_1542 item = new class_1542(level, socketPos.method_10263() + 0.5, socketPos.method_10264() + 1.6,
          socketPos.method_10260() + 0.5, new class_1799(ModItems.GREAT_SEAL), 0.0, 0.05, 0.0);
      item.method_5875(true);
      item.method_35190();
      level.method_8649(item);
      level.method_14199(ModParticles.CHOIR_GLASS, socketPos.method_10263() + 0.5,
          socketPos.method_10264() + 1.6, socketPos.method_10260() + 0.5, 30, 0.6, 0.4, 0.6, 0.08);
      level.method_8396(null, socketPos, class_3417.field_43154, class_3419.field_15245, 2f, 0.6f);
      level.method_8396(null, socketPos, class_3417.field_14703, class_3419.field_15245, 1.5f, 1.2f);
      // Forging the seal solves stage 7's puzzle.
      puzzleSolved(level, origin, r, 7);
      return;
    }
  }

  /** Does a Landing Spire with this origin and rotation stand here? */
  static boolean spireAt(class_3218 level, class_2338 origin, class_2470 r) {
    // Recognised by a litany well at its anchor corner below the origin, with none beside it.
    int tz = 8;
    // With tz = 8, a well must stand at local (-1, -1, 7) while (-2, -1, 7) and (-1, -1, 6) are
    // not wells. Those two neighbours tell the true anchor corner apart from a well further along
    // a row or column. This matters because every reverse lookup tries all four rotations and
    // takes the first one accepted here.
    return level.method_8320(origin.method_10081(LandingSpireLayout.rotate(-1, -1, tz - 1, r)))
            .method_27852(ModBlocks.LITANY_WELLS[0])
        && !level.method_8320(origin.method_10081(LandingSpireLayout.rotate(-2, -1, tz - 1, r)))
            .method_27852(ModBlocks.LITANY_WELLS[0])
        && !level.method_8320(origin.method_10081(LandingSpireLayout.rotate(-1, -1, tz - 2, r)))
            .method_27852(ModBlocks.LITANY_WELLS[0]);
  }

  public static boolean cleared(class_3218 level, class_2338 origin, int floor) {
    // Read-only: an origin that was never recorded gives false, and no record is created.
    Spire s = get(level).spires.get(origin.method_10063());
    return s != null && s.cleared[floor];
  }

  /** Has this Spire been conquered? */
  public static boolean conquered(class_3218 level, class_2338 origin) {
    Spire s = get(level).spires.get(origin.method_10063());
    return s != null && s.conquered;
  }

  // ------------------------------------------------------------------
  // Conquest
  // ------------------------------------------------------------------

  /**
   * Marks the spire conquered, tolls its bell for the last time, sets its halo rings going out and
   * tells the players nearby. Does nothing if it was already conquered.
   */
  public static void conquer(class_3218 level, class_2338 origin, class_2470 rotation) {
    LandingSpires data = get(level);
    Spire s = data.spire(origin, rotation);
    // Repeated calls return here, so the last toll and the ring sequence happen once per spire.
    if (s.conquered) {
      return;
    }
    s.conquered = true;
    data.method_80();

    class_2338 bell = origin.method_10081(LandingSpireLayout.rotate(LandingSpireLayout.BELL.method_10263(),
        LandingSpireLayout.BELL.method_10264(), LandingSpireLayout.BELL.method_10260(), rotation));
    SpireBellBlockEntity.lastToll(level, bell);

    // From the top down, each a few random ticks after the one above.
    List<LandingSpireLayout.Ring> rings = new ArrayList<>(LandingSpireLayout.rings());
    // Sorted by y descending, so the highest ring goes out first.
    rings.sort((first, second) -> Integer.compare(second.y(), first.y()));
    // The first ring goes out 30 ticks from now, and each later ring 6 ticks plus a random extra
    // after the one before. Offsets without a ring block entity do not advance the clock.
    long at = level.method_8510() + 30;
    for (LandingSpireLayout.Ring rg : rings) {
      class_2338 p =
          origin.method_10081(LandingSpireLayout.rotate(rg.x(), rg.y(), rg.z(), rotation));
      if (level.method_8321(p) instanceof HaloRingBlockEntity ring) {
        ring.goOut(at);
        at += 6 + level.field_9229.method_43048(6);
      }
    }

    class_243 mid = class_243.method_24953(bell);
    for (class_3222 p : level.method_18456()) {
      // Squared distance is compared with 160 squared, so players within 160 blocks of the bell
      // get the message.
      if (p.method_19538().method_1025(mid) < 160 * 160) {
        p.method_7353(class_2561.method_43471("message.melrovex.spire.conquered")
            .method_27692(class_124.field_1076), true);
      }
    }
  }

  /**
   * Plays out a floor's clearing; it is called only from check, after cleared has been set and
   * saved.
   */
  private static void clear(class_3218 level, Spire s, int floor) {
    // Its seals go out.
    for (LandingSpireLayout.Seal seal : LandingSpireLayout.seals()) {
      // Only seals whose openedBy equals this floor, and only where a SPIRE_SEAL block still
      // stands, are replaced by air with flag 3, each with particles and a sound.
      if (seal.openedBy() != floor) {
        continue;
      }
      class_2338 p =
          s.origin.method_10081(LandingSpireLayout.rotate(seal.x(), seal.y(), seal.z(), s.rotation));
      if (!level.method_8320(p).method_27852(ModBlocks.SPIRE_SEAL)) {
        continue;
      }
      level.method_8652(p, class_2246.field_10124.method_9564(), 3);
      level.method_14199(ModParticles.CHOIR_GLASS, p.method_10263() + 0.5, p.method_10264() + 0.5,
          p.method_10260() + 0.5, 4, 0.3, 0.3, 0.3, 0.05);
      level.method_8396(null, p, class_3417.field_15081, class_3419.field_15245, 0.4f,
          0.8f + level.field_9229.method_43057() * 0.3f);
    }
    // The floor's fold gate lights, where one has been built.
    class_2338 g = s.origin.method_10081(LandingSpireLayout.rotate(LandingSpireLayout.gate(floor).method_10263(),
        LandingSpireLayout.gate(floor).method_10264(), LandingSpireLayout.gate(floor).method_10260(),
        s.rotation));
    FoldGateShape shape = FoldGateShape.find(level, g);
    // A null shape means nothing is lit.
    if (shape != null) {
      FoldGates.lightSpire(level, shape, s.origin.method_10063(), floor);
    }
    // The cleared sound plays in the middle of the floor.
    class_243 mid = class_243.method_24953(s.origin.method_10081(LandingSpireLayout.rotate(0,
        floor == 0 ? 2 : LandingSpireLayout.floorY(floor - 1) + 2, 8, s.rotation)));
    level.method_43128(null, mid.field_1352, mid.field_1351, mid.field_1350, ModSounds.SPIRE_CLEARED,
        class_3419.field_15245, 2f, 1f);
    // And the spire bell tolls.
    SpireBellBlockEntity.toll(level,
        s.origin.method_10081(LandingSpireLayout.rotate(LandingSpireLayout.BELL.method_10263(),
            LandingSpireLayout.BELL.method_10264(), LandingSpireLayout.BELL.method_10260(), s.rotation)));

    class_2561 name = class_2561.method_43471("spire.melrovex.floor." + floor);
    for (class_3222 p : level.method_18456()) {
      // Only players within 96 blocks of that midpoint are told.
      if (p.method_19538().method_1025(mid) < 96 * 96) {
        p.method_7353(class_2561.method_43469("message.melrovex.spire.cleared", name)
            .method_27692(class_124.field_1076), true);
      }
    }
  }

  /**
   * A floor clears only if it is not cleared yet, its fallen count has reached garrisonSize, and
   * its puzzle is solved where NEEDS_PUZZLE asks for one. Deaths past the garrison size still
   * count but change nothing. Since both guardFell and puzzleSolved call this, whichever condition
   * is met last triggers the clear.
   */
  private void check(class_3218 level, Spire s, int floor) {
    if (s.cleared[floor]) {
      return; // a floor does not clear twice
    }
    if (s.dead[floor] < LandingSpireLayout.garrisonSize(floor)) {
      return;
    }
    if (NEEDS_PUZZLE[floor] && !s.solved[floor]) {
      return; // garrison down, but the floor's puzzle is still open
    }
    // The flag is set and saved before clear runs its effects.
    s.cleared[floor] = true;
    method_80();
    clear(level, s, floor);
  }

  /**
   * Used only in describe's puzzle-only case: a true entry shows the stage's hint, and a false one
   * falls back to the seal.soon text.
   */
  private static final boolean[] HINTS = {true, false, true, false, false, false, true, true};

  /**
   * What a spire seal at {@code pos} is waiting for, named for the player: the guards left to
   * fell and, where the floor has one, its puzzle. Away from a seal, a sigil lock nearby names the
   * gate or vault it holds.
   */
  public static class_2561 describe(class_3218 level, class_2338 pos) {
    // As in the other reverse lookups, each seal offset is tried under each rotation, and the
    // first confirmed spire describes that seal's floor.
    class_124 colour = class_124.field_1076;
    for (class_2470 r : class_2470.values()) {
      for (LandingSpireLayout.Seal seal : LandingSpireLayout.seals()) {
        class_2338 origin =
            pos.method_10059(LandingSpireLayout.rotate(seal.x(), seal.y(), seal.z(), r));
        if (!spireAt(level, origin, r)) {
          continue;
        }
        int stage = seal.openedBy();
        Spire s = get(level).spire(origin, r);
        class_2561 floor = class_2561.method_43471("spire.melrovex.floor." + stage);
        // Clamped at zero, so a garrison of 6 with 8 dead gives 0 left, not -2.
        int left = Math.max(0, LandingSpireLayout.garrisonSize(stage) - s.dead[stage]);
        boolean puzzle = NEEDS_PUZZLE[stage] && !s.solved[stage];

        class_2561 need;
        // The four cases are: guards and puzzle both outstanding, guards only, puzzle only with a
        // hint, or nothing left, when the seal is about to open.
        if (left > 0 && puzzle) {
          need = class_2561.method_43469("message.melrovex.spire.seal.both", left,
              class_2561.method_43471("message.melrovex.spire.hint." + stage));
        } else if (left > 0) {
          need = class_2561.method_43469("message.melrovex.spire.seal.garrison", left);
        } else if (puzzle && HINTS[stage]) {
          need = class_2561.method_43471("message.melrovex.spire.hint." + stage);
        } else {
          need = class_2561.method_43471("message.melrovex.spire.seal.soon");
        }
        return class_2561.method_43469("message.melrovex.spire.seal", floor, need)
            .method_27692(colour);
      }
    }
    // Not a spire seal: look for a sigil lock nearby.
    for (class_2338 p : class_2338.method_10097(pos.method_10069(-9, -2, -9),
        pos.method_10069(9, 2, 9))) {
      // Scans 9 blocks each way horizontally and 2 vertically around pos (19 by 5 by 19) and
      // reports the first SigilLockBlock found. A lock whose FLOOR is 5 is named a gate, any other
      // a vault.
      if (level.method_8320(p).method_26204() instanceof SigilLockBlock) {
        int f = level.method_8320(p).method_11654(SigilLockBlock.FLOOR);
        return class_2561.method_43471(
            f == 5 ? "message.melrovex.spire.seal.gate" : "message.melrovex.spire.seal.vault")
            .method_27692(colour);
      }
    }
    // Reached when no seal matched and no lock was found.
    return class_2561.method_43471("message.melrovex.spire.seal.unknown").method_27692(colour);
  }

  /**
   * The rest-room reset schedule, mapping an origin's packed long to the game tick at which that
   * room resets. It lives only in this static map, is not written by method_75, and is keyed by
   * origin alone.
   */
  private static final Map<Long, Long> REST_RESETS = new HashMap<>();

  static void restRang(class_3218 level, class_2338 origin, class_2470 rotation) {
    // A chime at the heart, then the same gift the lit-heart pass gives.
    class_243 heart = class_243.method_24953(
        origin.method_10081(LandingSpireLayout.rotate(LandingSpireLayout.REST_HEART.method_10263(),
            LandingSpireLayout.REST_HEART.method_10264(), LandingSpireLayout.REST_HEART.method_10260(),
            rotation)));
    level.method_43128(null, heart.field_1352, heart.field_1351, heart.field_1350, class_3417.field_43154,
        class_3419.field_15245, 2f, 0.8f);
    // Then hand out rings to the players on the deck.
    restGive(level, origin, rotation);
  }

  static void restGive(class_3218 level, class_2338 origin, class_2470 rotation) {
    class_2338 haloAt = origin.method_10081(LandingSpireLayout.rotate(LandingSpireLayout.REST_HALO.method_10263(),
        LandingSpireLayout.REST_HALO.method_10264(), LandingSpireLayout.REST_HALO.method_10260(), rotation));
    // No gifts are given unless the rest halo's block entity exists and still holds rings.
    if (!(level.method_8321(haloAt) instanceof HaloRingBlockEntity halo) || !halo.holdsRings()) {
      return;
    }
    class_2338 deckMin = origin.method_10081(LandingSpireLayout.rotate(LandingSpireLayout.REST_DECK_MIN.method_10263(),
        LandingSpireLayout.REST_DECK_MIN.method_10264(), LandingSpireLayout.REST_DECK_MIN.method_10260(),
        rotation));
    class_2338 deckMax = origin.method_10081(LandingSpireLayout.rotate(LandingSpireLayout.REST_DECK_MAX.method_10263(),
        LandingSpireLayout.REST_DECK_MAX.method_10264(), LandingSpireLayout.REST_DECK_MAX.method_10260(),
        rotation));
    // The deck box spans the two rotated corners and grows by 1 on every side, so players at its
    // edges still count.
    class_238 deck = new class_238(class_243.method_24954(deckMin),
        class_243.method_24954(deckMax)).method_1014(1.0);
    class_243 heart = class_243.method_24953(
        origin.method_10081(LandingSpireLayout.rotate(LandingSpireLayout.REST_HEART.method_10263(),
            LandingSpireLayout.REST_HEART.method_10264(), LandingSpireLayout.REST_HEART.method_10260(),
            rotation)));
    for (class_3222 p : level.method_8390(class_3222.class, deck,
        player -> player.method_5805() && !player.method_7325())) {
      // The halo remembers each player by UUID, so a player gets one ring from it however often
      // this runs.
      if (halo.taken(p.method_5667())) {
        continue;
      }
      halo.take(p.method_5667());
      class_1799 ring = new class_1799(ModItems.SENTINEL_RING);
      if (!p.method_31548().method_7394(ring)) {
        p.method_7328(ring, false); // pockets full: the ring falls at the player's feet
      }
      p.method_7353(class_2561.method_43471("message.melrovex.rest.given")
          .method_27692(class_124.field_1076), true);
      // A trail of 17 points from 1.35 above the heart to 1.1 above the player, interpolated at
      // i/16 for i from 0 to 16.
      class_243 from = heart.method_1031(0, 1.35, 0);
      class_243 to = p.method_19538().method_1031(0, 1.1, 0);
      for (int i = 0; i <= 16; i++) {
        class_243 q = from.method_35590(to, i / 16.0);
        level.method_14199(ModParticles.CHOIR_MOTE, q.field_1352, q.field_1351, q.field_1350, 2, 0.05, 0.05,
            0.05, 0.01);
      }
      level.method_14199(ModParticles.CHOIR_SPARK, to.field_1352, to.field_1351, to.field_1350,
          20, 0.3, 0.3, 0.3, 0.08);
      level.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(),
          class_3417.field_14703, class_3419.field_15248, 1f, 1.6f);
      level.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(),
          class_3417.field_14793.comp_349(), class_3419.field_15248, 1f, 2.0f);
      // putIfAbsent means the first gift schedules a reset 100 ticks later, and later gifts do not
      // push it back.
      REST_RESETS.putIfAbsent(origin.method_10063(), level.method_8510() + 100);
    }
  }

  /**
   * Puts the rest room back: the hanging mirror returns to its starting facing, and the drifting
   * segments nearby reset their rider mirror to its starting facing.
   */
  static void restReset(class_3218 level, class_2338 origin, class_2470 rotation) {
    // The hanging mirror, if it is still there.
    class_2338 hung = origin.method_10081(LandingSpireLayout.rotate(LandingSpireLayout.REST_MIRROR.method_10263(),
        LandingSpireLayout.REST_MIRROR.method_10264(), LandingSpireLayout.REST_MIRROR.method_10260(), rotation));
    // The start state takes the default state, sets REST_MIRROR_START, and rotates it by the
    // spire's rotation, so it matches the layout for any facing. The block is rewritten only if a
    // MirrorBlock still stands there.
    class_2680 start = ModBlocks.MIRRORS[0].method_9564()
        .method_11657(MirrorBlock.MIRROR, LandingSpireLayout.REST_MIRROR_START)
        .method_26186(rotation);
    if (level.method_8320(hung).method_26204() instanceof MirrorBlock) {
      level.method_8652(hung, start, 3);
    }
    // The rider facing is derived the same way: a mirror state is rotated and its facing is read
    // back out.
    MirrorFacing rider = ModBlocks.MIRRORS[0].method_9564()
        .method_11657(MirrorBlock.MIRROR, LandingSpireLayout.REST_RIDER_START)
        .method_26186(rotation).method_11654(MirrorBlock.MIRROR);
    // And the rider mirror on the drifting segments.
    class_243 seg = class_243.method_24953(origin.method_10081(LandingSpireLayout.rotate(
        LandingSpireLayout.REST_RIDER.method_10263(), LandingSpireLayout.REST_RIDER.method_10264(),
        LandingSpireLayout.REST_RIDER.method_10260(), rotation)));
    // Every drifting segment within 2 blocks sideways and 6 vertically of the rider point is
    // reset.
    for (DriftingSegment s : level.method_18467(DriftingSegment.class,
        new class_238(seg, seg).method_1009(2, 6, 2))) {
      s.resetMirror(rider);
    }
  }

  // ------------------------------------------------------------------
  // Persistence
  // ------------------------------------------------------------------

  public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
    // Each spire becomes one compound holding the origin as a packed long, the rotation by
    // ordinal, dead as an int array, solved and cleared as bitmasks, rung as a long and the
    // conquered flag. With floors 0 and 2 solved, solved is 1 | 4 = 5.
    class_2499 list = new class_2499();
    for (Spire s : spires.values()) {
      class_2487 entry = new class_2487();
      entry.method_10544("origin", s.origin.method_10063());
      entry.method_10569("rotation", s.rotation.ordinal());
      entry.method_10539("dead", s.dead);
      int solved = 0, cleared = 0;
      for (int i = 0; i < LandingSpireLayout.STAGES; i++) {
        if (s.solved[i]) {
          solved |= 1 << i;
        }
        if (s.cleared[i]) {
          cleared |= 1 << i;
        }
      }
      entry.method_10569("solved", solved);
      entry.method_10569("cleared", cleared);
      entry.method_10544("rung", s.rung);
      entry.method_10556("conquered", s.conquered);
      list.add(entry);
    }
    tag.method_10566("spires", list);
    return tag;
  }

  private static LandingSpires load(class_2487 tag, class_7225.class_7874 registries) {
    LandingSpires data = new LandingSpires();
    // 10 is the NBT compound type, so only compound entries are read from the list.
    for (class_2520 element : tag.method_10554("spires", 10)) {
      class_2487 t = (class_2487) element;
      // The rotation is wrapped into the four values with floorMod.
      Spire s = new Spire(class_2338.method_10092(t.method_10537("origin")), class_2470
          .values()[Math.floorMod(t.method_10550("rotation"), 4)]);
      s.rung = t.method_10537("rung");
      s.conquered = t.method_10577("conquered");
      int[] dead = t.method_10561("dead");
      // Copies only as many counts as both arrays hold; a shorter saved array leaves the remaining
      // floors at 0.
      System.arraycopy(dead, 0, s.dead, 0, Math.min(dead.length, s.dead.length));
      for (int i = 0; i < LandingSpireLayout.STAGES; i++) {
        // Bit i of each mask restores floor i.
        s.solved[i] = (t.method_10550("solved") & (1 << i)) != 0;
        s.cleared[i] = (t.method_10550("cleared") & (1 << i)) != 0;
      }
      // Keyed by the restored origin's packed long, the same key spire() uses.
      data.spires.put(s.origin.method_10063(), s);
    }
    return data;
  }
}
