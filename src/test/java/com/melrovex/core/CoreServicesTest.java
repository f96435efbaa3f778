/*
 * Covers the shared services in the mod's root and music packages. Ultimates decides which casts a
 * cut affects, sends translated messages on a cut or a refusal, computes refunds, and tells
 * unstoppable damage apart. ChampionCores drops one core per fighter on a ring around a point, or
 * a single untied core at the point when there are no fighters. Music calls its listeners on horn
 * use and note block use; the listener registered in the static block appends each call to HEARD,
 * which the music test clears before each action. keys reads the translation keys of a player's
 * messages so the Ultimates test can check what each player was told.
 */
package com.melrovex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.ChampionCores;
import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.Ultimates;
import com.melrovex.music.Music;
import com.melrovex.registry.ModItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2428;
import net.minecraft.class_2588;
import net.minecraft.class_2680;
import net.minecraft.class_238;
import net.minecraft.class_2246;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.junit.jupiter.api.Test;

/** The shared services of the mod's root and music packages: ultimates, champion cores, the music bus. */
class CoreServicesTest {

    /**
     * Each entry holds the position, kind and note of one Music call. The list is shared by every
     * test in the class, so it is cleared before each check.
     */
    private static final List<Object[]> HEARD = new ArrayList<>();

    static {
        // Registered once per class load, so each later horn or note block use adds one entry to
        // HEARD.
        Music.listen((level, at, kind, note) -> HEARD.add(new Object[] {at, kind, note}));
    }

    private static List<String> keys(class_3222 player) {
        List<String> keys = new ArrayList<>();
        for (var message : player.messages()) {
            if (message.method_10851() instanceof class_2588 t) {
                keys.add(t.method_11022());
            }
        }
        return keys;
    }

    @Test
    void cuttingAPlayersUltimatesCutsEachCastTheyAreInAndTellsThem() {
        class_3222 caster = TestGame.player(1300.5, 64, 0.5);
        class_3222 other = TestGame.player(1300.5, 64, 5.5);
        Set<class_3222> cut = new HashSet<>();
        // The registered ultimate has caster in a cast and other struck by it, until caster is
        // cut.
        Ultimates.register(new Ultimates.Player() {
            @Override
            public boolean in(class_3222 player) {
                return player == caster && !cut.contains(player);
            }

            @Override
            public boolean on(class_1297 entity) {
                return entity == other && !cut.contains(caster);
            }

            @Override
            public void cut(class_3222 player) {
                cut.add(player);
            }
        });
        assertTrue(Ultimates.beingStruck(other));

        // Cutting the struck player changes nothing and sends no message, because only a player
        // who is in a cast gets cut.
        Ultimates.cut(other);
        assertTrue(cut.isEmpty());
        assertFalse(keys(other).contains("melrovex.ultimate.cut"));

        // Cutting the caster cuts that cast, tells the caster, and ends the strike on other.
        Ultimates.cut(caster);
        assertEquals(Set.of(caster), cut);
        assertTrue(keys(caster).contains("melrovex.ultimate.cut"));
        assertFalse(Ultimates.beingStruck(other));

        Ultimates.refuse(caster, other);
        assertTrue(keys(caster).contains("melrovex.ultimate.busy"));
        // The refund is 40 × ultimateRefund rounded; for example, a refund of 0.5 gives 20.
        assertEquals(Math.round(40 * MelrovexConfig.get().ultimateRefund), Ultimates.refund(40));
        class_3218 level = TestGame.level();
        // An out_of_world source counts as unstoppable, while the source built from other with
        // method_48802 does not.
        assertTrue(Ultimates.unstoppable(level.method_48963().source(net.minecraft.class_5321.method_29179(
                net.minecraft.class_7924.field_42534, net.minecraft.class_2960.method_60656("out_of_world")))));
        assertFalse(Ultimates.unstoppable(level.method_48963().method_48802(other)));
        TestGame.leave(caster);
        TestGame.leave(other);
    }

    @Test
    void aChampionsCoreDropsOncePerFighterInARingTiedToEachOrOnceUntiedForNobody() {
        class_3218 level = TestGame.level();
        class_3222 a = TestGame.player(1400.5, 64, 0.5);
        class_3222 b = TestGame.player(1402.5, 64, 0.5);
        class_243 at = new class_243(1400.5, 66, 10.5);
        class_238 around = new class_238(1390, 60, 0, 1411, 70, 21);

        // With two fighters, two cores drop. Each lies championCoreRing from at, is held in place
        // with zero velocity, and is tied to a different fighter's uuid.
        ChampionCores.drop(level, at, ModItems.HERALD_CORE, List.of(a, b));
        List<class_1542> cores = level.method_8390(class_1542.class, around,
                e -> e.item().method_31574(ModItems.HERALD_CORE));
        assertEquals(2, cores.size());
        double ring = MelrovexConfig.get().championCoreRing;
        Set<Object> owners = new HashSet<>();
        for (class_1542 core : cores) {
            owners.add(core.target());
            assertEquals(ring, core.method_19538().method_1022(at), 1e-6);
            assertTrue(core.method_5740());
            assertEquals(class_243.field_1353, core.method_18798());
        }
        assertEquals(Set.of(a.method_5667(), b.method_5667()), owners);
        cores.forEach(class_1297::method_31472);

        // With no fighters, a single core drops exactly at at, with a null target.
        ChampionCores.drop(level, at, ModItems.HERALD_CORE, List.of());
        cores = level.method_8390(class_1542.class, around, e -> e.item().method_31574(ModItems.HERALD_CORE));
        assertEquals(1, cores.size());
        assertNull(cores.getFirst().target());
        assertEquals(at, cores.getFirst().method_19538());
        cores.forEach(class_1297::method_31472);
        TestGame.leave(a);
        TestGame.leave(b);
    }

    @Test
    void hornCallsAndTunedNotesReachTheMusicBus() {
        class_3218 level = TestGame.level();
        class_3222 player = TestGame.player(1500.5, 64, 0.5);
        HEARD.clear();
        player.setItemInHand(class_1268.field_5808, new class_1799(class_1802.GOAT_HORN));
        // Using a goat horn must reach the bus once, as a CALL at the player's position.
        new class_3225(player).useItem(level, class_1268.field_5808);
        assertEquals(1, HEARD.size());
        assertEquals(player.method_19538(), HEARD.getFirst()[0]);
        assertEquals(Music.Kind.CALL, HEARD.getFirst()[1]);
        player.setItemInHand(class_1268.field_5808, class_1799.field_8037);

        HEARD.clear();
        class_2338 pos = new class_2338(1500, 64, 4);
        // The note block is built directly from default settings, set in the level, then used on
        // its top face. The bus must get one NOTE at the hit's position, carrying the block's
        // field_11324 value as the note.
        class_2428 noteBlock = new class_2428(class_4970.class_2251.method_9637());
        level.method_8652(pos, noteBlock.method_9564(), 3);
        new class_3225(player).useItemOn(level, class_1268.field_5808,
                new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false));
        assertEquals(1, HEARD.size());
        assertEquals(class_243.method_24953(pos), HEARD.getFirst()[0]);
        assertEquals(Music.Kind.NOTE, HEARD.getFirst()[1]);
        assertEquals(level.method_8320(pos).method_11654(class_2428.field_11324), HEARD.getFirst()[2]);
        level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        TestGame.leave(player);
    }
}
