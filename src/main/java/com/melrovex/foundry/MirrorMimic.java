/*
 * Runs a hostile mob through a numbered state machine on the server, with its state and copied
 * player kept in synced tracker entries. In COPY it walks to the target player's reflection
 * through a vertical plane and copies their look, swing and main-hand item. From COPY it can
 * branch three ways: it can pass through nearby glass (STEP_IN, HIDDEN, OUT, BREATH), join a
 * shared ring attack (HALL), or replay a caught image (MIRROR). setState is the only way the state
 * changes, and it zeroes stateTick, which every branch reads as ticks since entering. A Hall
 * object is shared by its members and advanced by one of them per tick, and images arrive through
 * the Ultimates listener in caught and are consumed by tryMirror.
 */
package com.melrovex.foundry;

import com.melrovex.Ultimates;
import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.light.Mirrorwards;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

import org.jetbrains.annotations.Nullable;

/**
 * A hostile that mirrors its target player: it stands at the player's
 * reflection through a glass plane, copies their look, swing and held item,
 * and raises its glass while they block.
 *
 * <p>States:
 * <ul>
 *   <li><b>COPY</b> (default): follows the reflection; may step into nearby
 *       glass, join a mirror hall, or replay a caught image.</li>
 *   <li><b>DORMANT</b>: stands still and invulnerable until a player comes
 *       within the wake range, then steps out.</li>
 *   <li><b>HIDDEN</b>: invulnerable inside the glass, then reappears at the
 *       glass behind the player.</li>
 * </ul>
 */
public class MirrorMimic extends class_1588 {
	/**
	 * State ids written to the STATE tracker entry; any value the tick switch does not list, COPY
	 * included, falls through to copyTick.
	 */
	public static final int COPY = 0;
	public static final int DORMANT = 1;
	public static final int STEP_OUT = 2; // arriving from the glass
	public static final int STEP_IN = 3; // walking into the nearest glass
	public static final int HIDDEN = 4; // inside the glass, immune
	public static final int OUT = 5; // out of the glass, swings once at its target
	public static final int BREATH = 6; // pause before copying again
	public static final int HALL = 7; // its part of the mirror hall
	public static final int MIRROR = 8; // it plays a caught image

	/**
	 * Durations in ticks, each compared with stateTick inside its own state's branch.
	 */
	static final int STEP_OUT_TICKS = 16;
	static final int STEP_IN_TICKS = 20;
	static final int HIDDEN_TICKS = 12;
	static final int OUT_TICKS = 6;

	static final int BREATH_TICKS = 16;

	static final int SILVER = 0xD8E6FF;
	static final int WHITE = 0xF4F8FF;

	/**
	 * Tracker entries so clients see which player is copied and the current state; both get their
	 * defaults in method_5693.
	 */
	private static final class_2940<Optional<UUID>> COPIED =
			class_2945.method_12791(MirrorMimic.class, class_2943.field_13313);
	private static final class_2940<Integer> STATE =
			class_2945.method_12791(MirrorMimic.class, class_2943.field_13327);

	/**
	 * Ticks since the last setState; method_6007 post-increments it, so the first tick of every
	 * state sees 0.
	 */
	private int stateTick;
	/**
	 * Set when posted with a plane line; such a mimic walks to home instead of the reflection and
	 * never starts halls or steps into glass.
	 */
	private boolean anchored;
	/**
	 * The player's swing flag from the previous copy tick, so a swing is copied once on its rising
	 * edge rather than on every tick it stays set.
	 */
	private boolean wasSwinging;
	/**
	 * Plane point and horizontal unit normal used by reflect; a null point makes copyTick build a
	 * fresh plane halfway to the player.
	 */
	private class_243 planePoint;
	private class_243 planeNormal;
	private class_2338 home;
	/**
	 * Game times gating stepping into glass, hall membership after a hall, and retries after a
	 * failed hall start.
	 */
	private long stepReady;
	private long hallReady;
	private long hallTry;
	/**
	 * Cached standing spots in front of glass, rebuilt by findMirrors at most every 200 ticks;
	 * mirrorsAt starts at -1000 so the first call always scans.
	 */
	private final List<class_2338> mirrors = new ArrayList<>();
	private long mirrorsAt = -1000;
	/**
	 * Landing spot chosen on the first HIDDEN tick; cleared on entering HIDDEN so a stale one is
	 * never reused.
	 */
	private class_2338 exit;

	/** Guards a relic stand and carries the Mimic's Mirror. */
	private boolean keeper;

	@Nullable
	private class_2338 keeperStand;

	/** Image caught from a nearby player's ultimate; non-zero makes it
	 *  replay that attack once ready. */
	public int image;

	/** Which image the current trick is playing. */
	public int mirrorKind;

	/** Game time before which no trick starts. */
	long mirrorReady;

	/** Where the current strike will land. */
	@Nullable
	private class_243 spot;

	/** The mirror hall we belong to, if any. */
	Hall hall;

	/** Position in the hall's ring. */
	int slot;

	public static final int IMG_NONE = 0;
	public static final int IMG_LULLABY = 1;
	public static final int IMG_REQUIEM = 2;
	public static final int IMG_ORRERY = 3;
	public static final int IMG_RIFT = 4;

	static final int MIRROR_LULLABY_TICKS = 60;
	static final int MIRROR_NOTES_TICKS = 60;
	static final int MIRROR_ORRERY_TICKS = 84;
	static final int MIRROR_RIFT_TICKS = 60;

	public MirrorMimic(class_1299<? extends MirrorMimic> type, class_1937 level) {
		super(type, level);
		this.field_6194 = 8;
		method_5946(class_1304.field_6173, 0f);
		method_5946(class_1304.field_6171, 0f);
	}

	public static class_5132.class_5133 createAttributes() {
		// Max health is the configured base times the mob health multiplier, e.g. 40 × 1.5 = 60.
		MelrovexConfig c = MelrovexConfig.get();
		return class_1588.method_26918()
				.method_26868(class_5134.field_23716, c.mimicHealth * c.melrovexMobHealthMultiplier)
				.method_26868(class_5134.field_23721, c.mimicDamage)
				.method_26868(class_5134.field_23719, 0.3)
				.method_26868(class_5134.field_23717, 24)
				.method_26868(class_5134.field_23724, 2);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		super.method_5693(builder);
		builder.method_56912(COPIED, Optional.empty());
		builder.method_56912(STATE, COPY);
	}

