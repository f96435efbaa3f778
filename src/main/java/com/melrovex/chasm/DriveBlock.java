/*
 * Defines a block whose entity holds a list of brake positions, a list of seal positions and a
 * sound offset, and stops at most once. The set method fills these fields. The braked method,
 * called with the level, does nothing until every listed brake is a DriveBrakeBlock with PULLED
 * true. It then marks the entity stopped, plays two sounds, turns remaining MOON_SEAL blocks to
 * air and calls ReliquaryBlock.unsealNear. The flag, its time, the offset and both lists are
 * written to the tag and read back, so a stopped drive stays stopped after reloading.
 */
package com.melrovex.chasm;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1922;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2501;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * An invisible drive that stops once all of its brakes are pulled.
 */
public class DriveBlock extends class_2237 {
	public static final MapCodec<DriveBlock> CODEC = method_54094(DriveBlock::new);

	public DriveBlock(class_4970.class_2251 props) {
		super(props);
	}

	@Override
	protected MapCodec<DriveBlock> method_53969() {
		return CODEC;
	}

	@Override
	protected class_2464 method_9604(class_2680 state) {
		return class_2464.field_11455;
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 ctx) {
		return class_259.method_1073();
	}

	@Override
	@Nullable
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new Entity(pos, state);
	}

	/**
	 * The drive's state: when every brake is pulled it stops, plays its
	 * stopping sounds and clears its seals.
	 */
	public static class Entity extends class_2586 {
		// offset from the block where the stopping sounds play
		public double cx, cz;
		public boolean stopped;
		public long stoppedAt;
		private final List<class_2338> brakes = new ArrayList<>();
		private final List<class_2338> seals = new ArrayList<>();

		public Entity(class_2338 pos, class_2680 state) {
			super(ModBlockEntities.DRIVE, pos, state);
		}

		/**
		 * Copies the given lists rather than keeping them, so later changes to the caller's lists
		 * do not reach the drive; calling again replaces both lists.
		 */
		public void set(double cx, double cz, List<class_2338> brakes, List<class_2338> seals) {
			this.cx = cx;
			this.cz = cz;
			this.brakes.clear();
			this.brakes.addAll(brakes);
			this.seals.clear();
			this.seals.addAll(seals);
			this.method_5431();
		}

		public void braked(class_3218 level) {
			// Once stopped, further calls do nothing, so the sounds and the seal removal happen at
			// most once per entity.
			if (this.stopped) return;
			// A single brake that is missing, replaced by another block or not pulled ends the
			// call with no change; with an empty brake list the loop passes and the first call
			// stops the drive.
			for (class_2338 b : this.brakes) {
				class_2680 s = level.method_8320(b);
				if (!(s.method_26204() instanceof DriveBrakeBlock) || !s.method_11654(DriveBrakeBlock.PULLED)) return;
			}
			this.stopped = true;
			this.stoppedAt = level.method_8510();
			// stopping sounds
			double x = this.field_11867.method_10263() + this.cx;
			// The sounds sit four blocks above the block, shifted by cx and cz; for example a
			// drive at 10, 64, 20 with offset 2.5, -1 plays them at 12.5, 68, 19.
			double y = this.field_11867.method_10264() + 4;
			double z = this.field_11867.method_10260() + this.cz;
			level.method_43128(null, x, y, z, class_3417.field_19344, class_3419.field_15245, 4f, 0.5f);
			level.method_43128(null, x, y, z, class_3417.field_19167, class_3419.field_15245, 3f, 0.5f);
			// every seal still in place turns to air, with particles
			for (class_2338 s : this.seals) {
				// Seals already broken or replaced are skipped, so only positions still holding
				// MOON_SEAL become air and give particles.
				if (level.method_8320(s).method_27852(ModBlocks.MOON_SEAL)) {
					level.method_8652(s, class_2246.field_10124.method_9564(), 3);
					level.method_14199(class_2398.field_11207, s.method_10263() + 0.5,
						s.method_10264() + 0.5, s.method_10260() + 0.5, 6, 0.3, 0.3, 0.3, 0.03);
				}
			}
			// Only the first seal position is passed on; the guard keeps getFirst from throwing on
			// an empty list.
			if (!this.seals.isEmpty()) ReliquaryBlock.unsealNear(level, this.seals.getFirst());
			this.method_5431();
			level.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 2);
		}

		@Override
		protected void method_11007(class_2487 tag, class_7225.class_7874 regs) {
			super.method_11007(tag, regs);
			tag.method_10549("cx", this.cx);
			tag.method_10549("cz", this.cz);
			tag.method_10556("stopped", this.stopped);
			tag.method_10544("stoppedAt", this.stoppedAt);
			// Each position is packed into one long and the arrays keep list order, which the read
			// side relies on to rebuild the same lists.
			tag.method_10566("brakes", new class_2501(this.brakes.stream().mapToLong(class_2338::method_10063).toArray()));
			tag.method_10566("seals", new class_2501(this.seals.stream().mapToLong(class_2338::method_10063).toArray()));
		}

		@Override
		protected void method_11014(class_2487 tag, class_7225.class_7874 regs) {
			super.method_11014(tag, regs);
			this.cx = tag.method_10574("cx");
			this.cz = tag.method_10574("cz");
			this.stopped = tag.method_10577("stopped");
			this.stoppedAt = tag.method_10537("stoppedAt");
			// Both lists are cleared before refilling, so reading into an existing entity replaces
			// its positions instead of appending duplicates.
			this.brakes.clear();
			for (long l : tag.method_10565("brakes")) this.brakes.add(class_2338.method_10092(l));
			this.seals.clear();
			for (long l : tag.method_10565("seals")) this.seals.add(class_2338.method_10092(l));
		}

		@Override
		public class_2596<class_2602> method_38235() {
			return class_2622.method_38585(this);
		}

		@Override
		public class_2487 method_16887(class_7225.class_7874 regs) {
			return this.method_38244(regs);
		}
	}
}
