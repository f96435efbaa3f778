package com.melrovex.spire;

import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModParticles;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_7225;

/**
 * Holds a halo ring's placement and state.
 *
 * The ring is visual only: offsets and a radius place it in space, and once put out it
 * fades after {@link #GO_OUT} ticks.
 */
public class HaloRingBlockEntity extends class_2586 {
    /** How long a ring burns after being put out, in ticks. */
    public static final int GO_OUT = 50;

    private float dx;
    private float dy;
    private float dz;
    private float radius = 3.0f;

    /** The world time the ring was put out at; -1 while the ring still holds. */
    private long outAt = -1;
    /** When set, the ring never goes out. */
    private boolean holds;
    /**
     * Players already counted by this ring. Saved and synced only while holds is set.
     */
    private final Set<UUID> taken = new HashSet<>();

    public HaloRingBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.HALO_RING, pos, state);
    }

    /** The world time the ring was put out at, or -1 while it still holds. */
    public long outAt() {
        return outAt;
    }

    void goOut(long worldTime) {
        // Does nothing for a holding ring, one already out, or on the client, so the first call's
        // time wins.
        if (holds || outAt >= 0 || !(field_11863 instanceof class_3218 server)) return;
        outAt = worldTime;
        method_5431();
        // Sends the new outAt to clients, whose motes stop at that time.
        server.method_8413(field_11867, method_11010(), method_11010(), 2);
        // Waits until outAt + GO_OUT, at least one tick. A time already more than 50 ticks past
        // fires on the next tick.
        server.method_39279(field_11867, method_11010().method_26204(),
                (int) Math.max(1, worldTime + GO_OUT - server.method_8510()));
    }

    /** This ring holds for as long as the block stands. */
    public void holdRings() {
        holds = true;
        method_5431();
    }

    public boolean holdsRings() {
        return holds;
    }

    public boolean taken(UUID player) {
        return taken.contains(player);
    }

    public void take(UUID player) {
        // A repeat player changes nothing and sends nothing.
        if (!taken.add(player)) return;
        method_5431();
        if (field_11863 instanceof class_3218 server) {
            server.method_8413(field_11867, method_11010(), method_11010(), 2);
        }
    }

    /** Place the ring in space; offsets are from the block centre. */
    public void set(double dx, double dy, double dz, double radius) {
        this.dx = (float) dx;
        this.dy = (float) dy;
        this.dz = (float) dz;
        this.radius = (float) radius;
        method_5431();
    }

    public float dx() { return dx; }
    public float dy() { return dy; }
    public float dz() { return dz; }
    public float radius() { return radius; }

    /** Idle motes spiralling the rim while the ring holds; nothing after it goes out. */
    public static void clientTick(
            class_1937 world, class_2338 pos, class_2680 state, HaloRingBlockEntity ring) {
        // The motes stop as soon as world time reaches outAt, 50 ticks before the block is
        // removed.
        if (ring.outAt >= 0 && world.method_8510() >= ring.outAt) return;

        float r = ring.radius;
        // One try per five blocks of radius, at least one; small rings shed fewer motes.
        int n = Math.max(1, Math.round(r / 5f));
        for (int i = 0; i < n; i++) {
            if (world.field_9229.method_43057() > Math.min(1f, r / 6f)) continue;
            float a = world.field_9229.method_43057() * 6.2831855F;
            double x = pos.method_10263() + 0.5 + ring.dx + class_3532.method_15362(a) * r;
            double y = pos.method_10264() + 0.5 + ring.dy;
            double z = pos.method_10260() + 0.5 + ring.dz + class_3532.method_15374(a) * r;
            float speed = 0.02f;
            // The velocity is tangent to the rim with a slight sink, so the motes circle round it.
            world.method_8406(ModParticles.CHOIR_MOTE, x, y, z,
                    -class_3532.method_15374(a) * speed, -0.01, class_3532.method_15362(a) * speed);
        }
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        nbt.method_10548("dx", dx);
        nbt.method_10548("dy", dy);
        nbt.method_10548("dz", dz);
        nbt.method_10548("radius", radius);
        nbt.method_10544("outAt", outAt);
        // taken is written only for a holding ring. For any other ring it is lost on reload and
        // never reaches clients.
        if (holds) {
            nbt.method_10556("holds", true);
            class_2499 list = new class_2499();
            for (UUID id : taken) list.add(class_2512.method_25929(id));
            nbt.method_10566("taken", list);
        }
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        dx = nbt.method_10583("dx");
        dy = nbt.method_10583("dy");
        dz = nbt.method_10583("dz");
        // Missing keys fall back to the constructor's defaults. An absent outAt must not read as
        // 0, which would mean put out at time 0.
        radius = nbt.method_10545("radius") ? nbt.method_10583("radius") : 3.0f;
        outAt = nbt.method_10545("outAt") ? nbt.method_10537("outAt") : -1;
        holds = nbt.method_10577("holds");
        taken.clear();
        // Type 11 is the int-array tag, the form UUIDs are stored in.
        for (class_2520 el : nbt.method_10554("taken", 11)) {
            taken.add(class_2512.method_25930(el));
        }
    }

    @Override
    public class_2596<class_2602> method_38235() {
        // The update packet carries the full saved data from method_16887, including outAt.
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return method_38244(registries);
    }
}
