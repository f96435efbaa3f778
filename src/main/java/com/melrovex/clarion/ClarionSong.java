package com.melrovex.clarion;

import com.melrovex.Ultimates;
import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.music.Music;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModSounds;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

/**
 * Server side of the Clarion's song: raising the Clarion, entering a line of six notes,
 * recognising which song they make, replaying them, and then playing the Lullaby or the
 * Requiem.
 * <p>
 * Mostly high notes play the Lullaby, mostly low notes play the Requiem; a tie is decided
 * at random.
 */
public final class ClarionSong {

	/** Phases, in order; this number travels to clients as a visual event. */
	public static final int RAISE = 0, ENTRY = 1, RECOGNISED = 2, REPLAY = 3, SONG = 4, OVER = 5;
	/**
	 * Song index; it also indexes SONG_TICKS. State.song starts at 0, so it reads as LULLABY until
	 * the song is recognised.
	 */
	public static final int LULLABY = 0, REQUIEM = 1;
	
	/** How many notes a line has. */
	public static final int NOTES = 6;
	
	/** Note keys. */
	public static final int FORWARD = 0, LEFT = 1, BACK = 2, RIGHT = 3;
	
	/** Length in ticks of each song, by song index. */
	public static final int[] SONG_TICKS = {187, 198};
	
	/** Note-block pitch played for each key. */
	private static final int[] NOTE_BLOCK = {20, 15, 8, 11};
	
	/**
	 * Holds one entry per player UUID, and an entry's presence is what playing() reports. Entries
	 * leave through end(), the tick iterator or disconnect.
	 */
	private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();
	
	/** Sent client -> server to start the song, enter a note or cancel. */
	public record Input(int action, int key) implements class_8710 {
		public static final int START = 0, NOTE = 1, CANCEL = 2;
		public static final class_8710.class_9154<Input> TYPE = new class_8710.class_9154<>(Melrovex.id("clarion_input"));
		/**
		 * Action and key each travel as a single signed byte, so values outside -128..127 do not
		 * survive the round trip.
		 */
		public static final class_9139<ByteBuf, Input> CODEC = class_9139.method_56437(
			(buf, p) -> {
				buf.writeByte(p.action);
				buf.writeByte(p.key);
			},
			buf -> new Input(buf.readByte(), buf.readByte()));
		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}
	
	/**
	 * age counts ticks in the current phase and phase() resets it. quiet counts ticks since the
	 * last note and is not reset by phase changes. target is -1 until ClarionRequiem.lock sets it.
	 */
	private static final class State {
		int phase, age, count, song;
		int target = -1;
		final int[] notes = new int[NOTES];
		int quiet;
	}
	
	public static boolean playing(class_1657 player) {
		return STATES.containsKey(player.method_5667());
	}
	
