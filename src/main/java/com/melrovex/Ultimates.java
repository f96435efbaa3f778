package com.melrovex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.tag.convention.v2.ConventionalEntityTypeTags;
import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_8103;

/** Shared bookkeeping for ultimates: listeners, registered casts and boss checks. */
public final class Ultimates {

    /** A registered kind of cast, asked which players and entities it involves. */
    public interface Player {
        /**
         * Whether the player is currently in this cast.
         */
        boolean in(class_3222 player);

        /** Whether this cast is striking {@code entity}. */
        boolean on(class_1297 entity);

        /** Cut this cast short for {@code player}. */
        void cut(class_3222 player);
    }

    /** A boss that can be in the middle of its own ultimate. */
    public interface Boss {
        boolean inUltimate();
    }

    /** Told about every cast that starts. */
    private static final List<BiConsumer<class_3222, String>> LISTENERS = new ArrayList<>();

    /**
     * Listeners are only ever added; nothing here removes one.
     */
    public static void listen(final BiConsumer<class_3222, String> l) {
        LISTENERS.add(l);
    }

    /** A cast has begun; tells every listener. */
    public static void started(final class_3222 player, final String kind) {
        for (final var l : LISTENERS) {
            l.accept(player, kind);
        }
    }

    /**
     * Casts are queried in registration order by beingStruck and cut.
     */
    private static final List<Player> PLAYERS = new ArrayList<>();

    public static void register(final Player u) {
        PLAYERS.add(u);
    }

    /** Whether the entity is a boss busy with its own ultimate. */
    public static boolean bossBusy(class_1297 e) {
        // This is only true for entities that implement Boss; others are never busy.
        return e instanceof Boss b && b.inUltimate();
    }

    /** Whether the entity's type carries the conventional bosses tag. */
    public static boolean boss(class_1297 e) {
        return e.method_5864().method_20210(ConventionalEntityTypeTags.BOSSES);
    }

    /** Whether any registered cast is striking this entity. */
    public static boolean beingStruck(class_1297 e) {
        for (var u : PLAYERS) {
            if (u.on(e)) {
                return true;
            }
        }
        return false;
    }

    /** Cut every cast the player is in, telling them each time. */
    public static void cut(class_3222 player) {
        // Every cast the player is in is cut, with one message per cast. Two active casts give two
        // messages.
        for (var u : PLAYERS) {
            if (u.in(player)) {
                u.cut(player);
                // With true the message goes to the action bar, not the chat.
                player.method_7353(
                        class_2561.method_43471("melrovex.ultimate.cut")
                                .method_27692(class_124.field_1065),
                        true);
            }
        }
    }

    /** Tell the player the boss is busy and will not answer. */
    public static void refuse(class_3222 player, class_1297 boss) {
        player.method_7353(
                class_2561
                        .method_43469("melrovex.ultimate.busy", boss.method_5476())
                        .method_27692(class_124.field_1080),
                true);
    }

    /** Whether the damage bypasses invulnerability. */
    public static boolean unstoppable(class_1282 source) {
        return source.method_48789(class_8103.field_42242);
    }

    /** The configured share of {@code max} given back, rounded. */
    public static int refund(int max) {
        // For example, max 10 with a refund share of 0.25 gives 2.5, which rounds to 3.
        return (int) Math.round(max * MelrovexConfig.get().ultimateRefund);
    }

    private Ultimates() {}
}
