package com.melrovex.crashsite;

import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_1262;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2621;
import net.minecraft.class_2680;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7225;

/**
 * A Vesperine Cache's contents: 27 slots filled from its loot table when first opened. Its lid
 * rises while anyone has it open. A Salvager's Pry can force one extra haul out of it, once.
 */
public class VesperineCacheBlockEntity extends class_2621 {

    /**
     * The menu below is built for exactly this many slots, so the two must change together.
     */
    private static final int SIZE = 27;
    /** Ticks the lid takes to rise fully; the renderer's lid timeline spans this. */
    private static final int LID_TICKS = 16;

    private class_2371<class_1799> items = class_2371.method_10213(SIZE, class_1799.field_8037);
    private boolean pried;
    /**
     * The number of non-spectators looking inside, on the server. It is never saved, so it starts
     * at 0 after a load.
     */
    private int openers;

    /** The lid's progress this tick and last, 0 shut to {@value #LID_TICKS} fully risen; client side. */
    public int lidTicks, lidTicksO;

    public VesperineCacheBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.VESPERINE_CACHE, pos, state);
    }

    /** Whether a pry has already been used on this cache. */
    public boolean pried() {
        return pried;
    }

    /**
     * Marks the entity changed so the flag is written on the next save.
     */
    public void setPried() {
        pried = true;
        method_5431();
    }

    /** Runs the lid toward open while the block says open, back down otherwise. */
    public static void clientTick(class_1937 level, class_2338 pos, class_2680 state, VesperineCacheBlockEntity be) {
        // The last tick's value is kept before stepping so the renderer can blend between ticks.
        // lidTicks stays within 0 to LID_TICKS.
        be.lidTicksO = be.lidTicks;
        boolean open = state.method_11654(VesperineCacheBlock.OPEN);
        if (open && be.lidTicks < LID_TICKS) be.lidTicks++;
        else if (!open && be.lidTicks > 0) be.lidTicks--;
    }

    @Override
    public void method_5435(class_1657 player) {
        // Spectators neither count nor raise the lid.
        if (field_11863 == null || player.method_7325()) return;
        // Only the first opener raises the lid; later ones are just counted.
        if (openers++ == 0) setOpen(true);
    }

    @Override
    public void method_5432(class_1657 player) {
        // Stops the count going below zero on a close with no matching open.
        if (field_11863 == null || player.method_7325() || openers <= 0) return;
        if (--openers == 0) setOpen(false);
    }

    private void setOpen(boolean open) {
        class_2680 state = method_11010();
        // Skips when the block no longer has OPEN, or when it already holds that value, so there
        // is no repeat update or sound.
        if (!state.method_28498(VesperineCacheBlock.OPEN) || state.method_11654(VesperineCacheBlock.OPEN) == open) return;
        // Flag 3 also sends the new state to clients, which is what clientTick reads to move the
        // lid.
        field_11863.method_8652(field_11867, state.method_11657(VesperineCacheBlock.OPEN, open), 3);
        field_11863.method_8396(null, field_11867, open ? class_3417.field_26942 : class_3417.field_26980,
                class_3419.field_15245, 0.8f, open ? 1.1f : 0.8f);
    }

    @Override
    protected class_2371<class_1799> method_11282() {
        return items;
    }

    @Override
    protected void method_11281(class_2371<class_1799> items) {
        this.items = items;
    }

    @Override
    public int method_5439() {
        return SIZE;
    }

    @Override
    protected class_2561 method_17823() {
        return class_2561.method_43471("container.melrovex.vesperine_cache");
    }

    @Override
    protected class_1703 method_5465(int syncId, class_1661 inventory) {
        return class_1707.method_19245(syncId, inventory, this);
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        // While the loot table is still pending, it is saved in place of the slots. The items are
        // written only once it has been rolled.
        if (!method_54872(tag)) class_1262.method_5426(tag, items, registries);
        tag.method_10556("pried", pried);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        // The slots are reset first so any slot absent from the tag ends up empty instead of
        // keeping an old stack.
        items = class_2371.method_10213(SIZE, class_1799.field_8037);
        if (!method_54871(tag)) class_1262.method_5429(tag, items, registries);
        pried = tag.method_10577("pried");
    }
}
