/*
 * Holds a niche's 27 offering slots and, on the server, its solving logic. While the block is
 * sealed, serverTick looks at the six neighbouring blocks every tenth game tick. The first lit
 * bellstone it finds triggers solve, which clears the seal, plays sounds and particles, and
 * reports the position to Wayshrines. Saving and loading go through the container base, and the
 * items are written only while no loot table is pending.
 */
package com.melrovex.wayshrine;

import com.melrovex.light.BellstoneBlock;
import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_1262;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2371;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2621;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7225;

/**
 * The offerings left in a shrine's niche, filled from the shrine's loot table. The niche stays
 * sealed until a bellstone beside it rings; then it opens for good and the shrine counts as solved.
 */
public class OfferingNicheBlockEntity extends class_2621 {

    /**
     * Three rows of nine, matching the generic 9×3 menu built below.
     */
    private static final int SIZE = 27;
    /** Ticks between looks at the bellstones beside a sealed niche. */
    private static final int CHECK = 10;

    /**
     * Starts with every slot empty; a loot table or a saved tag fills it later.
     */
    private class_2371<class_1799> items = class_2371.method_10213(SIZE, class_1799.field_8037);

    public OfferingNicheBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.OFFERING_NICHE, pos, state);
    }

    /** A sealed niche opens once a bellstone touching it rings. */
    public static void serverTick(class_1937 level, class_2338 pos, class_2680 state, OfferingNicheBlockEntity be) {
        // Leaves early unless this is a server level, the niche is still sealed, and game time is
        // a multiple of CHECK. With CHECK at 10, the scan runs at times 0, 10, 20 and so on.
        if (!(level instanceof class_3218 server) || !state.method_11654(OfferingNicheBlock.SEALED)
                || level.method_8510() % CHECK != 0) return;
        // Checks all six faces, including above and below.
        for (class_2350 d : class_2350.values()) {
            class_2680 n = level.method_8320(pos.method_10093(d));
            // Only a bellstone whose LIT property is true counts; an unlit one beside the niche
            // does nothing.
            if (n.method_26204() instanceof BellstoneBlock && n.method_11654(BellstoneBlock.LIT)) {
                // Returns right after solving, so one scan solves at most once. Later scans stop
                // at the sealed check.
                solve(server, pos, state);
                return;
            }
        }
    }

    private static void solve(class_3218 level, class_2338 pos, class_2680 state) {
        // Flag 3 sends the unsealed state to clients and neighbours. The state keeps its facing,
        // since only SEALED is changed.
        level.method_8652(pos, state.method_11657(OfferingNicheBlock.SEALED, false), 3);
        level.method_8396(null, pos, class_3417.field_26942, class_3419.field_15245, 1.0f, 1.2f);
        level.method_8396(null, pos, class_3417.field_43154, class_3419.field_15245, 1.0f, 0.9f);
        // Particles are centred on the block and slightly above its middle: 14 of them, spread 0.3
        // on each axis.
        level.method_14199(class_2398.field_11207, pos.method_10263() + 0.5, pos.method_10264() + 0.6,
                pos.method_10260() + 0.5, 14, 0.3, 0.3, 0.3, 0.02);
        // The shrine is counted as solved only after the block state has changed.
        Wayshrines.solved(level, pos);
    }

    @Override
    protected class_2371<class_1799> method_11282() {
        // Read by the container base for slot access and for loot-table filling.
        return items;
    }

    @Override
    protected void method_11281(class_2371<class_1799> items) {
        // Lets the base replace the whole list, for example when loading.
        this.items = items;
    }

    @Override
    public int method_5439() {
        return SIZE;
    }

    @Override
    protected class_2561 method_17823() {
        return class_2561.method_43471("container.melrovex.offering_niche");
    }

    @Override
    protected class_1703 method_5465(int syncId, class_1661 inventory) {
        // Builds the generic 9×3 menu over this inventory, so SIZE and the menu layout must stay
        // equal.
        return class_1707.method_19245(syncId, inventory, this);
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        // The item list is written only when no loot table is stored in the tag. A niche still
        // waiting for its loot saves the table, not empty slots.
        if (!method_54872(tag)) class_1262.method_5426(tag, items, registries);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        // Replaces the list with a fresh empty one before reading. Slots missing from the tag end
        // up empty instead of keeping earlier stacks.
        items = class_2371.method_10213(SIZE, class_1799.field_8037);
        // Reads the items only when the tag carries no loot table.
        if (!method_54871(tag)) class_1262.method_5429(tag, items, registries);
    }
}
