package com.melrovex.chasm;

import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

/**
 * The chasm moon's anchor entity: places the sphere of part blocks once its cells are
 * loaded, and records whether the moon has been conquered.
 */
public class ChasmMoonBlockEntity extends class_2586 {
    /** Height of the sphere's centre above the anchor's position. */
    public static final double RISE = 0.6;
    /** Radius of the sphere. */
    public static final double REACH = 3.6;

    /** Whether the part blocks have been placed. */
    private boolean parts;
    /** Set once the moon has been conquered. */
    private boolean conquered;

    public ChasmMoonBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.CHASM_MOON, pos, state);
    }

    public boolean conquered() {
        return conquered;
    }

    /** Marks the moon conquered and sends the change to clients. */
    public void conquer() {
        this.conquered = true;
        // Marks the entity for saving. The flag-2 update then sends the block to clients, carrying
        // the new data through method_38235.
        this.method_5431();
        if (this.field_11863 != null) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 2);
        }
    }

    /** The cells inside the sphere around the anchor, leaving out the anchor itself. */
    List<class_2338> body() {
        List<class_2338> cells = new ArrayList<>();
        // The sphere's centre is at the anchor's lower-corner x and z, RISE above its base. Cells
        // are measured at their centres.
        double cx = this.field_11867.method_10263();
        double cy = this.field_11867.method_10264() + RISE;
        double cz = this.field_11867.method_10260();
        // For REACH 3.6 this is 5, so an 11-block cube is scanned.
        int r = (int) Math.ceil(REACH) + 1;
        for (class_2338 p : class_2338.method_10097(this.field_11867.method_10069(-r, -r, -r), this.field_11867.method_10069(r, r, r))) {
            double dx = p.method_10263() + 0.5 - cx;
            double dy = p.method_10264() + 0.5 - cy;
            double dz = p.method_10260() + 0.5 - cz;
            // The comparison is strict. The position is copied because the iteration reuses one
            // mutable position.
            if (dx * dx + dy * dy + dz * dz < REACH * REACH && !p.equals(this.field_11867))
                cells.add(p.method_10062());
        }
        return cells;
    }

    static void serverTick(class_1937 world, class_2338 pos, class_2680 state, ChasmMoonBlockEntity moon) {
        // Checks run only every 20 ticks and stop for good once parts is set.
        if (moon.parts || world.method_8510() % 20 != 0) return;
        // Once a second: fill the empty cells of the sphere with parts, but only once
        // every cell is loaded.
        List<class_2338> cells = moon.body();
        for (class_2338 p : cells)
            if (!world.method_8477(p)) return;
        // Only air cells get a part; existing blocks are kept. Flag 2 reaches clients without
        // neighbour updates.
        for (class_2338 p : cells)
            if (world.method_8320(p).method_26215())
                world.method_8652(p, ModBlocks.CHASM_MOON_PART.method_9564(), 2);
        // Saved, so a reload never places the parts again.
        moon.parts = true;
        moon.method_5431();
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        nbt.method_10556("parts", this.parts);
        nbt.method_10556("conquered", this.conquered);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        // Missing keys read as false.
        this.parts = nbt.method_10577("parts");
        this.conquered = nbt.method_10577("conquered");
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        // The initial chunk data carries both flags to clients.
        return this.method_38244(registries);
    }
}
