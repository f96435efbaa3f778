package com.melrovex.client.tithe;

import com.melrovex.MelrovexConfig;
import com.melrovex.client.fx.TitheDiveFx;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_742;

/** Client-side state of the Tithe dive, keyed by player entity id. */
@Environment(EnvType.CLIENT)
public final class TitheDiveClient {

    /**
     * Same View record as the suit state, but a separate map keyed by player entity id.
     */
    private static final Map<Integer, TitheSuitClient.View> DIVES = new HashMap<>();
    /** Height of the dive camera above the player's feet. */
    private static final double OVERHEAD = 10.0;

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            if (mc.field_1687 == null) { DIVES.clear(); return; }
            long now = mc.field_1687.method_8510();
            // A phase-3 entry lives 14 ticks, long after the 6-tick rise in sunk() ends. Entries
            // whose id no longer resolves to a player are dropped.
            DIVES.entrySet().removeIf(e -> (e.getValue().phase() == 3 && now - e.getValue().phaseAt() > 14)
                    || !(mc.field_1687.method_8469(e.getKey()) instanceof class_1657));
        });
    }

    /** Phase update from the server: {phase, ticks since the phase began}. */
    public static void receive(int player, float[] data) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || data.length < 2) return;
        int phase = (int) data[0];
        // Turns the server's elapsed ticks into a local start time.
        long at = mc.field_1687.method_8510() - (long) data[1];
        TitheSuitClient.View was = DIVES.get(player);
        // Re-sends of the same phase whose start differs by 3 ticks or less are ignored, so jitter
        // does not restart anything.
        if (was != null && was.phase() == phase && Math.abs(was.phaseAt() - at) <= 3) return;
        // Stored even when the entity is not loaded, so the state is ready once it is.
        DIVES.put(player, new TitheSuitClient.View(phase, at));
        // A re-sync of the same phase only moves phaseAt; animations and effects fire only on a
        // phase change. Phase 2 starts nothing.
        if (!(mc.field_1687.method_8469(player) instanceof class_742 a)
                || (was != null && was.phase() == phase)) return;
        if (phase == 0) TitheSuitClient.play(a, "tithe_bore", 0);
        if (phase == 3) TitheSuitClient.play(a, "tithe_rise", 0);
        if (phase == 1) TitheDiveFx.start(player);
    }

    public static TitheSuitClient.View view(class_1657 p) {
        return DIVES.get(p.method_5628());
    }

    /** Whether the player is in phase 1 or 2 of the dive. */
    public static boolean under(class_1657 p) {
        TitheSuitClient.View v = DIVES.get(p.method_5628());
        return v != null && (v.phase() == 1 || v.phase() == 2);
    }

    /**
     * How far the body is sunk, 0..1: eases in during phase 0, back out over 6 ticks
     * during phase 3, and stays fully sunk otherwise.
     */
    static double sunk(class_1657 p, float partialTick) {
        TitheSuitClient.View v = DIVES.get(p.method_5628());
        if (v == null || class_310.method_1551().field_1687 == null) return 0;
        double age = class_310.method_1551().field_1687.method_8510() - v.phaseAt() + partialTick;
        MelrovexConfig cfg = MelrovexConfig.get();
        return switch (v.phase()) {
            case 0 -> class_3532.method_15350(age / cfg.titheSuitDiveBore, 0, 1);
            // Six ticks of rise, e.g. age 3 gives 0.5.
            case 3 -> 1 - class_3532.method_15350(age / 6.0, 0, 1);
            // Phases 1, 2 and any other value count as fully sunk.
            default -> 1;
        };
    }

    /**
     * Camera for the local player while under: above the feet, looking straight down,
     * turned with the player's yaw. Returns {x, y, z, yaw, pitch}, or null otherwise.
     */
    public static double[] cameraShot(class_1297 entity, float partialTick) {
        class_310 mc = class_310.method_1551();
        // Only the local player gets the dive camera.
        if (!(entity instanceof class_1657 p)
                || entity != mc.field_1724 || !under(p)) return null;
        class_243 feet = p.method_30950(partialTick);
        // Pitch 90 looks straight down.
        return new double[]{ feet.field_1352, feet.field_1351 + OVERHEAD, feet.field_1350, p.method_5705(partialTick), 90.0 };
    }

    private TitheDiveClient() {}
}
