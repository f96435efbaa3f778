/*
 * Holds the socket's progress as a bitmask of set floors plus a forged flag and timestamp. The
 * block calls set() for each new crest; forging clears the mask. Every mutation goes through
 * changed(), which marks the entity dirty and sends a block update so the client receives the NBT
 * from method_16887 via the update packet. The three fields are written to and read from NBT under
 * matching keys.
 */
package com.melrovex.spire;

import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

/**
 * State of a halo socket: which floors' crests are set, and whether (and
 * when) the Forge was lit. Forging clears the set crests.
 */
public class HaloSocketBlockEntity extends class_2586 {
    /**
     * Bit n is set once floor n's crest is placed; for example 0b10110 means floors 1, 2 and 4.
     */
    private int set;                              // bit per floor
    private boolean forged;
    /**
     * Default for a socket that was never forged; the same value is used when loading a tag
     * without the key.
     */
    private long forgedAt = -100_000L;

    public HaloSocketBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.HALO_SOCKET, pos, state);
    }

    public boolean has(int floor) {
        // Java masks shift counts to five bits, so only floors 0 to 31 map to distinct bits.
        return (set & (1 << floor)) != 0;
    }

    /** Crests set so far. */
    public int count() {
        // Counts set bits: 0b10110 gives 3.
        return Integer.bitCount(set);
    }

    /** All five floors set. */
    public boolean full() {
        // 31 is 0b11111, so this is true only when exactly bits 0 to 4 are set.
        return set == 31;
    }

    public boolean forged() {
        return forged;
    }

    public long forgedAt() {
        return forgedAt;
    }

    void set(int floor) {
        set |= 1 << floor;
        changed();
    }

    void forge(long time) {
        forged = true;
        forgedAt = time;
        // Clearing the mask makes count() report zero after forging.
        set = 0;
        changed();
    }

    private void changed() {
        method_5431();
        // Only when attached to a world: flag 3 both notifies neighbours and sends the change to
        // clients.
        if (field_11863 != null) field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        nbt.method_10569("set", set);
        nbt.method_10556("forged", forged);
        nbt.method_10544("forgedAt", forgedAt);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        // A missing "set" key reads as 0, which is no floors.
        set = nbt.method_10550("set");
        forged = nbt.method_10577("forged");
        forgedAt = nbt.method_10545("forgedAt") ? nbt.method_10537("forgedAt") : -100_000L;
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return method_38244(registries);
    }
}