	public Optional<UUID> copied() {
		return field_6011.method_12789(COPIED);
	}

	public int state() {
		return field_6011.method_12789(STATE);
	}

	/**
	 * Zeroes stateTick so timers restart, and passes true to method_5648 only for DORMANT and
	 * HIDDEN, the states the class doc calls invulnerable.
	 */
	void setState(int s) {
		field_6011.method_12778(STATE, s);
		stateTick = 0;
		method_5942().method_6340();
		method_5648(s == DORMANT || s == HIDDEN);
	}

	/** Posts it at a spot; with a line it stays anchored to that glass plane. */
	public void post(class_2338 at, boolean dormant, @Nullable class_243 linePoint,
					 @Nullable class_243 lineNormal) {
		// anchored follows whether a line point was given, and the normal is stored exactly as
		// passed, so callers give both or neither.
		home = at;
		anchored = linePoint != null;
		planePoint = linePoint;
		planeNormal = lineNormal;
		method_5971();
		if (dormant) setState(DORMANT);
	}

	/** Sets it up as a keeper near home, guarding the given stand with the
	 *  Mimic's Mirror in its off hand. */
	public void keep(class_2338 at, class_243 linePoint, class_243 lineNormal, class_2338 stand) {
		// A keeper is not anchored even though it gets a plane: copyTick follows the reflection
		// and then clamps it to a box around home.
		home = at;
		anchored = false;
		keeper = true;
		planePoint = linePoint;
		planeNormal = lineNormal;
		keeperStand = stand;
		method_5971();
		method_5673(class_1304.field_6171, new class_1799(ModItems.MIMICS_MIRROR));
	}

	public boolean keeper() {
		return keeper;
	}

	/** Keepers near the stand lay their mirror down and vanish. */
	public static void offered(class_3218 level, class_2338 stand) {
		// Searches the stand's block box grown by 12 in every direction, taking only living
		// keepers.
		for (MirrorMimic m : level.method_8390(MirrorMimic.class,
				new class_238(stand).method_1014(12),
				e -> e.keeper && e.method_5805())) {
			m.layDown(level);
		}
	}

