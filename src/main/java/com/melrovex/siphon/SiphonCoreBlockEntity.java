package com.melrovex.siphon;

import com.melrovex.MelrovexConfig;
import com.melrovex.pylon.PylonLayout;
import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

/**
 * Block entity of the siphon core: keeps the drain radius and the optional activation pylon,
 * starts the drain on its first server tick, and animates the ring's spin on the client.
 */
public class SiphonCoreBlockEntity extends class_2586 {
    /** 0 = use the configured default. */
    private int radius;
    /**
     * Only meaningful while pylon is non-null; reads back as 0 from a tag that lacks it.
     */
    private long pylonSeed;
    /** {cx, gy, cz, colour} of the activation pylon; null = plain core. */
    private int[] pylon;
    /**
     * Not saved, so after a reload the first server tick calls startDrain again; startDrain
     * ignores a core that already has a non-blooming operation.
     */
    private boolean started;

    /** Client-only ring spin state. */
    public float spin;
    public float prevSpin;
    private float speed;

    public SiphonCoreBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.SIPHON_CORE, pos, state);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        method_5431();
    }

    public void setPylon(long seed, int cx, int gy, int cz, int colour) {
        this.pylonSeed = seed;
        this.pylon = new int[] {cx, gy, cz, colour};
        method_5431();
    }

    public PylonLayout pylon() {
        return pylon == null ? null : new PylonLayout(pylonSeed, pylon[0], pylon[1], pylon[2], pylon[3]);
    }

    public int radius() {
        // Zero or negative falls back to the configured default. The cap at siphonRadiusCap is
        // applied only inside startDrain.
        return radius > 0 ? radius : MelrovexConfig.get().siphonCoreRadius;
    }

    // ---- server ----

    public static void serverTick(class_1937 level, class_2338 pos, class_2680 state, SiphonCoreBlockEntity core) {
        if (!core.started && level instanceof class_3218 server) {
            core.started = true; // start the drain once
            SiphonData.get(server).startDrain(server, pos, core.radius());
        }
    }

    // ---- client ----

    public static void clientTick(class_1937 level, class_2338 pos, class_2680 state, SiphonCoreBlockEntity core) {
        var config = MelrovexConfig.get();
        float target = state.method_11654(SiphonCoreBlock.DRAINING) ? config.haloSpeedDraining : config.haloSpeedIdle;
        // Closes 4% of the remaining gap each tick: easing from 0 toward 10 gives 0.4, then 0.784.
        core.speed += (target - core.speed) * 0.04F; // ease toward the target speed
        core.prevSpin = core.spin;
        core.spin += core.speed;
        // Both fields drop by the same 3600, so the step between them is unchanged.
        if (core.spin > 3600) { // wrap to keep the float small
            core.spin -= 3600;
            core.prevSpin -= 3600;
        }
    }

    // ---- persistence ----

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        // Zero is not written; a missing key reads back as 0, which again means the configured
        // default.
        if (radius > 0) tag.method_10569("radius", radius);
        if (pylon != null) {
            tag.method_10544("pylonSeed", pylonSeed);
            tag.method_10539("pylon", pylon);
        }
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        radius = tag.method_10550("radius");
        pylon = tag.method_10545("pylon") ? tag.method_10561("pylon") : null;
        pylonSeed = tag.method_10537("pylonSeed");
    }
}
