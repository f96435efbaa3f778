/*
 * Registers thirteen particle types under mod ids as the class initializes, with the field
 * initializers running in order, so calling init() is all that is needed to trigger them.
 */
package com.melrovex.registry;

import com.melrovex.Melrovex;
import com.melrovex.light.LightMoteOptions;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_2378;
import net.minecraft.class_2396;
import net.minecraft.class_2400;
import net.minecraft.class_7923;

/**
 * Particle types. All are simple except the light mote, which carries its
 * own options.
 */
public final class ModParticles {
	public static final class_2400 SIPHON_MOTE = register("siphon_mote");

	public static final class_2400 BLOOM_MOTE = register("bloom_mote");

	public static final class_2400 BLOOM_PETAL = register("bloom_petal");

	public static final class_2400 SPARK = register("spark");

	public static final class_2400 SHARD = register("shard");

	public static final class_2400 FOLD_SPARK = register("fold_spark");

	public static final class_2400 FOLD_GRIT = register("fold_grit");

	public static final class_2400 CHOIR_SPARK = register("choir_spark");

	public static final class_2400 CHOIR_GLASS = register("choir_glass");

	public static final class_2400 CHOIR_MOTE = register("choir_mote");

	public static final class_2400 HALO_SPARK = register("halo_spark");

	public static final class_2400 LIFT_MOTE = register("lift_mote");

	/**
	 * CODEC gives the serialized form of LightMoteOptions and STREAM_CODEC its network form, so a
	 * mote's options reach clients along with the particle.
	 */
	public static final class_2396<LightMoteOptions> LIGHT_MOTE = class_2378.method_10230(
			class_7923.field_41180,
			Melrovex.id("light_mote"),
			FabricParticleTypes.complex(LightMoteOptions.CODEC, LightMoteOptions.STREAM_CODEC));

	/**
	 * The path becomes the registry id through Melrovex.id, so each field's string is also the id
	 * that assets refer to.
	 */
	private static class_2400 register(String path) {
		return class_2378.method_10230(class_7923.field_41180, Melrovex.id(path), FabricParticleTypes.simple());
	}

	/**
	 * Has no body; calling it is what triggers the registrations above.
	 */
	public static void init() {
	}

	private ModParticles() {
	}
}
