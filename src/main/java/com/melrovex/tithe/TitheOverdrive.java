package com.melrovex.tithe;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModItems;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1293;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * OVERDRIVE — a timed window per player, mirrored by its own status effect.
 *
 * <p>Opening it also banks a share of the spiral on a held tithe. The window is kept on
 * the server clock; the effect is re-applied for the remaining time while it runs.
 */
public final class TitheOverdrive {

    /** player → game time when the window closes */
    private static final Map<UUID, Long> ENDS = new HashMap<>();

    private TitheOverdrive() {}

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(TitheOverdrive::tick);

        // The window ends on logout.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // The effect is only stripped when a window was open.
            if (ENDS.remove(handler.method_32311().method_5667()) != null) {
                handler.method_32311().method_6016(ModEffects.OVERDRIVE);
            }
        });

        // …and any effect left over from an earlier session is cleared on join.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                handler.method_32311().method_6016(ModEffects.OVERDRIVE));
    }

    /** Open the window and start its clock. */
    static void begin(class_3222 player) {
        MelrovexConfig c = MelrovexConfig.get();

        // Bank a head start on the spiral of the tithe in the main hand.
        var held = player.method_6047();
        if (held.method_31574(ModItems.TITHE)) {
            // For example, a max of 100 and a share of 0.25 bank 25. Math.max never lowers a
            // spiral that is already higher.
            int bank = (int) Math.round(c.titheSpiralMax * c.titheOverflowSpiral);
            class_9279.method_57452(class_9334.field_49628, held, tag ->
                    tag.method_10569("TitheSpiral", Math.max(tag.method_10550("TitheSpiral"), bank)));
        }

        // put overwrites, so opening again restarts the window from now.
        ENDS.put(player.method_5667(), player.method_37908().method_8510() + c.titheOverdriveTicks);
        // Removing first makes the effect match this window even if an older, longer effect was
        // still running.
        player.method_6016(ModEffects.OVERDRIVE);
        effect(player, c.titheOverdriveTicks);

        player.method_37908().method_43128(null, player.method_23317(), player.method_23318() + 1.0,
                player.method_23321(), class_3417.field_14891, class_3419.field_15248, 1.0F, 1.5F);
        Fx.send(player.method_51469(), player.method_19538(), 109,
                player.method_5628(), c.titheOverdriveTicks);
    }

    /**
     * An expired window still counts as active until the next tick prunes it.
     */
    public static boolean active(class_3222 p) {
        return ENDS.containsKey(p.method_5667());
    }

    private static void effect(class_3222 player, int ticks) {
        player.method_6092(new class_1293(ModEffects.OVERDRIVE, ticks, 0, false, false, true));
    }

    private static void tick(net.minecraft.server.MinecraftServer server) {
        Iterator<Map.Entry<UUID, Long>> it = ENDS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            class_3222 p = server.method_3760().method_14602(e.getKey());
            // An offline player is dropped without touching the effect; the JOIN handler clears it
            // later.
            if (p == null) {
                it.remove();
                continue;
            }
            long left = e.getValue() - p.method_37908().method_8510();
            if (left > 0 && p.method_5805()) {
                // re-apply for the real remaining time if the effect went missing
                if (!p.method_6059(ModEffects.OVERDRIVE)) effect(p, (int) left);
                continue;
            }
            // Expired or dead: strip it; only a living player is told it stopped.
            p.method_6016(ModEffects.OVERDRIVE);
            it.remove();
            // Dead players are not sent the stop signal.
            if (p.method_5805()) {
                Fx.send(p.method_51469(), p.method_19538(), 109, p.method_5628(), 0.0);
            }
        }
    }
}
