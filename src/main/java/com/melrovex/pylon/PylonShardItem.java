package com.melrovex.pylon;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.grace.GraceStorage;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * The Pylon Shard. Each hit siphons Grace to its wielder, more against a target
 * the wielder has Marked.
 *
 * Right-click throws a glass sliver.
 */
public class PylonShardItem extends class_1829 {

    /**
     * Attack stats are built from the material with the given damage and speed values.
     */
    public PylonShardItem(class_1792.class_1793 properties) {
        // One damage, quick attack speed — the whole point is the on-hit Grace siphon.
        super(class_1834.field_8923, properties.method_57348(
                class_1829.method_57394(class_1834.field_8923, 1, -1.8f)));
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        // Only a server-side player siphons Grace; other attackers just take the normal sword
        // behaviour below.
        if (attacker instanceof class_3222 player
                && player.method_37908() instanceof class_3218 level) {
            // The inversion: wound -> Grace. Amount by config, multiplied if the target was Marked.
            MelrovexConfig c = MelrovexConfig.get();
            // Checking the mark also clears it if it has expired or the target is dead.
            boolean marked = ShardMarks.markedBy(target, player);
            // With a per-hit value of 2 and a multiplier of 3, a marked hit asks for 6 and an
            // unmarked hit asks for 2.
            int stolen = GraceStorage.add(player, c.pylonShardGracePerHit * (marked ? c.pylonShardMarkMultiplier : 1));
            // A marked hit always gets the loud cue, even when no Grace was added.
            if (marked) {
                // Marked hit: reveal effect on the target.
                Fx.send(level, target.method_19538(), 40, target.method_5628());
                level.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                        class_3417.field_26980, class_3419.field_15248, 1.0f, 1.6f);
            } else if (stolen > 0) {
                // A quieter cue per hit; silent when no Grace was actually taken.
                level.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                        class_3417.field_26980, class_3419.field_15248, 0.4f, 1.9f);
            }
        }
        // Called last so the normal sword handling of the hit still happens.
        return super.method_7873(stack, target, attacker);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The sliver is spawned and the sound played on the server only; the client shows nothing
        // here.
        if (!level.field_9236) {
            GlassSliver sliver = new GlassSliver(level, player);
            sliver.method_24919(player, player.method_36455(), player.method_36454(), 0.0f, 1.8f, 0.5f);
            level.method_8649(sliver);
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_43154, class_3419.field_15248, 0.8f, 1.6f);
        }
        // Set on both sides so the client also shows the cooldown.
        player.method_7357().method_7906(this, MelrovexConfig.get().pylonShardCooldown);
        // Passing the client flag makes the hand swing on the client only.
        return class_1271.method_29237(stack, level.field_9236);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        tooltip.add(class_2561.method_43471("item.melrovex.pylon_shard.desc").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43471("item.melrovex.pylon_shard.ability").method_27692(class_124.field_1062));
    }
}
