package com.melrovex.light;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModSounds;

import java.util.function.BiConsumer;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3419;
import net.minecraft.class_7225;

/**
 * The anchor of a sanctum door leaf. Every few ticks it looks at the bellstones set in the leaf's
 * frame (the ring of cells around the 3x3 leaf, in its plane): while there is at least one and all
 * of them ring, the leaf opens; once they fall silent it closes again, unless something holds it
 * open. An opening leaf takes a while to swing clear before it lets anything through.
 */
public class SanctumDoorBlockEntity extends class_2586 {

    /** Called with the level and the anchor each time a leaf opens; does nothing by default. */
    public static BiConsumer<class_1937, class_2338> opened = (level, pos) -> {};

    /** Whether the leaf is open or opening. */
    private boolean open;
    /** Held open for good, whatever the light does. */
    private boolean held;
    /** Game time the leaf last started to open or close. */
    private long movedAt;

    public SanctumDoorBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.SANCTUM_DOOR, pos, state);
    }

    /** Keeps this leaf open from now on; a closed leaf opens at its next check. */
    public void hold() {
        if (held) return;
        held = true;
        method_5431();
    }

    public static void serverTick(class_1937 level, class_2338 pos, class_2680 state, SanctumDoorBlockEntity be) {
        MelrovexConfig config = MelrovexConfig.get();
        long now = level.method_8510();
        // Checks run only every sanctumDoorCheckTicks game ticks. The max turns a zero or negative
        // setting into a check every tick instead of a division by zero.
        if (now % Math.max(1, config.sanctumDoorCheckTicks) == 0) {
            // While held, the frame is not scanned at all.
            boolean want = be.held || lightHolds(level, pos, state);
            if (want != be.open) be.move(level, want, now);
        }
        // An opening leaf stops blocking once it has swung clear.
        if (be.open && !state.method_11654(SanctumDoorBlock.OPEN) && now - be.movedAt >= config.sanctumDoorMoveTicks) {
            // This runs every tick, not only on checks. The anchor's own OPEN flag becomes true
            // here, so it happens once per opening.
            setParts(level, pos, state, true);
        }
    }

    /** Whether every bellstone in the leaf's frame rings, and there is one. */
    static boolean lightHolds(class_1937 level, class_2338 anchor, class_2680 state) {
        class_2350 across = state.method_11654(SanctumDoorBlock.FACING).method_10170();
        int bells = 0;
        // Scans a 5 by 5 square in the leaf's plane, from one below to one above the leaf and one
        // cell past each side. Leaving out the 3x3 leaf, that covers the 16 frame cells.
        for (int side = -2; side <= 2; side++) {
            for (int up = -1; up <= 3; up++) {
                if (Math.abs(side) < 2 && up >= 0 && up <= 2) continue; // the leaf itself
                class_2680 s = level.method_8320(anchor.method_10079(across, side).method_10086(up));
                if (s.method_26204() instanceof BellstoneBlock) {
                    // A single silent bellstone fails the whole check at once.
                    if (!s.method_11654(BellstoneBlock.LIT)) return false;
                    bells++;
                }
            }
        }
        // A frame with no bellstones never opens by light, only by hold().
        return bells > 0;
    }

    private void move(class_1937 level, boolean open, long now) {
        this.open = open;
        this.movedAt = now;
        method_5431();
        class_2680 state = method_11010();
        // Re-sends this block to clients, including the data from method_16887, so they pick up
        // the new open and movedAt.
        level.method_8413(field_11867, state, state, 3);
        // The sound plays at part 4, the leaf's centre, one block above the anchor.
        level.method_8396(null, field_11867.method_10086(1), open ? ModSounds.SANCTUM_DOOR_OPEN : ModSounds.SANCTUM_DOOR_CLOSE,
                class_3419.field_15245, 1.0f, 1.0f);
        if (open) {
            // This runs on every opening, including one caused by hold().
            opened.accept(level, field_11867);
        } else {
            // A closing leaf blocks at once.
            setParts(level, field_11867, state, false);
        }
    }

    /** Sets {@link SanctumDoorBlock#OPEN} on each of the leaf's nine parts that is still there. */
    private static void setParts(class_1937 level, class_2338 anchor, class_2680 anchorState, boolean open) {
        class_2350 facing = anchorState.method_11654(SanctumDoorBlock.FACING);
        for (int part = 0; part < 9; part++) {
            class_2338 at = SanctumDoorBlock.partPos(anchor, facing, part);
            class_2680 s = level.method_8320(at);
            // Only parts of this leaf that are still in place and not already at the wanted value
            // are written. Missing parts are skipped and no needless updates are sent.
            if (s.method_26204() instanceof SanctumDoorBlock && s.method_11654(SanctumDoorBlock.FACING) == facing
                    && s.method_11654(SanctumDoorBlock.PART) == part && s.method_11654(SanctumDoorBlock.OPEN) != open) {
                level.method_8652(at, s.method_11657(SanctumDoorBlock.OPEN, open), 3);
            }
        }
    }

    /** How far the leaf has swung open, 0 shut to 1 clear, for drawing. */
    public float openness(float partialTick) {
        // Without a level, the swing counts as finished.
        if (field_11863 == null) return open ? 1.0f : 0.0f;
        // Fraction of the move time passed since the last move; partialTick smooths drawing
        // between ticks. Example: with a move time of 20, 5 ticks after opening plus 0.5 gives 5.5
        // / 20 = 0.275.
        float t = (field_11863.method_8510() - movedAt + partialTick) / Math.max(1, MelrovexConfig.get().sanctumDoorMoveTicks);
        t = Math.min(1.0f, Math.max(0.0f, t));
        // Closing runs the same fraction backwards, from 1 down to 0.
        return open ? t : 1.0f - t;
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        tag.method_10556("open", open);
        tag.method_10556("held", held);
        tag.method_10544("movedAt", movedAt);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        // Missing keys read as false and 0, so an empty tag gives a closed, unheld leaf.
        open = tag.method_10577("open");
        held = tag.method_10577("held");
        movedAt = tag.method_10537("movedAt");
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        // Clients get the same fields as the save, so openness() can run from them.
        return method_38244(registries);
    }
}
