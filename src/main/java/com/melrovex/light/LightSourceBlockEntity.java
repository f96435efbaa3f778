package com.melrovex.light;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModBlocks;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

/**
 * Block entity of a light source: it registers the source with the {@link LightNetwork}, traces the beam it casts
 * and keeps that beam's path so clients can render it.
 */
public class LightSourceBlockEntity extends class_2586 {

    /** Client animation tick; a no-op unless the client replaces it. */
    public static Consumer<LightSourceBlockEntity> clientTick = be -> {};

    /** Beam path (x1,y1,z1,x2,y2,z2,dirIdx,rgb,atFace) per segment; synced. */
    private int[] path = new int[0];
    /** Whether this source has been marked dirty with the {@link LightNetwork} since it was loaded. */
    private boolean registered;
    private int age;
    /** The sky lens's last seen sky state; a change marks the source dirty again. */
    private int skyKey = -2;

    public LightSourceBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.LIGHT_SOURCE, pos, state);
    }

    public static void serverTick(class_1937 level, class_2338 pos, class_2680 state, LightSourceBlockEntity be) {
        // Beam state is kept on the server only; client levels skip the whole tick.
        if (!(level instanceof class_3218 sl)) return;
        LightNetwork network = LightNetwork.get(sl);
        // Register on the first server tick.
        if (!be.registered) {
            // The flag is set before marking, so each loaded instance registers exactly once.
            be.registered = true;
            network.markDirty(pos);
        }
        // Periodically mark the source dirty again as a safety net.
        be.age++;
        // age is incremented first, so the first re-mark comes a full safetyTicks interval after
        // load, not on the first tick.
        if (be.age % LightNetwork.safetyTicks() == 0) network.markDirty(pos);
        // Sky changes raise no block events, so a sky lens polls the sky and re-marks itself when it changed.
        if (state.method_26204() instanceof SkyLensBlock
                && be.age % Math.max(5, MelrovexConfig.get().skyLensCheckTicks) == 0) {
            // Reached only every max(5, skyLensCheckTicks) ticks; the floor of 5 stops a zero or
            // tiny setting from polling every tick or dividing by zero.
            int key = SkyLensBlock.skyKey(sl, pos);
            if (key != be.skyKey) {
                be.skyKey = key;
                network.markDirty(pos);
            }
        }
    }

    /**
     * Traces the beam this source casts, or returns null when it casts none.
     */
    LightTracer.Result trace() {
        class_2680 state = this.method_11010();
        int range = MelrovexConfig.get().lightBeamRange;
        if (state.method_26204() instanceof LightFontBlock) {
            if (!LightFontBlock.shining(state)) return null;
            class_2350 face = state.method_11654(LightFontBlock.FACING);
            // A moon crystal behind the font turns its light into moonlight.
            boolean moon = field_11863.method_8320(field_11867.method_10093(face.method_10153()))
                    .method_27852(ModBlocks.MOON_CRYSTAL);
            return LightTracer.trace(field_11863, field_11867, face,
                    BeamLight.of(moon ? BeamLight.Kind.MOON : BeamLight.Kind.FONT), range);
        }
        // Sky light is read from a server level, so a lens on a client level casts nothing.
        if (state.method_26204() instanceof SkyLensBlock && field_11863 instanceof class_3218 sl) {
            // The lens only projects while there is sky light to catch.
            BeamLight.Kind kind = SkyLensBlock.skyLight(sl, field_11867);
            if (kind == null) return null;
            // Rain above the lens shortens its range.
            if (sl.method_8520(field_11867.method_10084()))
                range = (int) Math.max(1, range * MelrovexConfig.get().lightRainRangeFactor);
            // range may already be cut by rain; for example 32 with a factor of 0.5 gives 16, and
            // never less than 1.
            return LightTracer.trace(field_11863, field_11867,
                    state.method_11654(SkyLensBlock.FACING), BeamLight.of(kind), range);
        }
        // Any other block casts no beam.
        return null;
    }

    /**
     * Takes a new path, syncing it to clients, and only where it differs.
     */
    void setPath(List<LightTracer.Segment> segments) {
        // Nine ints per segment in the field's order; three segments give 27 ints.
        int[] p = new int[segments.size() * 9];
        int i = 0;
        for (LightTracer.Segment s : segments) {
            p[i++] = s.from().method_10263();
            p[i++] = s.from().method_10264();
            p[i++] = s.from().method_10260();
            p[i++] = s.to().method_10263();
            p[i++] = s.to().method_10264();
            p[i++] = s.to().method_10260();
            p[i++] = s.dir().ordinal();
            p[i++] = s.rgb();
            // Bit 0 marks the start at a face and bit 1 the end, so both give 3.
            p[i++] = (s.startAtFace() ? 1 : 0) | (s.endAtFace() ? 2 : 0);
        }

        // An unchanged path sends no block update and so causes no resync.
        if (Arrays.equals(p, path)) {
            return;
        }
        path = p;

        // The level is null until the entity is placed; the path is still stored.
        if (field_11863 != null) {
            // The same state is set with flag 3, which sends the update to clients; the update tag
            // carries the new path.
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
    }

    /**
     * This returns the stored array itself, so callers must not change it.
     */
    public int[] path() {
        return path;
    }

    /** Inverse of the direction encoding in {@link #setPath}, for the client transport. */
    public static class_2350 dirOf(int ordinal) {
        // The ordinal must come from setPath's encoding; a value out of range throws.
        return class_2350.values()[ordinal];
    }

    @Override
    public void method_11012() {
        super.method_11012();
        if (field_11863 instanceof class_3218 sl) {
            // Drop this source from the network.
            LightNetwork.get(sl).forget(field_11867.method_10063(), false);
        }
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        // A tag without "path" leaves the current path as it is.
        if (tag.method_10545("path")) {
            this.path = tag.method_10561("path");
        }
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        // The update tag carries only the path.
        class_2487 tag = new class_2487();
        tag.method_10539("path", path);
        return tag;
    }
}