	private void layDown(class_3218 level) {
		// The mirror goes back only if the stand's block entity is a relic stand whose held stack
		// is empty; the release, effects and discard below happen either way.
		if (keeperStand != null
				&& level.method_8321(keeperStand) instanceof RelicStandBlock.Entity e
				&& e.held.method_7960()) {
			e.held = new class_1799(ModItems.MIMICS_MIRROR);
			e.method_5431();
			// Passes the same block state as old and new with flag 3 so the changed held item
			// reaches clients.
			level.method_8413(keeperStand, level.method_8320(keeperStand),
					level.method_8320(keeperStand), 3);
			class_243 s = class_243.method_24953(keeperStand);
			level.method_14199(new LightMoteOptions(SILVER),
					s.field_1352, s.field_1351 + 0.6, s.field_1350, 16, 0.3, 0.3, 0.3, 0.04);
		}
		Mirrorwards.release(this);
		ripple(level, method_19538());
		level.method_14199(new LightMoteOptions(WHITE),
				method_23317(), method_23318() + 1.0, method_23321(), 30, 0.3, 0.8, 0.3, 0.06);
		level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_43154,
				class_3419.field_15251, 1.4f, 0.8f);
		level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_14941,
				class_3419.field_15251, 1.2f, 1.0f);
		method_31472();
	}

	@Override
	protected void method_5959() {
		// CopyGoal can always start and claims three control flags at priority 1; movement and
		// look are set directly from the tick code instead.
		field_6201.method_6277(1, new CopyGoal());
		field_6185.method_6277(1, new class_1399(this).method_6318());
		field_6185.method_6277(2, new class_1400<>(this, class_1657.class, false));
	}

	@Override
	public void method_5650(class_1297.class_5529 reason) {
		// Mirrorwards entries are only made on the server, so they are released there before
		// removal.
		if (!method_37908().field_9236) Mirrorwards.release(this);
		super.method_5650(reason);
	}

	/** Server-side state machine: copies its target, steps through glass,
	 *  joins halls and plays caught images. */
	@Override
	public void method_6007() {
		super.method_6007();
		// Everything below runs only on the server and only while the mob is alive.
		if (!(method_37908() instanceof class_3218 level) || !method_5805()) return;

		// Keep a mirror in the off hand.
		if (method_6079().method_7960()) method_5673(class_1304.field_6171,
				new class_1799(keeper ? ModItems.MIMICS_MIRROR : ModItems.MIRRORWARD));

		int t = stateTick++;
		class_1309 foe = method_5968();
		class_1657 player = foe instanceof class_1657 p ? p : null;
		// Writes COPIED only when the target player changes, so the tracker is not marked dirty
		// each tick.
		if (player != null && !copied().equals(Optional.of(player.method_5667()))) {
			field_6011.method_12778(COPIED, Optional.of(player.method_5667()));
		}

		// Only HALL and copyTick can set this; it decides at the end of the tick whether the
		// off-hand glass is raised.
		boolean glass = false;
		switch (state()) {
			case DORMANT -> {
				// Holds zero velocity, then wakes on the nearest player within mimicWake who
				// passes both status checks: it targets them, records them as copied and steps
				// out.
				method_18799(class_243.field_1353);
				class_1657 near = level.method_18460(this, MelrovexConfig.get().mimicWake);
				if (near != null && !near.method_7337() && !near.method_7325()) {
					method_5980(near);
					field_6011.method_12778(COPIED, Optional.of(near.method_5667()));
					setState(STEP_OUT);
				}
			}
			case STEP_OUT -> {
				// Ripple and sound only on the first step-out tick; STEP_OUT also refuses damage
				// in method_5643 until COPY resumes after 16 ticks.
				if (t == 0) {
					ripple(level, method_19538());
					method_5783(class_3417.field_43154, 1.2f, 1.4f);
				}
				if (t >= STEP_OUT_TICKS) setState(COPY);
			}
			case STEP_IN -> stepInTick(level, t);
			case HIDDEN -> hiddenTick(level, t, player);
			case OUT -> {
				// Acts once, on the first OUT tick, and only with a player target: it faces,
				// swings and hits within 3.5 blocks. Then 6 ticks of OUT plus 16 of BREATH pass
				// before copying again.
				if (t == 0 && player != null) {
					faceTo(player.method_19538());
					method_6104(class_1268.field_5808);
					if (method_5739(player) < 3.5) method_6121(player);
				}
				if (t >= OUT_TICKS) setState(BREATH);
			}
			case BREATH -> {
				if (t >= BREATH_TICKS) setState(COPY);
			}
			case HALL -> {
				glass = true;
				// A member whose hall was lost or ended returns to COPY. Only the hall's ticker
				// advances it, so a four-member hall still ticks once per game tick.
				if (hall == null) { setState(COPY); break; }
				if (hall.ticker() == this) hall.tick(level);
			}
			case MIRROR -> {
				if (mirrorTick(level, t, player)) setState(COPY);
			}
			default -> glass = copyTick(level, player);
		}
		// A mimic carrying an image glints.
		if (image != IMG_NONE && field_6012 % 10 == 0) {
			level.method_14199(new LightMoteOptions(SILVER),
					method_23317(), method_23318() + 1.1, method_23321(), 2, 0.15, 0.2, 0.15, 0.01);
		}
		// Raise the off-hand glass while holding.
		if (glass && !method_6115()) method_6019(class_1268.field_5810);
		if (!glass && method_6115()) method_6021();
		if (!keeper) {
			Mirrorwards.hold(this, glass && method_6115(), facingDirection());
		}
	}

	/** Steep up/down by pitch, else the horizontal direction of the head. */
	class_2350 facingDirection() {
		// Pitch of exactly -50 or 50 still counts as horizontal.
		float pitch = method_36455();
		if (pitch < -50) return class_2350.field_11036;
		if (pitch > 50) return class_2350.field_11033;
		return class_2350.method_10150(method_5791());
	}

	/** Returns true when it should raise its glass. */
	private boolean copyTick(class_3218 level, @Nullable class_1657 p) {
		// Without a living, non-spectating target an anchored mimic walks back to home, and no
		// glass is raised.
		if (p == null || !p.method_5805() || p.method_7325()) {
			if (anchored && home != null) {
				method_5962().method_6239(home.method_10263() + 0.5, home.method_10264(), home.method_10260() + 0.5, 1.0);
			}
			return false;
		}
		MelrovexConfig c = MelrovexConfig.get();

		// No plane yet: put it halfway between us and the player.
		if (planePoint == null) {
			// With the mimic at (0,64,0) and the player at (6,64,0) the plane point is (3,64,0)
			// and the normal (-1,0,0), so the player's reflection is (0,64,0), the mimic's own
			// spot. The first step-in is also pushed back by at least 60 ticks plus a random extra
			// under 80.
			planePoint = method_19538().method_1019(p.method_19538()).method_1021(0.5);
			planeNormal = flat(method_19538().method_1020(p.method_19538()));
			stepReady = Math.max(stepReady,
					level.method_8510() + 60 + field_5974.method_43048(80));
		}
		class_243 want = anchored && home != null
				? class_243.method_24955(home) : reflect(p.method_19538());
		// Keeps the keeper within 2.6 blocks of home on x and z, at home's height.
		if (keeper && home != null) {
			class_243 h = class_243.method_24955(home);
			want = new class_243(
					Math.max(h.field_1352 - 2.6, Math.min(h.field_1352 + 2.6, want.field_1352)),
					h.field_1351,
					Math.max(h.field_1350 - 2.6, Math.min(h.field_1350 + 2.6, want.field_1350)));
		}
		method_5962().method_6239(want.field_1352, want.field_1351, want.field_1350, 1.4);
		// Copy the look, mirror-flipped.
		class_243 look = reflectDir(p.method_5720());
		float yaw = (float) Math.toDegrees(Math.atan2(-look.field_1352, look.field_1350));
		method_36456(yaw);
		field_6241 = yaw;
		field_6283 = yaw;
		method_36457(p.method_36455());

		// Copy the swing; a non-keeper in reach hits back.
		boolean swinging = p.field_6252;
		// Copies the swing only on its rising edge; a non-keeper also hits when within 3.2 blocks
		// and method_6057(p) holds.
		if (swinging && !wasSwinging) {
			method_6104(class_1268.field_5808);
			if (!keeper && method_5739(p) < 3.2 && method_6057(p)) method_6121(p);
		}
		wasSwinging = swinging;
		// Copy the main-hand item.
		if (field_6012 % 20 == 0) {
			class_1799 held = p.method_6047();
			if (!class_1799.method_7984(held, method_6047())) {
				method_5673(class_1304.field_6173, held.method_46651(1));
			}
		}

		// Keepers stop here: no tricks, halls or stepping in, only raising the glass while the
		// player blocks.
		if (keeper) return p.method_6039();

		// A started image trick takes over from the next tick, so no glass is raised now.
		if (tryMirror(level, p)) return false;

		// Try to start a hall, else step into nearby glass.
		if (!anchored && !keeper) {
			long now = level.method_8510();
			// A hall is tried before stepping in; a failed start sets hallTry 20 ticks ahead so
			// the gather search is not repeated every tick.
			if (now >= hallReady && now >= hallTry && Hall.tryStart(level, this, p)) return true;
			// Steps in only when the player is between 2.5 and 14 blocks away and at least two
			// spots are cached; otherwise the next check waits 100 ticks. The cache may be up to
			// 200 ticks old.
			if (now >= stepReady && method_5739(p) > 2.5 && method_5739(p) < 14) {
				findMirrors(level);
				if (mirrors.size() >= 2) {
					setState(STEP_IN);
					return false;
				}
				stepReady = now + 100;
			}
		}

		return p.method_6039(); // a blocking player makes it hold
	}

	/** Mirror a point/direction through the glass plane. */
	class_243 reflect(class_243 at) {
		// d is the signed distance of the point from the plane along the unit normal, and the
		// point moves back by twice that. With plane point (0,0,0) and normal (1,0,0), (3,64,2)
		// gives d = 3 and maps to (-3,64,2).
		double d = at.method_1020(planePoint).method_1026(planeNormal);
		return at.method_1020(planeNormal.method_1021(2 * d));
	}

	class_243 reflectDir(class_243 v) {
		// Same reflection for a direction, with no plane point: (1,0,1) through normal (1,0,0)
		// becomes (-1,0,1).
		return v.method_1020(planeNormal.method_1021(2 * v.method_1026(planeNormal)));
	}

	/** Horizontal unit vector of d; +Z when it has no horizontal part. */
	static class_243 flat(class_243 d) {
		class_243 f = new class_243(d.field_1352, 0, d.field_1350);
		// For (3,5,4) this gives (0.6,0,0.8). A near-vertical vector whose horizontal squared
		// length is under 1.0e-4 falls back to +Z, so callers always get a usable unit vector.
		return f.method_1027() < 1.0e-4 ? new class_243(0, 0, 1) : f.method_1029();
	}

	/** Turn to face a point horizontally. */
	void faceTo(class_243 at) {
		// Sets head and body yaw the same way copyTick does, and levels the pitch to 0.
		class_243 d = flat(at.method_1020(method_19538()));
		float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
		method_36456(yaw);
		field_6241 = yaw;
		field_6283 = yaw;
		method_36457(0);
	}

	/** The glass flexes: a ring of motes around a point. */
	static void ripple(class_3218 level, class_243 at) {
		// Places 16 motes 22.5° apart on an ellipse: 0.7 wide in x, 1 tall around a point 1 block
		// up, and only 0.15 deep in z. The colours alternate.
		for (int i = 0; i < 16; i++) {
			double a = Math.PI * 2 * i / 16;
			class_243 p = at.method_1031(Math.cos(a) * 0.7, 1.0 + Math.sin(a) * 1.0, Math.sin(a) * 0.15);
			level.method_14199(new LightMoteOptions(
					i % 2 == 0 ? SILVER : WHITE), p.field_1352, p.field_1351, p.field_1350, 1, 0.02, 0.02, 0.02, 0.01);
		}
	}

	private void findMirrors(class_3218 level) {
		// Skips rescanning within 200 ticks of the last scan, leaving the old list in place.
		if (level.method_8510() - mirrorsAt < 200) return;
		mirrorsAt = level.method_8510();
		mirrors.clear();
		class_2338 c = method_24515();
		// Scans a box 29 wide, 7 tall and 29 deep centred on the mimic's block.
		for (class_2338 p : class_2338.method_10097(c.method_10069(-14, -3, -14), c.method_10069(14, 3, 14))) {
			// Skips anything but that glass block, and glass standing on more of it, so each glass
			// column is counted once at its lowest block.
			if (!level.method_8320(p).method_27852(class_2246.field_27115)
					|| level.method_8320(p.method_10074()).method_27852(class_2246.field_27115)) {
				continue;
			}
			// Takes the first horizontal side with two free blocks over a non-air floor;
			// method_10062 stores a copy so the entry does not change as the loop advances.
			for (class_2350 d : class_2350.class_2353.field_11062) {
				class_2338 front = p.method_10093(d);
				if (level.method_8320(front).method_26215() && level.method_8320(front.method_10084()).method_26215()
						&& !level.method_8320(front.method_10074()).method_26215()) {
					mirrors.add(front.method_10062());
					break;
				}
			}
		}
	}

	private void stepInTick(class_3218 level, int t) {
		class_2338 in = null;
		double best = Double.MAX_VALUE;
		// Picks the nearest cached spot; an empty cache drops straight back to COPY.
		for (class_2338 m : mirrors) {
			double d = m.method_19770(method_19538());
			if (d < best) {
				best = d;
				in = m;
			}
		}
		if (in == null) {
			setState(COPY);
			return;
		}
		method_5962().method_6239(in.method_10263() + 0.5, in.method_10264(), in.method_10260() + 0.5, 1.5);
		if (t % 4 == 0) {
			ripple(level, class_243.method_24955(in));
		}
		// Hides once the spot is reached (measure under 1.0) or after 20 ticks even if it was not.
		if (best < 1.0 || t >= STEP_IN_TICKS) {
			ripple(level, method_19538());
			method_5783(class_3417.field_26980, 1.2f, 0.7f);
			exit = null;
			setState(HIDDEN);
		}
	}

	private void hiddenTick(class_3218 level, int t, @Nullable class_1657 p) {
		// Held in place while inside the glass; losing the player ends the trick.
		method_18799(class_243.field_1353);
		if (p == null) {
			setState(COPY);
			return;
		}
		if (t == 0) {
			// The glass closest to behind the player, away from here.
			class_243 behind = p.method_19538().method_1020(flat(p.method_5720()).method_1021(3));
			double best = Double.MAX_VALUE;
			for (class_2338 m : mirrors) {
				double d = m.method_19770(behind);
				// Spots within measure 4 of the mimic's own position are skipped, so it reappears
				// somewhere other than where it went in.
				if (d < best && m.method_19770(method_19538()) > 4) {
					best = d;
					exit = m;
				}
			}
			// exit is still null only when every cached spot was too close.
			if (exit == null) {
				setState(COPY);
				return;
			}
		}
		if (t % 2 == 0) {
			class_243 at = class_243.method_24955(exit);
			level.method_14199(new LightMoteOptions(WHITE),
					at.field_1352, at.field_1351 + 1.0, at.field_1350, 4, 0.3, 0.8, 0.3, 0.01);
		}
		if (t == 2) {
			level.method_8396(null, exit, class_3417.field_43154,
					class_3419.field_15251, 1.4f, 1.8f);
		}
		// After 12 ticks it reappears at the exit. Clearing the plane forces copyTick to build a
		// new one from the new position, and the next step-in waits the configured cooldown plus a
		// random extra under 60 ticks.
		if (t >= HIDDEN_TICKS) {
			method_5808(exit.method_10263() + 0.5, exit.method_10264(), exit.method_10260() + 0.5, method_36454(), 0.0f);
			planePoint = null; // the shape has left the glass
			ripple(level, method_19538());
			stepReady = level.method_8510() + MelrovexConfig.get().mimicStepCooldown
					+ field_5974.method_43048(60);
			setState(OUT);
		}
	}

	@Override
	public boolean method_5643(class_1282 source, float amount) {
		// The client side keeps the default handling; the rules below apply only on the server.
		if (method_37908().field_9236) return super.method_5643(source, amount);
		int s = state();
		if (s == DORMANT || s == HIDDEN || s == STEP_OUT) return false;

		if ((keeper || anchored) && !source.method_48789(class_8103.field_42242)) {
			// Keepers and anchored mimics only take invulnerability-bypassing damage.
			method_5783(class_3417.field_26982, 1.2f, 1.8f);
			return false;
		}

		// Non-beam blows from in front glance off the glass.
		boolean light = source.method_49708(ModDamageTypes.BEAM)
				|| source.method_49708(ModDamageTypes.PIERCING_BEAM);
		class_243 from = source.method_5510();
		if (!light && s != BREATH && from != null && source.method_5529() != null
				&& !source.method_48789(class_8103.field_42242)) {
			class_243 to = flat(from.method_1020(method_19538()));
			class_243 look = flat(class_243.method_1030(0, method_36454()));
			// A dot product above 0.1 means the source lies within about 84° of the facing yaw, so
			// hits from the sides and back still land.
			if (to.method_1026(look) > 0.1) {
				if (method_37908() instanceof class_3218 l) {
					class_243 at = method_19538().method_1019(to.method_1021(0.4)).method_1031(0, 1.2, 0);
					l.method_14199(new LightMoteOptions(WHITE),
							at.field_1352, at.field_1351, at.field_1350, 6, 0.15, 0.2, 0.15, 0.05);
				}
				method_5783(class_3417.field_26982, 1.2f, 1.6f);
				return false;
			}
		}
		// Leaves the hall when the raw amount reaches current health; the check is made before the
		// damage is applied.
		if (hall != null && amount >= method_6032()) hall.lose(this);
		if (s == MIRROR) {
			// Hit mid-trick: the trick breaks off.
			method_5783(class_3417.field_15081, 1.2f, 1.4f);
			setState(BREATH);
		}
		return super.method_5643(source, amount);
	}

	/** The hall: three to five mimics circle one player, close in, and link
	 *  with beams that burn whoever stands on a line. */
	static final class Hall {
		/**
		 * Hall phases: 20 ticks gathering into the ring with no beams, 10 ticks with beams shown
		 * but not burning, then 40 ticks closing in and burning; the hall ends at tick 70.
		 */
		static final int CALL_TICKS = 20;
		static final int CAGE_TICKS = 10;
		static final int CLOSE_TICKS = 40;
		/**
		 * slots is fixed at start, so ring spacing stays the same when members leave.
		 */
		final List<MirrorMimic> members = new ArrayList<>();
		final class_1657 target;
		final class_243 centre;
		int tick;
		int slots;
		/**
		 * Game time of the last burn; zero lets the first burn happen at once.
		 */
		long lastBurn;

		Hall(class_1657 target, class_243 centre) {
			this.target = target;
			this.centre = centre;
		}

		static boolean tryStart(class_3218 level, MirrorMimic caller,
				class_1657 target) {
			MelrovexConfig c = MelrovexConfig.get();
			long now = level.method_8510();
			// Only living, free, unanchored non-keepers in COPY with the same target and no hall
			// cooldown are gathered, within mimicHallGather of the caller.
			List<MirrorMimic> near = new ArrayList<>(level.method_8390(MirrorMimic.class,
					caller.method_5829().method_1014(c.mimicHallGather),
					m -> m.method_5805() && m.hall == null && !m.anchored && !m.keeper
							&& m.state() == COPY && m.method_5968() == target
							&& now >= m.hallReady));
			if (near.size() < 3) {
				caller.hallTry = now + CALL_TICKS; // too few to form a ring
				return false;
			}
			// Order them around the target; at most five.
			near.sort(Comparator.comparingDouble(m ->
					Math.atan2(m.method_23321() - target.method_23321(), m.method_23317() - target.method_23317())));
			while (near.size() > 5) near.remove(near.size() - 1);
			// The centre is the target's position at start and does not move with them.
			Hall h = new Hall(target, target.method_19538());
			h.slots = near.size();
			for (int i = 0; i < near.size(); i++) {
				MirrorMimic m = near.get(i);
				m.hall = h;
				m.slot = i;
				// Each member enters HALL and gets its own cooldown before it can join another
				// hall.
				m.setState(HALL);
				m.hallReady = now + c.mimicHallCooldown;
				h.members.add(m);
			}
			caller.method_5783(class_3417.field_14703, 1.0f, 1.6f);
			return true;
		}

		MirrorMimic ticker() {
			// The first member still alive and still pointing at this hall drives the tick; any
			// member can take over if that one dies.
			for (MirrorMimic m : members) if (m.method_5805() && m.hall == this) return m;
			return null;
		}

		void lose(MirrorMimic m) {
			// Only clears the member's pointer; the next tick's removeIf drops it from the list.
			m.hall = null;
		}

		void tick(class_3218 level) {
			MelrovexConfig c = MelrovexConfig.get();
			// Prunes dead members and those that left before counting.
			members.removeIf(m -> !m.method_5805() || m.hall != this);
			int n = members.size();
			if (n < 2 || !target.method_5805()) {
				end();
				return;
			}
			int t = tick++;
			// Move to the ring, which closes in after the cage forms.
			double r = t < CALL_TICKS + CAGE_TICKS
					? c.mimicHallRadius
					: c.mimicHallRadius - (c.mimicHallRadius - 1.6)
							* Math.min(1, (t - CALL_TICKS - CAGE_TICKS) / (double) CLOSE_TICKS);
			for (MirrorMimic m : members) {
				// Slot angle evenly spaced: with 4 slots, slot 1 sits at 90°.
				double a = Math.PI * 2 * m.slot / slots;
				class_243 want = centre.method_1031(Math.cos(a) * r, 0, Math.sin(a) * r);
				m.method_5962().method_6239(want.field_1352, want.field_1351, want.field_1350, 1.4);
				m.faceTo(centre);
			}
			if (t < CALL_TICKS) return;
			// Threads: mimic i — mimic i+1; a pair is ONE thread.
			List<class_243[]> beams = new ArrayList<>();
			// Three members give a triangle of three beams. Ends sit mimicHallBeamHeight above
			// each member's current feet, so beams follow the members as they move.
			for (int i = 0; i < n && !(n == 2 && i == 1); i++) {
				MirrorMimic a = members.get(i), b = members.get((i + 1) % n);
				beams.add(new class_243[]{a.method_19538().method_1031(0, c.mimicHallBeamHeight, 0),
						b.method_19538().method_1031(0, c.mimicHallBeamHeight, 0)});
			}
			// Drawn every other tick as 12 motes at fractions 0.08 through 0.96.
			if (t % 2 == 0) {
				for (class_243[] bm : beams) {
					for (double f = 0.08; f < 1.0; f += 0.08) {
						class_243 p = bm[0].method_35590(bm[1], f);
						level.method_14199(
								new LightMoteOptions(WHITE),
								p.field_1352, p.field_1351, p.field_1350, 1, 0, 0, 0, 0);
					}
				}
			}
			if (t == CALL_TICKS) {
				members.get(0).method_5783(class_3417.field_14891, 1.2f, 1.8f);
			}
			// At most one burn per 10 ticks. It needs the beam height inside the target's box
			// vertically and the target's horizontal distance to a beam at most 0.45, and only the
			// first matching beam hurts.
			if (t >= CALL_TICKS + CAGE_TICKS && level.method_8510() - lastBurn >= 10) {
				class_238 box = target.method_5829();
				for (class_243[] bm : beams) {
					if (box.field_1322 <= bm[0].field_1351 && box.field_1325 > bm[0].field_1351
							&& segmentDist(target.method_19538(), bm[0], bm[1]) <= 0.45) {
						target.method_5643(
								ModDamageTypes.source(level, ModDamageTypes.BEAM, members.get(0)),
								(float) c.mimicHallDamage);
						lastBurn = level.method_8510();
						break;
					}
				}
			}
			// Ends at tick 70 even if the target still stands.
			if (t >= CALL_TICKS + CAGE_TICKS + CLOSE_TICKS) end();
		}

		static double segmentDist(class_243 p, class_243 a, class_243 b) {
			// Distance in x and z only, with the projection clamped to the segment. For a=(0,·,0),
			// b=(4,·,0): p=(2,·,1) gives 1, p=(6,·,0) clamps to b and gives 2; a zero-length
			// segment measures to a.
			double ax = b.field_1352 - a.field_1352, az = b.field_1350 - a.field_1350;
			double l2 = ax * ax + az * az;
			double t = l2 == 0 ? 0 : Math.max(0, Math.min(1,
					((p.field_1352 - a.field_1352) * ax + (p.field_1350 - a.field_1350) * az) / l2));
			return Math.hypot(p.field_1352 - (a.field_1352 + ax * t), p.field_1350 - (a.field_1350 + az * t));
		}

		void end() {
			// Skips members already claimed by another hall, clears planes so copying restarts
			// from fresh geometry, and returns living members to COPY.
			for (MirrorMimic m : members) {
				if (m.hall != this) continue;
				m.hall = null;
				m.planePoint = null;
				if (m.method_5805()) m.setState(COPY);
			}
			members.clear();
		}
	}

	private class CopyGoal extends class_1352 {
		CopyGoal() {
			method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
					class_1352.class_4134.field_18407));
		}

		@Override
		public boolean method_6264() {
			return true;
		}
	}

	protected class_3414 method_5994() {
		return class_3417.field_26980;
	}

	@Override
	public float method_6017() {
		return 1.8f;
	}

	@Override
	protected class_3414 method_6011(class_1282 s) {
		return class_3417.field_14583;
	}

	@Override
	protected class_3414 method_6002() {
		return class_3417.field_15081;
	}

	@Override
	protected void method_6108() {
		// Death effects and releases run once, on the first death tick; the flag passed to
		// method_5648 is set then.
		field_6213++;
		if (field_6213 == 1) {
			Mirrorwards.release(this);
			method_5648(true);
			if (hall != null) hall.lose(this);
			if (method_37908() instanceof class_3218 level) {
				class_243 at = method_19538().method_1031(0, 1, 0);
				level.method_14199(new LightMoteOptions(SILVER),
						at.field_1352, at.field_1351, at.field_1350, 30, 0.35, 0.6, 0.35, 0.08);
				level.method_14199(new LightMoteOptions(WHITE),
						at.field_1352, at.field_1351, at.field_1350, 10, 0.3, 0.5, 0.3, 0.04);
				level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_15081,
						class_3419.field_15251, 1.2f, 1.1f);
			}
		}
		// After 10 death ticks the server removes the entity, once.
		if (field_6213 >= 10 && !method_37908().method_8608() && !method_31481()) {
			method_5650(class_1297.class_5529.field_26998);
		}
	}

	@Override
	public void method_5652(class_2487 tag) {
		super.method_5652(tag);
		// home is saved only when set; state beyond dormancy is not saved.
		if (home != null) tag.method_10566("home", class_2512.method_10692(home));
		tag.method_10556("anchored", anchored);
		// The normal's y is not saved, so a reload always gives a horizontal normal. Keepers write
		// the same keys again below.
		if (anchored && planePoint != null) {
			tag.method_10549("px", planePoint.field_1352);
			tag.method_10549("py", planePoint.field_1351);
			tag.method_10549("pz", planePoint.field_1350);
			tag.method_10549("nx", planeNormal.field_1352);
			tag.method_10549("nz", planeNormal.field_1350);
		}
		tag.method_10556("dormant", state() == DORMANT);
		tag.method_10569("image", image);
		if (keeper) {
			tag.method_10556("keeper", true);
			tag.method_10549("px", planePoint.field_1352);
			tag.method_10549("py", planePoint.field_1351);
			tag.method_10549("pz", planePoint.field_1350);
			tag.method_10549("nx", planeNormal.field_1352);
			tag.method_10549("nz", planeNormal.field_1350);
			if (keeperStand != null) tag.method_10566("stand", class_2512.method_10692(keeperStand));
		}
	}

	@Override
	public void method_5749(class_2487 tag) {
		super.method_5749(tag);
		home = class_2512.method_10691(tag, "home").orElse(null);
		anchored = tag.method_10577("anchored");
		if (anchored && tag.method_10545("px")) {
			planePoint = new class_243(tag.method_10574("px"), tag.method_10574("py"), tag.method_10574("pz"));
			planeNormal = new class_243(tag.method_10574("nx"), 0, tag.method_10574("nz"));
		}
		// Only DORMANT is restored; every other state resumes in COPY.
		if (tag.method_10577("dormant")) setState(DORMANT);
		image = tag.method_10550("image");
		keeper = tag.method_10577("keeper");
		if (keeper) {
			planePoint = new class_243(tag.method_10574("px"), tag.method_10574("py"), tag.method_10574("pz"));
			planeNormal = new class_243(tag.method_10574("nx"), 0, tag.method_10574("nz"));
			keeperStand = class_2512.method_10691(tag, "stand").orElse(null);
		}
	}

	// ===== caught images ======================================================

	public static void init() {
		// Registers caught with Ultimates so players' ultimates reach nearby mimics.
		Ultimates.listen(MirrorMimic::caught);
	}

	/** A player's ultimate gives its image to the mimics nearby that can
	 *  see them. */
	static void caught(class_3222 player, String kind) {
		// Unknown kinds map to IMG_NONE and change nothing.
		int img = switch (kind) {
			case "lullaby" -> IMG_LULLABY;
			case "requiem" -> IMG_REQUIEM;
			case "orrery" -> IMG_ORRERY;
			case "rift" -> IMG_RIFT;
			default -> IMG_NONE;
		};
		if (img == IMG_NONE) return;
		MelrovexConfig c = MelrovexConfig.get();
		// Within mimicCatchRange of the player, non-keepers that are not dormant, hidden or
		// already mirroring catch it if method_6057(player) holds. A HALL member can catch one but
		// cannot play it until the hall is gone.
		for (MirrorMimic m : player.method_51469().method_8390(MirrorMimic.class,
				player.method_5829().method_1014(c.mimicCatchRange),
				e -> e.method_5805() && !e.keeper && e.state() != DORMANT
						&& e.state() != HIDDEN && e.state() != MIRROR
						&& e.method_6057(player))) {
			m.image = img;
			// max keeps a later ready time from an earlier catch; the new image replaces any
			// unplayed one.
			m.mirrorReady = Math.max(m.mirrorReady, m.method_37908().method_8510() + c.mimicMirrorDelay);
			class_3218 level = player.method_51469();
			level.method_14199(new LightMoteOptions(SILVER),
					m.method_23317(), m.method_23318() + 1.2, m.method_23321(), 18, 0.3, 0.6, 0.3, 0.06);
			level.method_43128(null, m.method_23317(), m.method_23318(), m.method_23321(), class_3417.field_43154,
					class_3419.field_15251, 1.4f, 1.8f);
		}
	}

	/** Starts playing its image once ready, outside a hall and within reach. */
	private boolean tryMirror(class_3218 level, class_1657 p) {
		// Needs an image, no hall, the ready time reached, and the player within mimicMirrorReach.
		if (image == IMG_NONE || hall != null
				|| level.method_8510() < mirrorReady
				|| method_5739(p) > MelrovexConfig.get().mimicMirrorReach) return false;
		// Consumes the image and starts the cooldown, so each catch plays once; spot is cleared so
		// no old strike point carries over.
		mirrorKind = image;
		image = IMG_NONE;
		mirrorReady = level.method_8510() + MelrovexConfig.get().mimicMirrorCooldown;
		spot = null;
		setState(MIRROR);
		return true;
	}

	/** Plays one tick of the current image; returns true when it is done. */
	private boolean mirrorTick(class_3218 level, int t, @Nullable class_1657 p) {
		MelrovexConfig c = MelrovexConfig.get();
		// Stands still for the whole trick and keeps facing the player if there is one.
		method_18799(class_243.field_1353);
		if (p != null) faceTo(p.method_19538());
		return switch (mirrorKind) {
			case IMG_LULLABY -> {
				double r = c.mimicLullabyRadius;
				if (t == 0) level.method_43128(null, method_23317(), method_23318(), method_23321(),
						class_3417.field_43154, class_3419.field_15251, 1.6f, 0.5f);
				if (t % 10 == 0) Fx.send(level, method_19538(),
						11, method_23317(), method_23318() + 0.05, method_23321(), r, 1.0);
				// Lullaby pulses at ticks 5, 20, 35 and 50; integer t / 15 raises the sound pitch
				// from 0.7 to 1.0 in 0.1 steps. Each pulse applies a 20-tick effect to every fair
				// player in the ring.
				if (t % 15 == 5) {
					level.method_43128(null, method_23317(), method_23318(), method_23321(),
							class_3417.field_14725.comp_349(),
							class_3419.field_15251, 1.4f, 0.7f + (t / 15) * 0.1f);
					level.method_14199(new LightMoteOptions(SILVER),
							method_23317(), method_23318() + 2.2, method_23321(), 6, 0.3, 0.3, 0.3, 0.05);
					for (class_1657 q : ringPlayers(level, r)) {
						q.method_6092(new class_1293(
								class_1294.field_5909, 20, 3, false, false));
						if (q instanceof class_3222 sp)
							Fx.sendTo(sp, 98, method_5628(), 0.55, 20.0);
					}
				}
				// The final hit lands at tick 60 on fair players in the ring, and the trick ends
				// at 66.
				if (t == MIRROR_LULLABY_TICKS) {
					Fx.send(level, method_19538(),
							7, method_23317(), method_23318(), method_23321(), r * 0.8, 1.0);
					for (class_1657 q : ringPlayers(level, r))
						q.method_5643(method_48923().method_48815(this, this), (float) c.mimicLullabyDamage);
				}
				yield t >= MIRROR_LULLABY_TICKS + 6;
			}
			// Requiem marks at 6, 26 and 46, strikes at 18, 38 and 58 with radius 1.6, and ends at
			// 66.
			case IMG_REQUIEM -> fallTick(level, t, p, new int[]{18, 38, 58}, 1.6,
					c.mimicRequiemDamage, MIRROR_NOTES_TICKS + 6);
			case IMG_RIFT -> {
				if (t == 0) {
					level.method_43128(null, method_23317(), method_23318(), method_23321(),
							class_3417.field_14891, class_3419.field_15251, 1.4f, 1.4f);
					if (p instanceof class_3222 sp)
						Fx.sendTo(sp, 98, method_5628(), 0.55, 50.0);
				}
				// Beats 20, 32 and 44 mark at 8, 20 and 32. Because the loop handles beats in
				// order, at tick 20 the strike from the mark at 8 lands before the mark for beat
				// 32 overwrites spot.
				boolean done = fallTick(level, t, p, new int[]{20, 32, 44}, 1.4,
						c.mimicRiftDamage, MIRROR_RIFT_TICKS + 6);
				// A final burst is marked at tick 48 and hits at 60; players closer than 2.7 are
				// damaged, and the trick ends at 66.
				if (t == 48 && p != null) {
					spot = p.method_19538();
					Fx.send(level, spot,
							6, spot.field_1352, spot.field_1351 + 0.05, spot.field_1350, 2.5, 12.0, 1.0);
				}
				if (t == MIRROR_RIFT_TICKS && spot != null) {
					Fx.send(level, spot,
							7, spot.field_1352, spot.field_1351, spot.field_1350, 2.5, 1.0);
					for (class_1657 q : level.method_8390(class_1657.class,
							new class_238(spot, spot).method_1009(2.5, 2, 2.5),
							x -> fair(x) && x.method_19538().method_1022(spot) < 2.7))
						q.method_5643(method_48923().method_48815(this, this),
								(float) c.mimicRiftBurstDamage);
				}
				yield done;
			}
			// Used for IMG_ORRERY and for any other non-zero kind; beats 22, 42 and 62 mark at 10,
			// 30 and 50.
			default -> { // orrery
				if (p != null && t % 4 == 0 && t < MIRROR_ORRERY_TICKS) {
					for (int k = 0; k < 3; k++) {
						// Three motes 120° apart orbit 2.5 blocks out and 5 above the player,
						// advancing 0.32 rad every 4 ticks.
						double a = t * 0.08 + k * Math.PI * 2 / 3;
						level.method_14199(new LightMoteOptions(SILVER),
								p.method_23317() + Math.cos(a) * 2.5, p.method_23318() + 5,
								p.method_23321() + Math.sin(a) * 2.5, 1, 0, 0, 0, 0);
					}
				}
				boolean done = fallTick(level, t, p, new int[]{22, 42, 62}, 1.6,
						c.mimicOrreryDamage, MIRROR_ORRERY_TICKS + 6);
				// The sun spot is marked at tick 72 and strikes at 84 within 3.2; the trick ends
				// at 90.
				if (t == MIRROR_ORRERY_TICKS - 12 && p != null) {
					spot = p.method_19538();
					Fx.send(level, spot,
							6, spot.field_1352, spot.field_1351 + 0.05, spot.field_1350, 3.0, 12.0, 1.0);
				}
				if (t == MIRROR_ORRERY_TICKS && spot != null) {
					Fx.send(level, spot,
							7, spot.field_1352, spot.field_1351, spot.field_1350, 3.0, 1.0);
					Fx.send(level, spot,
							13, spot.field_1352, spot.field_1351 + 0.5, spot.field_1350, 0.4);
					for (class_1657 q : level.method_8390(class_1657.class,
							new class_238(spot, spot).method_1009(3, 2, 3),
							x -> fair(x) && x.method_19538().method_1022(spot) < 3.2))
						q.method_5643(method_48923().method_48815(this, this),
								(float) c.mimicOrrerySunDamage);
				}
				yield done;
			}
		};
	}

	/** Marks the player's spot 12 ticks before each beat, then strikes it
	 *  on the beat; returns true from tick {@code end} on. */
	private boolean fallTick(class_3218 level, int t, @Nullable class_1657 p, int[] beats,
							 double r, double damage, int end) {
		// spot holds the most recent mark; a beat with no earlier mark and a null spot does not
		// strike, and a missing player keeps the old spot.
		for (int b : beats) {
			if (t == b - 12 && p != null) {
				spot = p.method_19538();
				Fx.send(level, spot,
						6, spot.field_1352, spot.field_1351 + 0.05, spot.field_1350, r, 12.0, 1.0);
				level.method_43128(null, spot.field_1352, spot.field_1351, spot.field_1350,
						class_3417.field_26980, class_3419.field_15251, 1.2f, 1.6f);
			}
			if (t == b && spot != null) {
				Fx.send(level, spot,
						7, spot.field_1352, spot.field_1351, spot.field_1350, r, 1.0);
				level.method_43128(null, spot.field_1352, spot.field_1351, spot.field_1350,
						class_3417.field_14793.comp_349(), class_3419.field_15251, 1.6f, 0.6f);
				class_243 s = spot;
				// The box grows r sideways and 2 vertically around the spot; hits need the
				// player's distance under r + 0.3.
				for (class_1657 q : level.method_8390(class_1657.class,
						new class_238(s, s).method_1009(r, 2, r),
						x -> fair(x) && x.method_19538().method_1022(s) < r + 0.3))
					q.method_5643(method_48923().method_48815(this, this), (float) damage);
			}
		}
		// The trick ends only by tick count, not by how many beats hit.
		return t >= end;
	}

	/**
	 * Players pass if alive and clear of both status checks that also gate waking in DORMANT.
	 */
	static boolean fair(class_1657 q) {
		return q.method_5805() && !q.method_7337() && !q.method_7325();
	}

	/**
	 * Box prefilter, then a horizontal circle test, so height within the box does not reduce
	 * reach.
	 */
	private List<class_1657> ringPlayers(class_3218 level, double r) {
		return level.method_8390(class_1657.class,
				method_5829().method_1009(r, 2, r), q -> fair(q)
						&& Math.hypot(q.method_23317() - method_23317(), q.method_23321() - method_23321()) <= r);
	}
}
