/*
 * Handles use of the bell item. On the server it starts the item's cooldown, looks up the sentinel
 * out for this player, and rings with pitches and notes that show whether one answered. Sneaking
 * cycles the sentinel's mode. Otherwise aim resolves the look into an entity or block hit, and
 * that hit decides whether to focus a creature, aim at a block in hold mode, or switch to follow.
 * Each outcome sends the player an action-bar message.
 */
package com.melrovex.ally;

import com.melrovex.MelrovexConfig;
import com.melrovex.music.Music;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

/**
 * Rings for the player's salvaged sentinel (item.melrovex.choir_bell): sneaking
 * cycles its mode; otherwise it focuses on the creature looked at, aims at a
 * block, or calls the sentinel back to follow.
 */
public class ChoirBellItem extends class_1792 {

    public ChoirBellItem(final class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1271<class_1799> method_7836(final class_1937 level, final class_1657 player, final class_1268 hand) {
        final class_1799 stack = player.method_5998(hand);
        // On the client nothing is done; sounds, cooldown and the sentinel are handled only by the
        // server level.
        if (!(level instanceof class_3218 server)) {
            return class_1271.method_22427(stack);
        }
        final var c = MelrovexConfig.get();
        // The cooldown starts before the sentinel lookup, so a ring that nobody answers still
        // costs the full cooldown.
        player.method_7357().method_7906(this, c.choirBellCooldown);
        final SalvagedSentinel sentinel = SalvagedSentinel.outFor(server.method_8503(), player.method_5667());
        ring(server, player, sentinel != null);
        if (sentinel == null) {
            player.method_7353(
                    class_2561.method_43471("message.melrovex.choir_bell.none"), true);
            return class_1271.method_22428(stack);
        }
        // Sneaking is checked before any aim is traced, so a sneaking ring only cycles the mode,
        // whatever the player looks at.
        if (player.method_21823()) {
            sentinel.cycleMode(player);
            return class_1271.method_22428(stack);
        }
        // A creature looked at becomes the focus; a block looked at in mode 2
        // becomes the aim; anything else sends the sentinel back to following.
        final class_239 aim = aim(player, c.choirBellReach);
        // If focus returns false for an entity hit, the block branch cannot match either, so the
        // sentinel is set to follow.
        if (aim instanceof class_3966 eh
                && eh.method_17782() instanceof class_1309 target
                && sentinel.focus(target)) {
            player.method_7353(class_2561.method_43469(
                    "message.melrovex.choir_bell.focus", target.method_5476()), true);
        } else if (aim instanceof class_3965 bh
                && bh.method_17783() == class_239.class_240.field_1332
                && sentinel.mode() == SalvagedSentinel.HOLD) {
            // Reached only for a true block hit while holding; a miss, which aim also returns as a
            // block result, ends in follow instead.
            sentinel.aimAt(bh.method_17777());
            player.method_7353(
                    class_2561.method_43471("message.melrovex.choir_bell.aim"), true);
        } else {
            sentinel.setMode(SalvagedSentinel.FOLLOW);
            player.method_7353(
                    class_2561.method_43471("message.melrovex.salvaged_sentinel.follow"), true);
        }
        return class_1271.method_22428(stack);
    }

    private static void ring(final class_3218 level, final class_1657 player, final boolean answered) {
        final class_243 at = player.method_19538().method_1031(0, 1.4, 0);
        // Higher pitches mark an answered ring, for example 1.9 against 1.3 for this first sound.
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                class_3417.field_17265, class_3419.field_15248, 0.5f,
                answered ? 1.9f : 1.3f);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                class_3417.field_26980, class_3419.field_15248, 1f,
                answered ? 1.5f : 0.9f);
        Music.play(level, at, Music.Kind.NOTE, answered ? 18 : 6);
    }

    /** What the look points at; an entity nearer than the hit block wins. */
    static class_239 aim(final class_1657 player, final double reach) {
        // The cast stops at the first block within reach, and the entity search then spans only up
        // to that point, so a creature behind a wall is not picked.
        final class_243 eye = player.method_33571();
        final class_243 look = player.method_5828(1f);
        final class_243 end = eye.method_1019(look.method_1021(reach));
        final class_3965 block = player.method_37908().method_17742(new class_3959(
                eye, end, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player));
        // With reach 20 and a block hit 6 away, max is 6, so only entities within 6 along the look
        // count; on a miss the full 20 is used.
        final double max = block.method_17783() == class_239.class_240.field_1333
                ? reach : block.method_17784().method_1022(eye);
        // The player's box is stretched along the look by max and grown by 1 on each side, which
        // bounds the entities tested against the ray.
        final class_238 box = player.method_5829()
                .method_18804(look.method_1021(max)).method_1014(1);
        final class_3966 entity = class_1675.method_18077(player.method_37908(), player,
                eye, eye.method_1019(look.method_1021(max)), box,
                e -> e instanceof class_1309 && e.method_5863() && !e.method_7325()
                        // sentinels are never picked as targets
                        && !(e instanceof SalvagedSentinel));
        return entity != null ? entity : block;
    }

    @Override
    public void method_7851(final class_1799 stack, final class_1792.class_9635 context,
                           final List<class_2561> tooltip, final class_1836 flag) {
        // Adds one translated line per key, ring then sneak, both with the same formatting.
        for (final String line : new String[]{"ring", "sneak"}) {
            tooltip.add(class_2561.method_43471("item.melrovex.choir_bell." + line)
                    .method_27692(class_124.field_1080));
        }
    }
}
