package com.melrovex.client.prism;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

/** Wraps a buffer source so that every vertex drawn through it takes the white flash overlay. */
@Environment(EnvType.CLIENT)
final class WhiteFlash implements class_4597 {
	/**
	 * These are computed once and written into every vertex in place of the caller's overlay.
	 */
	private static final int U = class_4608.method_23210(1f);
	private static final int V = class_4608.method_23212(false);

	private final class_4597 inner;

	WhiteFlash(class_4597 inner) { this.inner = inner; }

	@Override
	public class_4588 getBuffer(class_1921 type) {
		// Each call wraps a fresh buffer from the inner source.
		return new Flashing(inner.getBuffer(type));
	}

	/** Passes every field through, except the overlay, which is always the white flash. */
	@Environment(EnvType.CLIENT)
	private record Flashing(class_4588 inner)
			implements class_4588 {
		@Override public class_4588 method_22912(float x, float y, float z) {
			inner.method_22912(x, y, z); return this;
		}
		@Override public class_4588 method_1336(int r, int g, int b, int a) {
			inner.method_1336(r, g, b, a); return this;
		}
		@Override public class_4588 method_22913(float u, float v) {
			inner.method_22913(u, v); return this;
		}
		@Override public class_4588 method_60796(int u, int v) {
			// The caller's u and v are ignored.
			inner.method_60796(U, V); return this;
		}
		@Override public class_4588 method_22921(int u, int v) {
			inner.method_22921(u, v); return this;
		}
		@Override public class_4588 method_22914(float x, float y, float z) {
			inner.method_22914(x, y, z); return this;
		}
	}
}
