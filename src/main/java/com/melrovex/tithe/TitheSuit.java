/*
 * Runs a per-player battlesuit lifecycle on the server. A client input packet starts assembly, and
 * the end-of-tick loop moves each suit from BUILD to WORN and later to APART. Death, disconnect,
 * or losing the held item ends the suit. State lives in one shared map keyed by player UUID, which
 * the packet handler, the event callbacks and the tick loop all read and write. Each phase change
 * calls modifiers to rewrite the attribute modifiers for the new phase and tell to send the phase
 * and its elapsed time. While worn, the held item's spiral count is drained until it runs out.
 */
package com.melrovex.tithe;

import com.melrovex.Ultimates;
import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModItems;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * 티태 배틀슈트. 플레이어별로 조립(BUILD) → 착용(WORN) → 해체(APART) 상태를 관리하고,
 * 형태에 따라 능력치를 바꾸며 착용 중에는 티태의 나선을 소모한다.
 */

public final class TitheSuit {

	/**
	 * Phase codes are stored in State.phase; phase() returns -1 when the player has no entry, and
	 * modifiers(-1) strips every suit modifier.
	 */
	public static final int BUILD = 0;
	public static final int WORN = 1;
	public static final int APART = 2;

	/**
	 * Must run once at startup: it registers the input codec before its receiver, then the tick
	 * loop and the damage, death and disconnect hooks that read or clear SUITS.
	 */
	public static void init() {
		PayloadTypeRegistry.playC2S().register(Input.TYPE, Input.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(Input.TYPE, (payload, ctx) -> {
			// Only the CRESCENDO action is handled; any other byte value is ignored.
			if (payload.action() == Input.CRESCENDO)
				crescendo(ctx.player());
		});
		ServerTickEvents.END_SERVER_TICK.register(TitheSuit::tick);
		/* 조립 중인 플레이어는 막을 수 없는 피해만 받는다 */
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
			// Non-players are never blocked; returning false cancels the damage, so during BUILD
			// only sources that Ultimates.unstoppable accepts get through.
			if (!(entity instanceof class_3222 player))
				return true;
			return phase(player) != BUILD || Ultimates.unstoppable(source);
		});
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
			// Death ends the suit without sound; end returns early if the player has no suit or is
			// already APART.
			if (entity instanceof class_3222 player)
				end(player, false);
		});
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			// The entry is dropped at once instead of waiting out the APART countdown, and
			// modifiers(-1) removes every suit modifier from the leaving player.
			SUITS.remove(handler.method_32311().method_5667());
			modifiers(handler.method_32311(), -1);
		});
	}

	public record Input(int action) implements class_8710 {
		public static final int CRESCENDO = 0;
		public static final class_8710.class_9154<Input> TYPE = new class_8710.class_9154<>(Melrovex.id("tithe_input"));
		/**
		 * The action travels as a single byte, so values outside the byte range do not survive the
		 * round trip.
		 */
		public static final class_9139<ByteBuf, Input> CODEC = class_9139.method_56437(
				(buf, payload) -> buf.writeByte(payload.action()), buf -> new Input(buf.readByte()));

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	/**
	 * A concurrent map because tick removes entries while iterating over it, which
	 * ConcurrentHashMap's weakly consistent iterators allow.
	 */
	private static final Map<UUID, State> SUITS = new ConcurrentHashMap<>();

	/** -1 슈트 없음 · BUILD · WORN · APART */
	public static int phase(class_3222 player) {
		State s = SUITS.get(player.method_5667());
		return s == null ? -1 : s.phase;
	}

	public static boolean worn(class_3222 player) {
		return phase(player) == WORN;
	}

	public static void crescendo(class_3222 player) {
		class_1799 held = player.method_6047();
		if (!held.method_31574(ModItems.TITHE) || !player.method_5805())
			return;

		// An existing entry blocks a new suit: WORN triggers the ultimate, while BUILD or a
		// lingering APART entry does nothing, so the APART countdown acts as a cooldown.
		if (SUITS.containsKey(player.method_5667())) {
			if (worn(player))
				TitheUltimate.start(player);
			return;
		}

		if (!TitheItem.awake(held)) {
			player.method_7353(
					class_2561.method_43471("item.melrovex.tithe.silent").method_27692(class_124.field_1064), true);
			return;
		}
		if (!TitheItem.full(held)) {
			player.method_7353(class_2561.method_43471("item.melrovex.tithe.not_full"), true);
			return;
		}

		// A fresh State starts in BUILD, with phaseAt set to the current world time so tick can
		// measure assembly progress.
		State state = new State();
		state.phaseAt = player.method_37908().method_8510();
		SUITS.put(player.method_5667(), state);
		modifiers(player, BUILD);
		class_3218 level = player.method_51469();
		level.method_60511(null, player.method_23317(), player.method_23318() + 2, player.method_23321(),
				class_3417.field_14717, class_3419.field_15248, 1.2F, 0.6F);
		level.method_43128(null, player.method_23317(), player.method_23318() + 2, player.method_23321(),
				class_3417.field_14703, class_3419.field_15248, 1, 1.4F);
		tell(player, state);
	}

	private static void tick(MinecraftServer server) {
		MelrovexConfig c = MelrovexConfig.get();
		for (var entry : SUITS.entrySet()) {
			class_3222 player = server.method_3760().method_14602(entry.getKey());
			State state = entry.getValue();
			// Entries whose player is no longer found on the server are purged here.
			if (player == null) {
				SUITS.remove(entry.getKey());
				continue;
			}
			class_3218 level = player.method_51469();
			long age = level.method_8510() - state.phaseAt;

			if (state.phase == APART) {
				// APART entries only wait out titheSuitApart ticks and are then removed, which
				// lets the player start a new suit.
				if (age >= c.titheSuitApart)
					SUITS.remove(entry.getKey());
				continue;
			}

			// Dying or switching away from the tithe item ends the suit with sound, in BUILD or
			// WORN.
			if (!player.method_5805() || !player.method_6047().method_31574(ModItems.TITHE)) {
				end(player, true);
				continue;
			}

			if (state.phase == BUILD) {
				/* 1/5씩 차오를 때마다 효과와 소리 */
				for (int k = 1; k <= 4; k++) {
					// Integer division marks four evenly spaced milestones: with titheSuitAssemble
					// 100 they fire at ages 20, 40, 60 and 80. Each effect sits 0.4 higher and its
					// sound is pitched 0.15 higher than the last.
					if (age == (long) c.titheSuitAssemble * k / 5) {
						class_243 at = player.method_19538().method_1031(0, 0.4 * k, 0);
						Fx.send(level, at, 13, at.field_1352, at.field_1351, at.field_1350, 0.5);
						level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14785,
								class_3419.field_15248, 0.5F, 1.2F + k * 0.15F);
					}
				}

				// In that example the suit becomes WORN at age 100; resetting phaseAt restarts
				// age, so the drain interval counts from the moment the suit is worn.
				if (age >= c.titheSuitAssemble) {
					state.phase = WORN;
					state.phaseAt = level.method_8510();
					modifiers(player, WORN);

					Fx.send(level, player.method_19538(), 11, player.method_23317(), player.method_23318() + 0.05,
							player.method_23321(), 2.4, 1.0);
					Fx.send(level, player.method_19538(), 13, player.method_23317(), player.method_23318() + 2.6,
							player.method_23321(), 0.6);
					level.method_43128(null, player.method_23317(), player.method_23318() + 2, player.method_23321(),
							class_3417.field_21077, class_3419.field_15248, 1.2F, 0.7F);
					level.method_43128(null, player.method_23317(), player.method_23318() + 2, player.method_23321(),
							class_3417.field_43154, class_3419.field_15248,
							1.2F, 0.8F);
					tell(player, state);
					continue;
				}
				if (age % 40 == 0)
					tell(player, state);
				continue;
			}

			/* WORN — 일정 간격마다 나선을 하나씩 소모하고, 다 떨어지면 슈트가 풀린다 */
			if (age % Math.max(1, c.titheSuitDrainTicks / c.titheSpiralMax) == 0) {
				class_1799 held = player.method_6047();
				int left = TitheItem.spiral(held) - 1;
				// The stored count is clamped at 0 even when left goes negative.
				class_9279.method_57452(class_9334.field_49628, held,
						tag -> tag.method_10569("TitheSpiral", Math.max(0, left)));
				// Running out does not end the suit while TitheDive reports the player active; the
				// count stays at 0 and is checked again at each later interval.
				if (left <= 0 && !TitheDive.active(player)) {
					end(player, true);
					continue;
				}
			}
			// Resyncs every 40 ticks of the current phase.
			if (age % 40 == 0)
				tell(player, state);
		}
	}

	/** 배틀슈트를 끝낸다. show = false면 소리를 내지 않는다. */
	static void end(class_3222 player, boolean show) {
		State state = SUITS.get(player.method_5667());
		// This guard makes end idempotent, so calls from death and from the tick loop do nothing
		// after the first.
		if (state == null || state.phase == APART)
			return;
		// Stops any dive before stripping modifiers; the entry stays in SUITS as APART until tick
		// removes it.
		TitheDive.stop(player);
		modifiers(player, -1);
		state.phase = APART;
		state.phaseAt = player.method_37908().method_8510();
		if (show) {
			class_3218 level = player.method_51469();
			level.method_43128(null, player.method_23317(), player.method_23318() + 2, player.method_23321(),
					class_3417.field_19344, class_3419.field_15248, 1, 1.2F);
			level.method_43128(null, player.method_23317(), player.method_23318() + 2, player.method_23321(),
					class_3417.field_21866.comp_349(), class_3419.field_15248, 1, 0.7F);
		}
		tell(player, state);
	}

	/** 대상 주변의 살아 있는 개체에게 피해를 주고 밀쳐낸다. */
	static void burst(class_3222 player, class_1309 target) {
		MelrovexConfig c = MelrovexConfig.get();
		class_3218 level = player.method_51469();
		// The centre point sits at 55% of the target's height.
		class_243 at = target.method_19538().method_1031(0, target.method_17682() * 0.55, 0);

		Fx.send(level, at, 13, at.field_1352, at.field_1351, at.field_1350, 1.0);

		Fx.send(level, at, 11, target.method_23317(), target.method_23318() + 0.05, target.method_23321(),
				c.titheSuitBurstRadius, 1.0);

		Fx.send(level, at, 1, at.field_1352, at.field_1351, at.field_1350);
		level.method_60511(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14606,
				class_3419.field_15248, 1, 1.6F);
		// Hits every living entity in the target's box grown by titheSuitBurstRadius, except the
		// player and the target.
		for (var entity : level.method_8390(class_1309.class, target.method_5829().method_1014(c.titheSuitBurstRadius),
				e -> e != player && e != target && e.method_5805())) {
			// Damage is attributed to the player, and knockback is applied only when the hit
			// lands.
			if (entity.method_5643(player.method_48923().method_48802(player), (float) c.titheSuitBurstDamage)) {
				class_243 away = entity.method_19538().method_1020(target.method_19538()).method_1029();
				// away is the unit vector from the target to the entity; passing it negated makes
				// the push point away from the target.
				entity.method_6005(0.5, -away.field_1352, -away.field_1350);
			}
		}
	}

	/* 클라이언트에 현재 형태와 그 형태의 경과 시간을 알린다 */
	private static void tell(class_3222 player, State state) {
		// Sends the entity id, the phase and its elapsed ticks; for example, phase 1 and 40 means
		// worn for 40 ticks.
		Fx.send(player.method_51469(), player.method_19538(), 103, player.method_5628(),
				new double[] { state.phase, player.method_37908().method_8510() - state.phaseAt });
	}

	/* 형태별 능력치, "tithe_suit_*" id로 다른 보너스와 분리한다 */

	private static void modifiers(class_3222 player, int phase) {
		// Every modifier is rewritten on each call, so -1 clears them all, BUILD sets only the two
		// hold modifiers and WORN sets only the four worn ones. The hold and slow modifiers share
		// an attribute but use separate ids, so neither overwrites the other.
		MelrovexConfig c = MelrovexConfig.get();
		set(player, class_5134.field_23719, "tithe_suit_hold", phase == BUILD ? -1.0 : 0,
				class_1322.class_1323.field_6331);
		set(player, class_5134.field_23728, "tithe_suit_hold_jump", phase == BUILD ? -1.0 : 0,
				class_1322.class_1323.field_6331);
		boolean worn = phase == WORN;
		set(player, class_5134.field_47760, "tithe_suit_scale", worn ? c.titheSuitScale : 0,
				class_1322.class_1323.field_6328);
		set(player, class_5134.field_23724, "tithe_suit_armour", worn ? c.titheSuitArmour : 0,
				class_1322.class_1323.field_6328);
		set(player, class_5134.field_23719, "tithe_suit_slow", worn ? -c.titheSuitSlow : 0,
				class_1322.class_1323.field_6331);
		set(player, class_5134.field_47759, "tithe_suit_reach", worn ? c.titheSuitReach : 0,
				class_1322.class_1323.field_6328);
	}

	private static void set(class_3222 player, class_6880<class_1320> attribute, String name,
			double amount, class_1322.class_1323 op) {
		class_1324 instance = player.method_5996(attribute);
		// Players that lack the attribute are skipped.
		if (instance == null)
			return;
		// Removing by id first makes repeated calls replace the modifier instead of adding
		// another, and a zero amount leaves it removed.
		instance.method_6200(Melrovex.id(name));
		if (amount != 0)
			instance.method_26835(new class_1322(Melrovex.id(name), amount, op));
	}

	private static final class State {
		int phase = BUILD;
		/**
		 * World time when the current phase began; tick computes age as the current time minus
		 * this value.
		 */
		long phaseAt;
	}

	private TitheSuit() {
	}
}
