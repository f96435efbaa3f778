package com.melrovex.pylon;

import com.melrovex.fx.Fx;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModSounds;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Pylon-side world secrets.
 *
 *  - The hidden panel segment can be folded out ("fold-out").
 *  - A lever with a Bridge Anchor in range forms the Light Bridge.
 */
public final class PylonSecrets {

    /**
     * Registers the lever handler once; calling init again would run formBridge twice per use.
     */
    public static void init() {
        // Using a lever near a Bridge Anchor forms the bridge.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // Runs on the server only and only when the used block is the one tested here; other
            // uses are ignored.
            if (!level.field_9236 && level.method_8320(hit.method_17777()).method_27852(class_2246.field_10363)) {
                formBridge(level, hit.method_17777());
            }
            // Always passes, so the used block still reacts normally and other handlers still run.
            return class_1269.field_5811;
        });
    }

    /** True if the state is the Hidden Segment. */
    public static boolean pullable(class_2680 state) {
        return state.method_27852(ModBlocks.HIDDEN_SEGMENT);
    }

    /** Fold the segment out — it is removed with debris effects and sounds. */
    public static void foldOut(class_3218 level, class_2338 pos) {
        // Debris takes the texture of a solid neighbour, falling back to pylon stone.
        class_2680 debris = ModBlocks.PYLON_STONE.method_9564();
        // Neighbours are tried in this fixed order and the first match wins, so reordering changes
        // which texture the debris takes.
        for (class_2350 d : new class_2350[] {class_2350.field_11033, class_2350.field_11043, class_2350.field_11035,
                class_2350.field_11034, class_2350.field_11039, class_2350.field_11036}) {
            class_2680 n = level.method_8320(pos.method_10093(d));
            // Air and other hidden segments are skipped, so a run of segments never takes its
            // debris from a segment.
            if (!n.method_26215() && !n.method_27852(ModBlocks.HIDDEN_SEGMENT)
                    && n.method_26216(level, pos.method_10093(d))) { debris = n; break; }
        }
        // Flag 3 updates neighbours and sends the change to clients.
        level.method_8652(pos, class_2246.field_10124.method_9564(), 3);

        Fx.send(level, pos.method_46558(), 32, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                class_2248.method_9507(debris), 10.0, 0.25);
        Fx.send(level, pos.method_46558(), 24, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                class_2248.method_9507(debris));
        // These sounds play at the cleared position after the block is gone.
        level.method_8396(null, pos, class_3417.field_28973, class_3419.field_15245, 1.2f, 0.6f);

        level.method_8396(null, pos, ModSounds.FOLD_PULL, class_3419.field_15245, 1.0f, 0.8f);
        level.method_8396(null, pos, class_3417.field_43154, class_3419.field_15245, 1.0f, 1.2f);
    }

    /** A lever with a Bridge Anchor in range turns each anchor into the Light Bridge. */
    public static void formBridge(class_1937 level, class_2338 lever) {
        // Search the area around the lever for Bridge Anchors.
        class_2338.class_2339 p = new class_2338.class_2339();
        // Lets the sound below play once for all anchors found, and not at all when none were
        // found.
        boolean formed = false;
        // The box is 21 wide, 12 tall and 21 deep (5,292 checks). It reaches 9 below the lever but
        // only 2 above.
        for (int dx = -10; dx <= 10; dx++)
        for (int dy = -9; dy <= 2; dy++)
        for (int dz = -10; dz <= 10; dz++) {
            if (level.method_8320(p.method_25504(lever, dx, dy, dz)).method_27852(ModBlocks.BRIDGE_ANCHOR)) {
                // The anchor is replaced, so a later lever use in range no longer finds it.
                level.method_8652(p, ModBlocks.LIGHT_BRIDGE.method_9564(), 3);
                // Particles can only be sent from a server level; on any other level the block
                // still changes.
                if (level instanceof class_3218 s) {
                    Fx.send(s, p.method_46558(), 19, p.method_10263() + 0.5, p.method_10264() + 0.4, p.method_10260() + 0.5,
                            1.2, 14.0, 0.44, 0.94, 0.86);
                }
                formed = true;
            }
        }
        if (formed) level.method_8396(null, lever, class_3417.field_14703, class_3419.field_15245, 1.0f, 1.4f);
    }

    private PylonSecrets() {}
}
