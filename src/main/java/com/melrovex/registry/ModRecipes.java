/*
 * Registers two recipe types and their serializers, pairing each type with a serializer under the
 * same path.
 */
package com.melrovex.registry;

import com.melrovex.Melrovex;
import com.melrovex.forge.AssemblingRecipe;
import com.melrovex.salvage.SalvagingRecipe;

import net.minecraft.class_1860;
import net.minecraft.class_1865;
import net.minecraft.class_2378;
import net.minecraft.class_3956;
import net.minecraft.class_7923;

/**
 * Recipe-system registration for our custom recipe types.
 */
public final class ModRecipes {
	public static final class_3956<SalvagingRecipe> SALVAGING = registerType("salvaging");
	/**
	 * The type and its serializer share the path salvaging, each in its own registry.
	 */
	public static final class_1865<SalvagingRecipe> SALVAGING_SERIALIZER = class_2378.method_10230(
			class_7923.field_41189, Melrovex.id("salvaging"), new SalvagingRecipe.Serializer());

	public static final class_3956<AssemblingRecipe> ASSEMBLING = registerType("assembling");
	public static final class_1865<AssemblingRecipe> ASSEMBLING_SERIALIZER = class_2378.method_10230(
			class_7923.field_41189, Melrovex.id("assembling"), new AssemblingRecipe.Serializer());

	/**
	 * The anonymous subclass only overrides toString, which joins a literal melrovex: prefix to
	 * the path instead of reading the registered id.
	 */
	private static <T extends class_1860<?>> class_3956<T> registerType(String path) {
		return class_2378.method_10230(class_7923.field_41188, Melrovex.id(path), new class_3956<T>() {
			@Override
			public String toString() {
				return "melrovex:" + path;
			}
		});
	}

	/**
	 * Has no body; calling it forces the static registrations above to run.
	 */
	public static void init() {
	}

	private ModRecipes() {
	}
}
