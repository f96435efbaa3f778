package com.melrovex.foundry;

import com.melrovex.Melrovex;
import com.melrovex.registry.ModDamageTypes;

import io.netty.buffer.ByteBuf;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class HighNoon {

	private HighNoon() {}

	/** Number of distinct prompt keys. */
	public static final int KEYS = 5;
	/** Players who take no damage except the high noon damage type; removed on disconnect. */
	public static final Set<UUID> HIDDEN = new HashSet<>();

	public record Beat(int boss, int index, boolean struck) implements class_8710 {
		public static final class_8710.class_9154<Beat> TYPE = new class_8710.class_9154<>(Melrovex.id("high_noon_beat"));
		public static final class_9139<ByteBuf, Beat> CODEC = class_9139.method_56437(
				(buf, p) -> {
					buf.writeInt(p.boss);
					// The index travels as a signed byte, so it must stay within 0..127 to read
					// back unchanged.
					buf.writeByte(p.index);
					buf.writeBoolean(p.struck);
				},
				buf -> new Beat(buf.readInt(), buf.readByte(), buf.readBoolean()));

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	public static void init() {
		PayloadTypeRegistry.playC2S().register(Beat.TYPE, Beat.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(Beat.TYPE, (payload, context) -> {
			// The boss is looked up by entity id in the sender's own world; any id that is not a
			// Glasswright is ignored.
			class_1297 e = context.player().method_37908().method_8469(payload.boss());
			if (e instanceof Glasswright g)
				g.clashBeat(context.player(), payload.index(), payload.struck());
		});
		// hidden players can only be hurt by the high noon damage type
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((e, source, amount) ->
				!HIDDEN.contains(e.method_5667()) || source.method_49708(ModDamageTypes.HIGH_NOON));
		ServerPlayConnectionEvents.DISCONNECT.register(
				(handler, server) -> HIDDEN.remove(handler.method_32311().method_5667()));
	}

	static Random rnd(long seed, int i, int salt) {
		// Combines seed, prompt index and a per-use salt (3, 7 and 11 below) so each property
		// draws its own stream, and the same inputs always give the same numbers.
		return new Random(seed * 1_000_003L + i * 7919L + salt * 104_729L);
	}

	/** Prompts at these indices are glimpsed. */
	public static boolean glimpsed(int i) {
		return i == 2 || i == 5 || i == 8 || i == 11;
	}

	/** Ticks before prompt {@code i}: shrinks from BEAT to LAST_GAP over the run,
	 *  and from the fourth prompt on is sometimes shortened to a syncopated gap. */
	public static int gap(long seed, int prompts, int i) {
		// u runs from 0 at the first prompt to 1 at the last; a run of one prompt keeps u at 0
		// instead of dividing by zero.
		double u = prompts <= 1 ? 0.0 : (double) i / (prompts - 1);
		// With 5 prompts, prompt 2 has u = 0.5, so 15 + (8 - 15) * 0.5 = 11.5, which rounds to 12.
		int g = (int) Math.round(BEAT + (LAST_GAP - BEAT) * u);
		if (i >= 3 && rnd(seed, i, 7).nextDouble() < 0.3)
			g = Math.max(MIN_GAP, (int) Math.round(g * SYNCOPATED));
		return g;
	}

	/** Tick at which prompt {@code i} is due, counted from {@code start}. */
	public static long due(long seed, int prompts, long start, int i) {
		long t = start + SETTLE_TICKS;
		// The loop includes j == i, so a prompt's own gap comes before it; each call costs O(i).
		for (int j = 0; j <= i; j++)
			t += gap(seed, prompts, j);
		return t;
	}

	/** Timing tolerance, narrowing from {@code base} to 2 ticks over the run. */
	public static double leeway(int prompts, int i, double base) {
		double u = prompts <= 1 ? 0.0 : (double) i / (prompts - 1);
		// With base 6 and 5 prompts, prompt 2 gets round(4.0) = 4 and the last gets 2.
		return Math.max(2L, Math.round(base + (2.0 - base) * u));
	}

	/** Prompt kind; the first three are always plain and feints never follow a feint or close the run. */
	public static int kind(long seed, int prompts, int i) {
		if (i < 3)
			return PLAIN;
		double r = rnd(seed, i, 3).nextDouble();
		// The check on i - 1 recurses back to i < 3. A roll under 0.2 that may not be a feint
		// falls through to PLAIN.
		if (r < 0.2 && i < prompts - 1 && kind(seed, prompts, i - 1) != FEINT)
			return FEINT;
		return r > 0.78 ? DOUBLE : PLAIN;
	}

	/** Second key of a double prompt, always different from {@link #key}. */
	public static int key2(long seed, int i) {
		int k = key(seed, i);
		// Draws from the KEYS - 1 other keys and skips over k. With k = 2, o = 2 becomes 3.
		int o = rnd(seed, i, 11).nextInt(KEYS - 1);
		return o >= k ? o + 1 : o;
	}

	public static int clashTicks(long seed, int prompts) {
		// Ends one BEAT after the last prompt is due.
		return (int) due(seed, prompts, 0L, prompts - 1) + BEAT;
	}

	public static int clashTicks(int prompts) {
		// Every gap is at most BEAT, so for the same count this is never shorter than the seeded
		// overload.
		return SETTLE_TICKS + (prompts + 1) * BEAT;
	}

	/** Key for prompt {@code i}; never repeats the previous prompt's key. */
	public static int key(long seed, int i) {
		Random r = new Random(seed * 1_000_003L + i);
		int k = r.nextInt(KEYS);
		// Recursion reaches back to prompt 0, so depth grows with i.
		if (i > 0 && k == key(seed, i - 1))
			k = (k + 1 + r.nextInt(KEYS - 1)) % KEYS;
		return k;
	}

	/** Prompt kinds returned by {@link #kind}. */
	public static final int PLAIN = 0, DOUBLE = 1, FEINT = 2;

	public static final int RISE = 0, RAISE = 1, WINDOW = 2, FALL = 3, CLASH = 4,
			BURST = 5, NOON = 6, DIVE = 7, REFLECT = 8, SLAM = 9;
	public static final int RISE_TICKS = 30, RAISE_TICKS = 30, FALL_TICKS = 10,
			SETTLE_TICKS = 12;
	public static final int BEAT = 15, BURST_TICKS = 16, LAND_TICKS = 20;
	public static final int STUN_TICKS = 8 * 15;
	public static final int DIVE_TICKS = 14;
	public static final double DIVE_FROM = 18.0;

	/* Scene timeline marks, in ticks; sceneTicks gives the lengths. */

	public static final int S_THROW = 30, S_READY = 50, S_GONE = 66;

	public static final int S_FLARE = 129, S_CHARGE = 135, S_TITLE = 152, S_CUT = 174, S_SWING = 185, S_CUT_HIT = 205, S_LAND = 213, S_FALL = 227,
			S_WHITE = 238, S_LENGTH = 248;
	public static final int[] S_ARCS = {69, 78, 86, 93, 98, 102, 106, 109, 112, 115, 117, 119, 121, 123, 125};
	public static final int R_BROKEN = 10, R_DRAW = 26, R_CUT = 48, R_CUT_HIT = 57, R_PILLAR = 63,
			R_GONE = 70, R_END = 75;

	public static final int W_DASH = 28, W_SUN = 92, W_TITLE = 104, W_BEAM = 130, W_BEAM_HIT = 135,
			W_WHITE = 152, W_LENGTH = 162;
	public static final int[] W_HITS = {34, 44, 53, 61, 68, 74, 79, 83, 87};

	public static final int SLAM_TICKS = 10, DESCENT_TICKS = 70;
	public static final double SLAM_FROM = 30.0, DESCENT_FROM = 7.0;

	public static final int LEAD = 24;
	public static final double[] BIND_CONTACT = {2.01, 1.44, -0.28};
	public static final double MIRROR_AHEAD = 0.55, MIRROR_UP = 1.44;
	/** Gap of the final prompt, and the floor for shortened gaps. */
	public static final int LAST_GAP = 8, MIN_GAP = 6;
	/** Factor applied to a gap when it is shortened. */
	static final double SYNCOPATED = 0.6;

	public static int sceneTicks(boolean won) {
		return won ? W_LENGTH : S_LENGTH;
	}
}