	public static void init() {
		PayloadTypeRegistry.playC2S().register(Input.TYPE, Input.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(Input.TYPE,
			(message, context) -> input(context.player(), message));
		ServerTickEvents.END_SERVER_TICK.register(ClarionSong::tick);
		Ultimates.register(new Ultimates.Player() {
			@Override
			public boolean in(class_3222 player) {
				return playing(player);
			}
			
			@Override
			public boolean on(class_1297 entity) {
				for (var s : STATES.values()) {
					if (s.target == entity.method_5628()) {
						return true;
					}
				}
				return false;
			}
			
			/** Cutting refunds resonance once the song has been recognised and paid for. */
			@Override
			public void cut(class_3222 player) {
				var s = STATES.get(player.method_5667());
				// Resonance is spent on reaching RECOGNISED, so only from then on is there
				// anything to refund.
				if (s != null && s.phase >= RECOGNISED) {
					ClarionItem.resonate(player.method_6047(),
						Ultimates.refund(MelrovexConfig.get().clarionResonanceMax));
				}
				end(player);
			}
		});
		ServerPlayConnectionEvents.DISCONNECT.register(
			(handler, server) -> STATES.remove(handler.method_32311().method_5667()));
		// A player mid-song takes no damage except from unstoppable sources.
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
			!(entity instanceof class_1657 player) || !playing(player)
				|| Ultimates.unstoppable(source));
		AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) ->
			playing(player) ? class_1269.field_5814 : class_1269.field_5811);
		// Charged hits with the Clarion build resonance, twice as much in Requiem form.
		AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
			if (playing(player)) {
				return class_1269.field_5814;
			}
			if (!level.field_9236 && entity instanceof class_1309
					&& player.method_6047().method_31574(ModItems.CLARION)
					&& player.method_7261(0.5f) >= 0.9f) {
				ClarionItem.resonate(player.method_6047(),
					MelrovexConfig.get().clarionResonanceHit
					* (ClarionRequiem.inForm(player) ? 2 : 1));
			}
			return class_1269.field_5811;
		});
	}
	
	private static void input(class_3222 player, Input message) {
		var s = STATES.get(player.method_5667());
		switch (message.action()) {
			case Input.START -> {
				// A repeated START while playing is ignored rather than restarting the song.
				if (s == null) {
					start(player);
				}
			}
			case Input.NOTE -> {
				if (s != null) {
					note(player, s, message.key());
				}
			}
			case Input.CANCEL -> {
				// Cancelling works while raising or before the line of notes is complete.
				if (s != null && (s.phase == RAISE
						|| s.phase == ENTRY && s.count < NOTES)) {
					end(player);
				}
			}
		}
	}
	
	private static void start(class_3222 player) {
		var held = player.method_6047();
		if (!held.method_31574(ModItems.CLARION) || player.method_7325()) {
			return;
		}
		if (!ClarionItem.awake(held)) {
			player.method_7353(class_2561.method_43471("item.melrovex.clarion.silent")
				.method_27692(class_124.field_1064), true);
			return;
		}
		MelrovexConfig c = MelrovexConfig.get();
		// Creative players may play without full resonance.
		if (!ClarionItem.ready(held) && !player.method_31549().field_7477) {
			player.method_7353(class_2561.method_43469(
				"item.melrovex.clarion.unready", new Object[]{ClarionItem.resonance(held), c.clarionResonanceMax})
				.method_27692(class_124.field_1080), true);
			return;
		}
		var s = new State();
		// The entry is stored before lock() and send(), so playing() is already true while they
		// run.
		STATES.put(player.method_5667(), s);
		player.method_6021();
		s.target = ClarionRequiem.lock(player);
		send(player, s, RAISE);
	}
	
	private static void note(class_3222 player, State s, int key) {
		MelrovexConfig c = MelrovexConfig.get();
		// A note needs the ENTRY phase, room left in the line, and a key of 0..3, which also keeps
		// the sound and pitch lookups in range. Every note after the first must also wait
		// clarionNoteGap quiet ticks.
		if (s.phase != ENTRY || s.count >= NOTES || key < 0 || key > RIGHT
				|| s.count > 0 && s.quiet < c.clarionNoteGap) {
			return;
		}
		// Stored before count++, so the effect below receives this note's 0-based index.
		s.notes[s.count] = key;
		class_3218 level = player.method_51469();
		// Shows the note to nearby clients...
		Fx.send(level, player.method_19538(), 91, player.method_5628(), new double[]{key, s.count});
		// ...then plays its chime and the matching note-block pitch.
		s.count++;
		s.quiet = 0;
		level.method_43128(null, player.method_23317(), player.method_23320(), player.method_23321(),
			ModSounds.CLARION_KEY[key], class_3419.field_15247, 1.0f, 1.0f);
		Music.play(level, player.method_33571(),
			Music.Kind.NOTE, NOTE_BLOCK[key]);
	}
	
	private static void tick(MinecraftServer server) {
		if (STATES.isEmpty()) {
			return;
		}
		MelrovexConfig c = MelrovexConfig.get();
		var iterator = STATES.entrySet().iterator();
		while (iterator.hasNext()) {
			var entry = iterator.next();
			var s = entry.getValue();
			class_3222 player = server.method_3760().method_14602(entry.getKey());
			if (player == null || !player.method_5805()
					|| !player.method_6047().method_31574(ModItems.CLARION)) {
				iterator.remove();
				if (player != null) { // still online: close the song on clients and unmark
					send(player, s, OVER);
					ClarionRequiem.unmark(player);
				}
				continue;
			}
			class_3218 level = player.method_51469();
			// Both counters advance before the phase checks, so the first tick of a phase sees age
			// 1. Because quiet has run since start, time spent raising counts towards the entry
			// timeout until the first note.
			s.age++;
			s.quiet++;
			switch (s.phase) {
				case RAISE -> {
					if (s.age >= c.clarionRaiseTicks) {
						phase(player, s, ENTRY);
					}
				}
				case ENTRY -> {
					// Example: F, L, B, R, F, B gives 3 high notes, a tie, so the song is random.
					// Four or more high notes give the Lullaby, two or fewer give the Requiem.
					if (s.count >= NOTES && s.quiet >= c.clarionPauseTicks) {
						int high = 0;
						for (int note : s.notes) {
							// keys 0 and 1 count as high notes
							if (note == FORWARD || note == LEFT) {
								high++;
							}
						}
						// mostly high plays the Lullaby, mostly low plays the Requiem; a
						// tie is decided at random.
						s.song = high > NOTES / 2 ? LULLABY
							: high < NOTES / 2 ? REQUIEM
								: level.field_9229.method_43056() ? LULLABY : REQUIEM;
						// Resonance is paid here, so the cut refund applies from RECOGNISED
						// onwards.
						ClarionItem.spend(player.method_6047());
						// only the Requiem keeps its locked target marked.
						if (s.song != REQUIEM) {
							ClarionRequiem.unmark(player);
						}
						level.method_43128(null, player.method_23317(), player.method_23320(), player.method_23321(),
							s.song == LULLABY ? ModSounds.CLARION_RECOGNISED_HIGH
								: ModSounds.CLARION_RECOGNISED_LOW, class_3419.field_15247,
							1.0f, 1.0f);
						phase(player, s, RECOGNISED);
					} else if (s.count < NOTES && s.quiet >= c.clarionEntryTimeout) {
						iterator.remove();
						send(player, s, OVER);
						ClarionRequiem.unmark(player);
					}
				}
				case RECOGNISED -> {
					if (s.age >= c.clarionSparkleTicks) {
						phase(player, s, REPLAY);
					}
				}
				case REPLAY -> {
					// age - 1 counts from 0, so note i plays at age 1 + i*step. With a step of 5,
					// notes play at ages 1, 6, 11, 16, 21 and 26.
					if ((s.age - 1) % c.clarionReplayStep == 0 && (s.age - 1) / c.clarionReplayStep < NOTES) {
						level.method_43128(null, player.method_23317(), player.method_23320(), player.method_23321(),
							ModSounds.CLARION_REPLAY[s.notes[(s.age - 1) / c.clarionReplayStep]],
							class_3419.field_15247, 1.0f, 1.0f);
					}
					// With a step of 5, the song starts at age 34, eight ticks after the last
					// replayed note.
					if (s.age >= c.clarionReplayStep * NOTES + 4) {
						level.method_43128(null, player.method_23317(), player.method_23320(), player.method_23321(),
							s.song == LULLABY ? ModSounds.CLARION_SONG_LULLABY
								: ModSounds.CLARION_SONG_REQUIEM,
							class_3419.field_15247, 1.0f, 1.0f);
						Music.play(level, player.method_33571(),
							Music.Kind.CALL, -1);
						phase(player, s, SONG);
						Ultimates.started(player, s.song == LULLABY ? "lullaby" : "requiem");
						// the Lullaby runs on its own from here.
						if (s.song == LULLABY) {
							// Removing the entry clears playing(), so the damage and attack guards
							// no longer apply during the Lullaby.
							iterator.remove();
							send(player, s, OVER);
							ClarionLullaby.begin(player);
						}
					}
				}
				case SONG -> {
					if (s.song == REQUIEM) {
						ClarionRequiem.songTick(player, s.target, s.age);
					}
					// Only the Requiem still has an entry here, so it runs 198 ticks before the
					// lingering Requiem begins.
					if (s.age >= SONG_TICKS[s.song]) {
						iterator.remove();
						send(player, s, OVER);
						if (s.song == REQUIEM) {
							ClarionRequiem.begin(player, s.target);
						}
					}
				}
			}
		}
	}
	
	private static void phase(class_3222 player, State s, int phase) {
		s.phase = phase;
		s.age = 0;
		send(player, s, phase);
	}
	
	private static void end(class_3222 player) {
		// A player with no entry gets no OVER event, so ending twice is harmless.
		var s = STATES.remove(player.method_5667());
		if (s != null) {
			send(player, s, OVER);
			ClarionRequiem.unmark(player);
		}
	}
	
	/** Broadcasts a song event; data is {phase, song, songTicks, notes...}. */
	private static void send(class_3222 player, State s, int phase) {
		// Only the notes entered so far are sent. Before recognition, data[1] and data[2] carry
		// the Lullaby defaults.
		double[] data = new double[3 + s.count];
		data[0] = phase;
		data[1] = s.song;
		data[2] = SONG_TICKS[s.song];
		for (int i = 0; i < s.count; i++) {
			data[3 + i] = s.notes[i];
		}
		Fx.send(player.method_51469(), player.method_19538(), 90, player.method_5628(), data);
	}
	
	private ClarionSong() {
	}
}
