/*
 * Keeps one moon key in a block whose entity tracks three things: whether it is sealed, whether
 * the key was taken, and the game time it was unsealed. On the server, unsealNear scans a cube
 * around a position and opens any sealed case with a sound and particles. Using a case then knocks
 * if it is sealed, passes if the key is gone, or hands over the stack picked by the KEY property
 * and marks it taken. Every change goes through Entity.changed, which saves the entity and pushes
 * its tag to clients.
 */
package com.melrovex.chasm;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModItems;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * A sealed glass case holding one of the three moon keys ({@link #KEY}
 * indexes {@code ModItems.MOON_KEYS}). It stays sealed until something near
 * it opens (a sanctum door, or the drive's seals); then using it hands over
 * the key, once.
 */
public class ReliquaryBlock extends class_2237 {

    /**
     * Codec built from the properties constructor; method_53969 hands it to the game.
     */
    public static final MapCodec<ReliquaryBlock> CODEC = method_54094(ReliquaryBlock::new);
    /** The moon key the case holds. */
    public static final class_2758 KEY = class_2758.method_11867("key", 0, 2);
    /** How far from the opening the cases are unsealed. */
    static final int REACH = 8;
    /**
     * Box in sixteenths of a block, 2 to 14 on x and z and 0 to 14 on y, so a 12 by 14 by 12 pixel
     * case centred on the block; method_9530 returns it as the outline.
     */
    private static final class_265 SHAPE = class_2248.method_9541(2, 0, 2, 14, 14, 14);

    public ReliquaryBlock(class_4970.class_2251 properties) {
        super(properties);
        // New cases start with KEY 0; the placed state decides which MOON_KEYS entry key() builds.
        method_9590(field_10647.method_11664().method_11657(KEY, 0));
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // KEY must be registered here, or setting it in the constructor and reading it in key()
        // would fail for a state without it.
        builder.method_11667(KEY);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        // The block-with-entity base draws nothing by default; this makes the case render from its
        // block model.
        return class_2464.field_11458;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new Entity(pos, state);
    }

    /** Sealed: a dull knock. Open: the key, once. */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos,
                                      class_1657 player, class_3965 hit) {
        // With no case entity at pos, the use passes on.
        if (!(level.method_8321(pos) instanceof Entity case_)) return class_1269.field_5811;
        // The client only reports success; the seal check, the handover and the sounds all run on
        // the server, which syncs the result.
        if (level.field_9236) return class_1269.field_5812;
        if (case_.sealed) {
            // A null player means everyone in hearing range hears the knock, the user included.
            level.method_8396(null, pos, class_3417.field_26982, class_3419.field_15245, 0.8f, 0.6f);
            return class_1269.field_21466;
        }
        // A case hands over its key once; later uses pass.
        if (case_.taken) return class_1269.field_5811;
        class_1799 key = case_.key();
        // taken is set and synced before the stack reaches the player, so a repeat use stops at
        // the taken check.
        case_.taken = true;
        case_.changed();
        // If the inventory cannot hold the whole stack, what is left is dropped at the player.
        if (!player.method_31548().method_7394(key)) player.method_7328(key, false);
        level.method_8396(null, pos, class_3417.field_43154, class_3419.field_15245, 1.2f, 1.3f);
        return class_1269.field_21466;
    }

    /** Unseals every sealed case within {@link #REACH} of a position (server side). */
    public static void unsealNear(class_1937 level, class_2338 near) {
        // Returns on the client, so the cast to the server level below holds.
        if (level.field_9236) return;
        // Scans a 17 by 17 by 17 cube (4913 positions) centred on near, REACH 8 each way.
        for (class_2338 p : class_2338.method_10097(near.method_10069(-REACH, -REACH, -REACH),
                near.method_10069(REACH, REACH, REACH))) {
            // Checks the block first, so only reliquary positions pay for a block-entity lookup.
            if (!level.method_8320(p).method_27852(ModBlocks.RELIQUARY)) continue;
            if (level.method_8321(p) instanceof Entity case_ && case_.sealed) case_.unseal((class_3218) level);
        }
    }

    /** The case's contents: sealed or not, and whether its key was taken. */
    public static class Entity extends class_2586 {
        /**
         * Cases start sealed; only unseal clears this.
         */
        boolean sealed = true;
        boolean taken;
        /** Game time of the unsealing, for the case's opening on the client. */
        long unsealedAt;

        public Entity(class_2338 pos, class_2680 state) {
            super(ModBlockEntities.RELIQUARY, pos, state);
        }

        public boolean sealed() { return sealed; }

        public boolean taken() { return taken; }

        public long unsealedAt() { return unsealedAt; }

        /** The key the case holds, by its KEY. */
        public class_1799 key() {
            return new class_1799(ModItems.MOON_KEYS[method_11010().method_11654(KEY)]);
        }

        void unseal(class_3218 level) {
            // The seal is cleared and unsealedAt is stamped before changed(), so clients get both
            // in one sync.
            sealed = false;
            unsealedAt = level.method_8510();
            changed();
            // The effect point is the block's centre on x and z, 0.6 above its base.
            double x = field_11867.method_10263() + 0.5, y = field_11867.method_10264() + 0.6, z = field_11867.method_10260() + 0.5;
            level.method_43128(null, x, y, z, class_3417.field_14703, class_3419.field_15245, 1.0f, 1.2f);
            // 14 particles, spread 0.3, 0.4 and 0.3 blocks about that point at speed 0.03, sent
            // from the server level to clients.
            level.method_14199(class_2398.field_11207, x, y, z, 14, 0.3, 0.4, 0.3, 0.03);
        }

        void changed() {
            // Marks the entity for saving.
            method_5431();
            // A block update with the same old and new state and flag 3 sends method_38235's
            // packet to clients without changing the block; it is skipped while the entity has no
            // level.
            if (field_11863 != null) field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }

        @Override
        protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11007(tag, registries);
            tag.method_10556("sealed", sealed);
            tag.method_10556("taken", taken);
            tag.method_10544("unsealedAt", unsealedAt);
        }

        @Override
        protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11014(tag, registries);
            // A tag without sealed reads as sealed, matching the field default; a missing taken or
            // unsealedAt reads as false or 0.
            sealed = !tag.method_10545("sealed") || tag.method_10577("sealed");
            taken = tag.method_10577("taken");
            unsealedAt = tag.method_10537("unsealedAt");
        }

        @Override
        public class_2596<class_2602> method_38235() {
            // The update packet carries method_16887's tag, so clients receive sealed, taken and
            // unsealedAt.
            return class_2622.method_38585(this);
        }

        @Override
        public class_2487 method_16887(class_7225.class_7874 registries) {
            return method_38244(registries);
        }
    }
}
