package com.melrovex.spire;

import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModParticles;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4970;

/** One block of the great bell. Removing it lets go of all of them. */
public class SpireBellPartBlock extends class_2248 {
    public SpireBellPartBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    protected void method_9606(class_2680 state, class_1937 level, class_2338 pos, class_1657 player) {
        // Plays a bell note when a player starts hitting a part, server side only.
        if (!level.field_9236) level.method_8396(null, pos, class_3417.field_17265, class_3419.field_15245,
                1.2f, 0.5f + level.field_9229.method_43057() * 0.1f);
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean movedByPiston) {
        super.method_9536(state, level, pos, newState, movedByPiston);
        // Any removal of the shell lets go of the whole bell.
        // (Our own shatter() clears with shattering set, so it can't re-enter here.)
        if (!newState.method_27852(this) && !shattering && level instanceof class_3218 server) shatter(server, pos);
    }

    /**
     * Static, so it is shared by every world. It is true only while shatter clears blocks.
     */
    private static boolean shattering;

    /** Clears the bell and all its parts; a silenced bell drops its trophy. */
    static void shatter(class_3218 level, class_2338 part) {
        // The bell's origin, wherever the part was: search out from the touched block.
        class_2338 bell = null;
        // The shell rises 0 to 8 layers and up to 6 blocks sideways from the bell, so this box
        // reaches it from any part.
        for (class_2338 p : class_2338.method_10097(part.method_10069(-6, -9, -6), part.method_10069(6, 1, 6))) {
            if (level.method_8320(p).method_27852(ModBlocks.SPIRE_BELL)) { bell = p.method_10062(); break; }
        }
        // Without a bell, clearing is centred on the removed part.
        class_2338 centre = bell != null ? bell : part;
        // Read before clearing; once the bell block goes, its entity and silent flag go with it.
        boolean won = bell != null && level.method_8321(bell) instanceof SpireBellBlockEntity be && be.silent();
        shattering = true;
        try {
            // Covers shell layers 0 to 8 around the bell.
            for (class_2338 p : class_2338.method_10097(centre.method_10069(-6, -1, -6), centre.method_10069(6, 10, 6))) {
                if (level.method_8320(p).method_27852(ModBlocks.SPIRE_BELL_PART)) {
                    level.method_8652(p, class_2246.field_10124.method_9564(), 3);
                }
            }
            if (bell != null) level.method_8652(bell, class_2246.field_10124.method_9564(), 3);
        } finally {
            // Reset in finally so a failed clear doesn't leave later removals unable to shatter.
            shattering = false;
        }
        // Parts with no bell vanish without effects or trophy.
        if (bell == null) return;
        double x = bell.method_10263(), y = bell.method_10264() + 3.5, z = bell.method_10260();
        level.method_14199(ModParticles.CHOIR_GLASS, x, y, z, 220, 3.2, 2.6, 3.2, 0.12);
        level.method_14199(ModParticles.CHOIR_MOTE, x, y, z, 80, 3.5, 3.0, 3.5, 0.05);
        level.method_43128(null, x, y, z, class_3417.field_15081, class_3419.field_15245, 4.0f, 0.5f);
        level.method_43128(null, x, y, z, class_3417.field_26942, class_3419.field_15245, 4.0f, 0.6f);
        level.method_43128(null, x, y, z, class_3417.field_19167, class_3419.field_15245, 4.0f, 0.4f);
        // A bell that had gone silent drops the trophy.
        if (won) class_2248.method_9577(level, bell, new class_1799(ModItems.SPIRE_BELL_TROPHY));
    }
}
