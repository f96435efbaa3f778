/*
 * Exercises three pylon features through player actions sent via class_3225. The first is a shard
 * niche that hands out one pylon shard per player. The second is a lever that turns bridge anchors
 * within range into light-bridge blocks. The third is a pylon shard whose hits store grace and
 * whose thrown sliver marks a target for larger grace gains. Results are read back from
 * inventories, block states, chat messages and grace storage. Each test removes its players and
 * placed blocks at the end.
 */
package com.melrovex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.grace.GraceStorage;
import com.melrovex.pylon.ShardMarks;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModItems;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;

import org.junit.jupiter.api.Test;

/** Pylon secrets: the shard niche and the light bridge, built at x = 12000..12999. */
class PylonTest {

    /**
     * One level is shared by all tests here; each builds at its own z (0, 20, 40) so their setups
     * stay apart.
     */
    private static final class_3218 LEVEL = TestGame.level();

    @Test
    void aShardNicheGivesEachPlayerOneShardOnly() {
        class_2338 niche = new class_2338(12000, 100, 0);
        LEVEL.method_8652(niche, ModBlocks.SHARD_NICHE.method_9564(), 3);
        class_3222 first = TestGame.player(12001.5, 100, 0.5);
        class_3222 second = TestGame.player(12001.5, 100, 1.5);

        // A second use by the same player must leave the count at one and send the claimed
        // message. Another player must still get their own shard, so claims are tracked per player
        // and the niche does not simply empty.
        use(first, niche);
        assertEquals(1, shards(first));
        use(first, niche);
        assertEquals(1, shards(first));
        assertTrue(received(first, "message.melrovex.pylon_shard.claimed"));
        use(second, niche);
        assertEquals(1, shards(second));

        TestGame.leave(first);
        TestGame.leave(second);
        LEVEL.method_8652(niche, class_2246.field_10124.method_9564(), 3);
    }

    @Test
    void usingALeverTurnsTheBridgeAnchorsInRangeIntoALightBridge() {
        class_2338 lever = new class_2338(12000, 110, 20);
        // near is offset (10, -9, -10) and far (11, 0, 0). near is farther in straight-line
        // distance (about 16.8 blocks against 11) yet it is the one converted. So the range the
        // test expects is counted per axis: 10 is inside, 11 is outside.
        class_2338 near = lever.method_10069(10, -9, -10);
        class_2338 far = lever.method_10069(11, 0, 0);
        LEVEL.method_8652(lever, class_2246.field_10363.method_9564(), 3);
        LEVEL.method_8652(near, ModBlocks.BRIDGE_ANCHOR.method_9564(), 3);
        LEVEL.method_8652(far, ModBlocks.BRIDGE_ANCHOR.method_9564(), 3);
        class_3222 player = TestGame.player(12000.5, 110, 21.5);

        use(player, lever);
        assertTrue(LEVEL.method_8320(near).method_27852(ModBlocks.LIGHT_BRIDGE));
        assertTrue(LEVEL.method_8320(far).method_27852(ModBlocks.BRIDGE_ANCHOR));

        TestGame.leave(player);
        for (class_2338 pos : new class_2338[] {lever, near, far}) {
            LEVEL.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }
    }

    @Test
    void aPylonShardTurnsHitsIntoGraceTripledOnATargetItsSliverMarked() {
        MelrovexConfig config = MelrovexConfig.get();
        class_3222 player = TestGame.player(12000.5, 100, 40.5);
        class_3222 target = TestGame.player(12003.5, 100, 40.5);
        // Yaw -90 turns the player toward +x, facing the target three blocks away, so both the
        // attack and the thrown sliver reach it.
        player.method_5808(12000.5, 100, 40.5, -90.0f, 0.0f);
        player.method_31548().method_7394(new class_1799(ModItems.GRACE_CELL));
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.PYLON_SHARD));

        player.attack(target);
        // An unmarked hit must yield exactly pylonShardGracePerHit.
        assertEquals(config.pylonShardGracePerHit, GraceStorage.total(player));

        // Using the shard in the air sends the sliver, and the method_7357 check right after
        // confirms the use went through. After 10 ticks the sliver must have reached and marked
        // the target.
        new class_3225(player).useItem(LEVEL, class_1268.field_5808);
        assertTrue(player.method_7357().method_7904(ModItems.PYLON_SHARD));
        TestGame.server().tick(10);
        assertTrue(ShardMarks.markedBy(target, player), "the sliver marks what it strikes");

        TestGame.server().tick(20);
        player.attack(target);
        // The marked hit adds perHit * multiplier on top of the first hit's perHit, so the total
        // is perHit * (1 + multiplier). With 4 and 3 that is 4 + 12 = 16.
        assertEquals(config.pylonShardGracePerHit * (1 + config.pylonShardMarkMultiplier), GraceStorage.total(player));
        TestGame.leave(player);
        TestGame.leave(target);
    }

    /**
     * Sums stack counts over every inventory slot, so a second shard shows up as 2 whether it
     * stacked or landed in another slot.
     */
    private static int shards(class_3222 player) {
        int count = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(ModItems.PYLON_SHARD)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    private static void use(class_3222 player, class_2338 pos) {
        // Assigned 8 on every call, so each use starts from the same inventory setting.
        player.method_31548().field_7545 = 8;
        // Aims at the centre of the block, as a click on it would.
        class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
        new class_3225(player).useItemOn(LEVEL, class_1268.field_5808, hit);
    }

    /**
     * Unlike lastIs in the pilgrim test, this scans the whole message history, so a match anywhere
     * counts.
     */
    private static boolean received(class_3222 player, String key) {
        for (class_2561 message : player.messages()) {
            if (message.method_10851() instanceof class_2588 t && t.method_11022().equals(key)) {
                return true;
            }
        }
        return false;
    }
}
