/*
 * A one-shot brake lever: a block with a PULLED state and a block entity that stores one linked
 * drive position. On the server, the first use sets PULLED, plays two sounds, shows a message and
 * tells the drive at the stored position that it was braked. Every later use only shows the
 * already-thrown message. The link is set through Entity.link and saved as a packed long, so it
 * lasts across reloads.
 */
package com.melrovex.chasm;

import com.mojang.serialization.MapCodec;
import com.melrovex.furnish.FurnishingBlock;
import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2383;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_7225;

/**
 * A brake lever linked to a {@link DriveBlock}. Using it throws the brake once and tells
 * the linked drive; after that it only reports that it is already thrown.
 */
public class DriveBrakeBlock extends FurnishingBlock implements class_2343 {

    public static final MapCodec<DriveBrakeBlock> CODEC = method_54094(DriveBrakeBlock::new);
    /** Whether the brake has been thrown. */
    public static final class_2746 PULLED = class_2746.method_11825("pulled");

    public DriveBrakeBlock(class_4970.class_2251 properties) {
        // The outline is given in block fractions: 3/16 to 13/16 across x, 0 to 15/16 high, and
        // 5/16 to 11/16 across z.
        super(properties, class_259.method_1081(0.1875, 0.0, 0.3125, 0.8125, 0.9375, 0.6875),
                FurnishingBlock.Effect.NONE, null, 0, false);
        method_9590(method_9564().method_11657(PULLED, false));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
        builder.method_11667(PULLED);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new Entity(pos, state);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        // Clients return success at once, so the sounds, the state change and the drive call run
        // only on the server; that is also why the later cast to the server level holds.
        if (level.field_9236)
            return class_1269.field_5812;

        // Once thrown, the lever stays thrown.
        if (state.method_11654(PULLED)) {
            player.method_7353(class_2561.method_43471("message.melrovex.drive_brake.thrown"), true);
            return class_1269.field_21466;
        }
        level.method_8652(pos, state.method_11657(PULLED, true), 3);
        level.method_8396(null, pos, class_3417.field_14785, class_3419.field_15245, 0.6f, 0.6f);
        level.method_8396(null, pos, class_3417.field_14962, class_3419.field_15245, 1f, 0.5f);
        player.method_7353(class_2561.method_43471("message.melrovex.drive_brake.throw"), true);

        // Tell the linked drive that it has been braked.
        if (level.method_8321(pos) instanceof Entity brake
            && brake.drive != null
            && level.method_8321(brake.drive) instanceof DriveBlock.Entity drive)
            drive.braked((class_3218) level);
        return class_1269.field_21466;
    }

    /**
     * Holds the drive link. The block type stays the same when PULLED changes, so this entity is
     * kept and the lookup in the use handler still finds it.
     */
    public static class Entity extends class_2586 {

        /** Position of the linked drive, or null if unlinked. */
        class_2338 drive;

        public Entity(class_2338 pos, class_2680 state) {
            super(ModBlockEntities.DRIVE_BRAKE, pos, state);
        }

        public void link(class_2338 drive) {
            this.drive = drive;
            method_5431();
        }

        @Override
        protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
            super.method_11007(nbt, registries);
            if (drive != null)
                nbt.method_10544("drive", drive.method_10063());
        }

        @Override
        protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
            super.method_11014(nbt, registries);
            // A missing key reads back as null, which matches the write side: it skips the key for
            // an unlinked lever.
            drive = nbt.method_10545("drive") ? class_2338.method_10092(nbt.method_10537("drive")) : null;
        }
    }
}
