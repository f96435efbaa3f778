/*
 * Finds what a player is aiming at for the fold abilities. It first ray-casts blocks along the
 * look direction up to reach, then scans nearby living entities, plus item entities when
 * includeItems is set, for grown boxes the ray enters before that block. The nearest such entity
 * wins. Otherwise the block hit is returned, or on a miss a block-type hit at the ray's far end.
 * crushTarget narrows the result to a living entity the player may harm.
 */
package com.melrovex.device;

import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

import org.jetbrains.annotations.Nullable;

/** Look-ray targeting for the fold abilities: block ray, entity first. */
public final class FoldTargeting {

    /** The block/entity/miss look ray used by the fold abilities. */
    public static class_239 find(class_1657 player, double reach, boolean includeItems) {
        class_243 eye = player.method_33571();
        class_243 look = player.method_5828(1.0f);
        class_243 end = eye.method_1019(look.method_1021(reach));
        class_3965 block = player.method_37908().method_17742(new class_3959(
                eye, end, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player));
        // An entity counts only if it is nearer than this: the block hit distance, or the full
        // reach when the ray hit no block.
        double best = block.method_17783() == class_239.class_240.field_1333 ? reach
                : block.method_17784().method_1022(eye);
        class_1297 found = null;
        // The search box is the player's box stretched along the whole look vector and grown by
        // 1.5; it is a coarse filter before the exact ray test.
        for (class_1297 e : player.method_37908().method_8333(player,
                player.method_5829().method_18804(look.method_1021(reach)).method_1014(1.5),
                e -> (e instanceof class_1309 || includeItems && e instanceof class_1542)
                        && e.method_5805() && !e.method_7325())) {
            // Item entities get a wider margin than living ones, 0.6 against 0.4, so the small
            // item boxes are easier to hit.
            class_238 box = e.method_5829()
                    .method_1014(e instanceof class_1542 ? 0.6 : 0.4);
            // A box that already contains the eye is skipped, because a clip starting inside it
            // would not give a usable entry point.
            if (box.method_1006(eye)) continue;
            Optional<class_243> hit = box.method_992(eye, eye.method_1019(look.method_1021(best)));
            if (hit.isPresent()) {
                double d = eye.method_1022(hit.get());
                // Strict less-than keeps the first-found of two equally near entities.
                if (d < best) { best = d; found = e; }
            }
        }
        if (found != null) return new class_3966(found);
        // A miss still returns a block-type result at the ray's end with a fixed side, so callers
        // always get a position.
        if (block.method_17783() == class_239.class_240.field_1333) {
            class_243 sky = end;
            return class_3965.method_17778(sky, class_2350.field_11036, class_2338.method_49638(sky));
        }
        return block;
    }

    /** Crush's target: a living entity dead ahead within reach. */
    public static @Nullable class_1309 crushTarget(class_1657 player, double reach) {
        class_239 hit = find(player, reach, false);
        if (!(hit instanceof class_3966 e)) return null;
        if (!(e.method_17782() instanceof class_1309 living)) return null;
        // Players only crush players they are allowed to harm.
        if (living instanceof class_1657 other && !player.method_7256(other)) return null;
        return living;
    }

    private FoldTargeting() {}
}
