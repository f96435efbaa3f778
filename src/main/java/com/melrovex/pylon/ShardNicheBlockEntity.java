package com.melrovex.pylon;

import com.melrovex.registry.ModBlockEntities;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

/** Records which players have taken their shard from this niche. */
public class ShardNicheBlockEntity extends class_2586 {

    private final Set<UUID> claimed = new HashSet<>();

    public ShardNicheBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.SHARD_NICHE, pos, state);
    }

    /** @return true if this call was the player's first claim on this niche. */
    public boolean claim(UUID player) {
        // A repeat claim changes nothing and does not mark the entity as changed.
        if (!claimed.add(player)) return false;
        // Marked as changed so the new claimer is saved.
        method_5431();
        return true;
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 r) {
        super.method_11007(nbt, r);
        class_2499 list = new class_2499();
        for (UUID id : claimed) {
            list.add(class_2512.method_25929(id));
        }
        nbt.method_10566("claimed", list);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 r) {
        super.method_11014(nbt, r);
        // Cleared first so loading replaces the set and never merges with earlier entries.
        claimed.clear();
        // 11 = int array tags, as UUIDs are stored
        for (class_2520 tag : nbt.method_10554("claimed", 11)) {
            claimed.add(class_2512.method_25930(tag));
        }
    }
}
