/*
 * Draws a thrown ring entity as a flat item, aimed along the movement between its previous and
 * current positions. Yaw and pitch come from that position change, and a fixed set of tilts lays
 * the item on its side. A spin angle grows with the entity's age. All of this happens inside one
 * push/pop, before the base renderer runs.
 */
package com.melrovex.client.halo;

import com.melrovex.halo.ThrownRing;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1059;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_897;

/**
 * Renders a thrown ring as its item sprite, tilted along its direction of
 * travel and spinning as it flies.
 */
@Environment(EnvType.CLIENT)
public class ThrownRingRenderer extends class_897<ThrownRing> {
	public ThrownRingRenderer(final class_5617.class_5618 context) {
		super(context);
		// A zero shadow radius means no shadow is drawn under the ring.
		this.field_4673 = 0.0F;
	}

	@Override
	public void method_3936(final ThrownRing ring, final float entityYaw, final float partialTick, final class_4587 poses, final class_4597 buffers, final int light) {
		// The delta covers one tick of movement; at rest it is zero and both angles stay 0.
		final double dx = ring.method_23317() - ring.field_6014;
		final double dy = ring.method_23318() - ring.field_6036;
		final double dz = ring.method_23321() - ring.field_5969;
		final double flat = Math.sqrt(dx * dx + dz * dz);
		// Multiplying by 57.295776 converts radians to degrees; moving only along +z gives a
		// bearing of 0, and moving only along +x gives 90.
		final float bearing = flat > 1.0E-4D ? (float) (class_3532.method_15349(dx, dz) * 57.295776F) : 0.0F;
		// Pitch is the climb angle over horizontal distance: dy 1 with flat 1 gives 45, and rising
		// with no horizontal motion gives 90.
		final float pitch = flat > 1.0E-4D || Math.abs(dy) > 1.0E-4D ? (float) (class_3532.method_15349(dy, flat) * 57.295776F) : 0.0F;
		final float scale = ring.shard() ? 0.8F : 1.4F;

		poses.method_22903();
		poses.method_46416(0.0F, 0.12F, 0.0F);
		poses.method_22907(class_7833.field_40716.rotationDegrees(bearing));
		poses.method_22907(class_7833.field_40714.rotationDegrees(-pitch - 26.0F));
		poses.method_22907(class_7833.field_40718.rotationDegrees(24.0F));
		poses.method_22907(class_7833.field_40714.rotationDegrees(90.0F));
		// The ring spins 47 degrees per tick, interpolated by partialTick; after 20 ticks that is
		// 940 degrees, about two and a half turns.
		poses.method_22907(class_7833.field_40718.rotationDegrees(-(ring.field_6012 + partialTick) * 47.0F));
		poses.method_22905(scale, scale, scale);
		class_310.method_1551().method_1480().method_23178(
			ring.sprite(),
			class_811.field_4315,
			15728880,
			class_4608.field_21444,
			poses,
			buffers,
			ring.method_37908(),
			ring.method_5628()
		);
		poses.method_22909();
		// The base render runs after the pop, so none of the ring's transforms apply to it.
		super.method_3936(ring, entityYaw, partialTick, poses, buffers, light);
	}

	@Override
	public class_2960 method_3931(final ThrownRing ring) {
		return class_1059.field_5275;
	}
}
