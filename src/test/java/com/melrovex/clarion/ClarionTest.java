/*
 * Exercises the Clarion on a shared server, with each test at its own x: its tooltip, bar and
 * damage, the Heavens form, the song with its Requiem and Lullaby, the Fanfare, and on the client
 * side the crescendo key and the lulled marker. Server-only tests build a player with wielder()
 * and drive the song through input(), which sends payloads as a client would, while ticking the
 * server through TestGame. The last two tests use Knot.player() and Knot.tick() so that client
 * state such as ClarionStance and LulledClient also updates. Awake and resonance are read through
 * ClarionItem from the very stack object that was handed to the player.
 */
package com.melrovex.clarion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.client.clarion.ClarionStance;
import com.melrovex.client.clarion.LulledClient;
import com.melrovex.client.tithe.TitheSuitClient;
import com.melrovex.prism.PrismCrescendo;
import com.melrovex.tithe.TitheItem;
import com.melrovex.tithe.TitheSuit;
import com.melrovex.spire.CenserPriest;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.impl.networking.LocalPayloads;
import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_5134;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

/** The Clarion: the Heavens, the song (Requiem and Lullaby), the Fanfare. Area x 53000-55999. */
class ClarionTest {

    /**
     * Both fields are fixed when the class loads and are shared by every test.
     */
    private static final class_3218 LEVEL = TestGame.level();
    /**
     * Limits and timings come from this config, so the assertions hold for whatever values it
     * carries.
     */
    private static final MelrovexConfig CFG = MelrovexConfig.get();

    private static CenserPriest foe(double x, double y, double z) {
        CenserPriest mob = ModEntities.CENSER_PRIEST.method_5883(LEVEL);
        mob.method_5814(x, y, z);
        mob.method_5977(true);
        mob.method_5875(true);
        // Adds a 200 modifier with operation field_6328 to field_23716 and then sets health to
        // 200, so the foe survives several measured hits.
        mob.method_5996(class_5134.field_23716).method_26837(new net.minecraft.class_1322(
                com.melrovex.Melrovex.id("test_health"), 200.0, net.minecraft.class_1322.class_1323.field_6328));
        mob.method_6033(200f);
        LEVEL.method_8649(mob);
        return mob;
    }

    private static class_3222 wielder(double x, class_1799 stack) {
        class_3222 player = TestGame.player(x, 100, 0.5);
        player.method_5875(true);
        player.method_36456(0f);
        player.method_36457(0f);
        player.setItemInHand(class_1268.field_5808, stack);
        // Thirty ticks pass between putting the item in hand and the first swing or use.
        TestGame.server().tick(30);
        return player;
    }

    private static class_1799 clarion(boolean awake, int halos, int resonance) {
        class_1799 stack = new class_1799(ModItems.CLARION);
        class_9279.method_57452(class_9334.field_49628, stack, t -> {
            t.method_10556(ClarionItem.AWAKE, awake);
            t.method_10569(ClarionItem.HALOS, halos);
            t.method_10569(ClarionItem.RESONANCE, resonance);
        });
        return stack;
    }

    private static void swing(class_3222 player, class_1309 target) {
        // Runs the Fabric attack callback first, as a real attack does; the normal attack follows
        // only on field_5811, so any other result, such as the field_5814 the Requiem test expects
        // on a pinned foe, stops the hit.
        class_1269 result = AttackEntityCallback.EVENT.invoker().interact(player, LEVEL, class_1268.field_5808,
                target, null);
        if (result == class_1269.field_5811) {
            player.attack(target);
        }
    }

    private static void input(class_3222 player, int action, int key) {
        // The payload goes through LocalPayloads as if the player's client had sent it, so the
        // server handler for ClarionSong.Input runs.
        LocalPayloads.sendToServer(player, new ClarionSong.Input(action, key));
    }

    /** Raises the Clarion and enters six notes, three ticks apart. */
    private static void play(class_3222 player, int... notes) {
        input(player, ClarionSong.Input.START, 0);
        // One tick beyond the raise time ensures the Clarion is raised before the first note; the
        // loop accepts any number of notes.
        TestGame.server().tick(CFG.clarionRaiseTicks + 1);
        for (int note : notes) {
            input(player, ClarionSong.Input.NOTE, note);
            TestGame.server().tick(CFG.clarionNoteGap);
        }
    }

    private static void until(BooleanSupplier done, int most) {
        // Ends early once done holds, otherwise after most ticks; the assertion after the loop is
        // what fails a test that times out.
        for (int i = 0; i < most && !done.getAsBoolean(); i++) {
            TestGame.server().tick(1);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean received(class_3222 player, String key) {
        // Searches every message, not only the newest, and skips any whose content is not a
        // class_2588.
        for (class_2561 message : player.messages()) {
            if (message.method_10851() instanceof class_2588 t && t.method_11022().equals(key)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> tooltip(class_1799 stack) {
        List<class_2561> lines = new ArrayList<>();
        ModItems.CLARION.method_7851(stack, class_1792.class_9635.EMPTY, lines, class_1836.NORMAL);
        // Every line is cast to class_2588, so a tooltip line of any other content type would
        // throw here.
        return lines.stream().map(l -> ((class_2588) l.method_10851()).method_11022()).toList();
    }

    @Test
    void theClarionHitsWithItsConfiguredDamageAndShowsItsTrialUntilAwakeThenItsResonance() {
        class_1799 dormant = clarion(false, 7, 0);
        assertTrue(tooltip(dormant).contains("item.melrovex.clarion.trial"));
        assertFalse(tooltip(dormant).contains("item.melrovex.clarion.resonance"));
        assertFalse(ModItems.CLARION.method_31567(dormant));
        class_1799 awake = clarion(true, 0, CFG.clarionResonanceMax);
        assertTrue(tooltip(awake).contains("item.melrovex.clarion.resonance"));
        assertTrue(ModItems.CLARION.method_31567(awake));
        // Full resonance fills the bar: 13 is the top of the 0 to 13 step range that item bars
        // use.
        assertEquals(13, ModItems.CLARION.method_31569(awake));
        assertFalse(ModItems.CLARION.method_7886(awake));

        class_3222 player = wielder(53500.5, awake);
        assertEquals(CFG.clarionDamage, player.method_45325(class_5134.field_23721), 1e-6);
        TestGame.leave(player);
    }

    @Test
    void theHeavensFormSendsAHaloPerChargedHitThenAFinaleAndCoolsDown() {
        // Starting one halo short of clarionAwakenHalos, the single charged hit below is the one
        // that awakens the item.
        class_1799 stack = clarion(false, CFG.clarionAwakenHalos - 1, 0);
        class_3222 player = wielder(53000.5, stack);
        CenserPriest target = foe(53000.5, 100, 3.5);
        double base = player.method_45325(class_5134.field_23721);
        class_3225 game = new class_3225(player);
        game.useItem(LEVEL, class_1268.field_5808);
        // The form needs the call phase and then the descend phase, plus one spare tick.
        TestGame.server().tick(CFG.clarionCallTicks + CFG.clarionDescendTicks + 1);
        assertTrue(ClarionHeavens.inForm(player));
        assertEquals(base + CFG.clarionFormBonus, player.method_45325(class_5134.field_23721), 1e-6);

        swing(player, target);
        float hp = target.method_6032();
        // Damage lands only after the dive, so health is checked clarionDiveTicks + 1 ticks after
        // the swing.
        TestGame.server().tick(CFG.clarionDiveTicks + 1);
        assertTrue(target.method_6032() < hp);
        assertTrue(ClarionItem.awake(stack));
        assertTrue(received(player, "item.melrovex.clarion.awakens"));
        assertEquals(0, ClarionItem.resonance(stack));

        hp = target.method_6032();
        // A second use leaves the form at once; the finale then hurts the target and raises
        // resonance from 0 to 2 * clarionResonanceHalo, sets the cooldown and removes the bonus.
        game.useItem(LEVEL, class_1268.field_5808);
        assertFalse(ClarionHeavens.inForm(player));
        TestGame.server().tick(CFG.clarionDiveTicks + 8);
        assertTrue(target.method_6032() < hp);
        assertEquals(2 * CFG.clarionResonanceHalo, ClarionItem.resonance(stack));
        assertTrue(player.method_7357().method_7904(ModItems.CLARION));
        assertEquals(base, player.method_45325(class_5134.field_23721), 1e-6);
        TestGame.leave(player);
        target.method_31472();
    }

    @Test
    void theSongNeedsAnAwakeFullClarionAndSneakingCancelsItWhileRaised() {
        class_3222 player = wielder(53100.5, clarion(false, 0, 0));
        input(player, ClarionSong.Input.START, 0);
        assertTrue(received(player, "item.melrovex.clarion.silent"));
        // Awake but one short of clarionResonanceMax gives the unready message and no song.
        player.setItemInHand(class_1268.field_5808, clarion(true, 0, CFG.clarionResonanceMax - 1));
        input(player, ClarionSong.Input.START, 0);
        assertTrue(received(player, "item.melrovex.clarion.unready"));
        assertFalse(ClarionSong.playing(player));

        class_1799 full = clarion(true, 0, CFG.clarionResonanceMax);
        player.setItemInHand(class_1268.field_5808, full);
        input(player, ClarionSong.Input.START, 0);
        assertTrue(ClarionSong.playing(player));
        // Cancelling while raised stops the song and spends no resonance.
        input(player, ClarionSong.Input.CANCEL, 0);
        assertFalse(ClarionSong.playing(player));
        assertEquals(CFG.clarionResonanceMax, ClarionItem.resonance(full));
        TestGame.leave(player);
    }

    @Test
    void lowNotesPlayTheRequiemThatPinsAndPiercesTheLockedFoeThenLeaveTheForm() {
        class_1799 stack = clarion(true, 0, CFG.clarionResonanceMax);
        class_3222 player = wielder(53200.5, stack);
        CenserPriest target = foe(53200.5, 100, 4.5);
        float hp = target.method_6032();
        double base = player.method_45325(class_5134.field_23721);
        play(player, ClarionSong.BACK, ClarionSong.RIGHT, ClarionSong.BACK, ClarionSong.RIGHT,
                ClarionSong.BACK, ClarionSong.LEFT);
        // This low sequence is the Requiem, and playing it spends all resonance within 20 ticks.
        until(() -> ClarionItem.resonance(stack) == 0, 20);

        until(() -> target.method_6059(ModEffects.PINNED), 200);
        float mine = player.method_6032();
        // While the foe is pinned, its damage to the player is refused, and the player's attack
        // callback returns field_5814, so swing() could not hit it.
        assertFalse(player.method_5643(LEVEL.method_48963().method_48812(target), 4f));
        assertEquals(mine, player.method_6032(), 1e-3);
        assertEquals(class_1269.field_5814, AttackEntityCallback.EVENT.invoker().interact(player, LEVEL,
                class_1268.field_5808, target, null));

        until(() -> !target.method_6059(ModEffects.PINNED), 200);
        assertTrue(target.method_6032() < hp);
        // After the pin and the hit, the player gains CODA, the Requiem form, a field_5898 effect
        // and clarionCadenceBonus on attack damage.
        until(() -> player.method_6059(ModEffects.CODA), 100);
        assertTrue(ClarionRequiem.inForm(player));
        assertTrue(player.method_6059(class_1294.field_5898));
        assertEquals(base + CFG.clarionCadenceBonus, player.method_45325(class_5134.field_23721), 1e-6);
        float before = target.method_6032();
        // One dirge period plus a tick must lower the target's health.
        TestGame.server().tick(CFG.clarionDirgeEvery + 1);
        assertTrue(target.method_6032() < before);

        TestGame.server().tick(CFG.clarionRequiemFormTicks);
        assertFalse(player.method_6059(ModEffects.CODA));
        assertEquals(base, player.method_45325(class_5134.field_23721), 1e-6);
        TestGame.leave(player);
        target.method_31472();
    }

    @Test
    void highNotesPlayTheLullabyThatHoldsMobsThenStrikesAndLullsThemUntilStruck() {
        class_3222 player = wielder(53300.5, clarion(true, 0, CFG.clarionResonanceMax));
        CenserPriest mob = foe(53300.5, 100, 6.5);
        CenserPriest far = foe(53300.5, 100, 40.5);
        // The mob targets the player first, so it shows when the Lullaby clears the target.
        mob.method_5980(player);
        float hp = mob.method_6032();
        play(player, ClarionSong.FORWARD, ClarionSong.LEFT, ClarionSong.FORWARD, ClarionSong.LEFT,
                ClarionSong.FORWARD, ClarionSong.BACK);
        until(() -> mob.method_6059(ModEffects.PINNED), 200);
        assertNull(mob.method_5968());
        // The foe at 40 blocks lies beyond the Lullaby's hold, while the one at 6 blocks is
        // pinned.
        assertFalse(far.method_6059(ModEffects.PINNED));

        until(() -> mob.method_6059(ModEffects.LULLED), 200);
        assertTrue(mob.method_6032() < hp);
        assertEquals(0.0, mob.method_45325(class_5134.field_23719), 1e-9);
        // The pin wears off within ClarionLullaby.WAVE + 2 ticks, yet the mob stays lulled.
        until(() -> !mob.method_6059(ModEffects.PINNED), ClarionLullaby.WAVE + 2);
        assertTrue(mob.method_6059(ModEffects.LULLED));

        // Both hits are bare-handed and ten ticks apart, so the waking hit is compared on equal
        // terms with a plain one.
        player.setItemInHand(class_1268.field_5808, class_1799.field_8037);
        TestGame.server().tick(10);
        // field_6008 is zeroed before each measured hit in this class, as here.
        mob.field_6008 = 0;
        float before = mob.method_6032();
        swing(player, mob);
        float waking = before - mob.method_6032();
        assertFalse(mob.method_6059(ModEffects.LULLED));
        TestGame.server().tick(10);
        mob.field_6008 = 0;
        before = mob.method_6032();
        swing(player, mob);
        // The hit that wakes the mob must deal more than the plain hit after it.
        assertTrue(waking > before - mob.method_6032());
        TestGame.leave(player);
        mob.method_31472();
        far.method_31472();
    }

    @Test
    void theThirdQuickChargedHitIsAFanfareWithBonusDamageForThatHitOnly() {
        class_1799 stack = clarion(true, 0, 0);
        class_3222 player = wielder(53400.5, stack);
        CenserPriest target = foe(53400.5, 100, 2.5);
        double base = player.method_45325(class_5134.field_23721);
        float[] taken = new float[3];
        for (int i = 0; i < 3; i++) {
            float hp = target.method_6032();
            target.field_6008 = 0;
            swing(player, target);
            taken[i] = hp - target.method_6032();
            if (i < 2) {
                assertEquals(base, player.method_45325(class_5134.field_23721), 1e-6);
            }
            TestGame.server().tick(30);
        }
        // The third hit deals more than the second, but the attribute is back at base, so the
        // bonus covered that hit alone.
        assertTrue(taken[2] > taken[1]);
        assertEquals(base, player.method_45325(class_5134.field_23721), 1e-6);
        // Three hits give four shares of clarionResonanceHit.
        assertEquals(4 * CFG.clarionResonanceHit, ClarionItem.resonance(stack));

        // After clarionFanfareGap the count lapses, and the next hit deals exactly what the plain
        // second hit did.
        TestGame.server().tick(CFG.clarionFanfareGap + 1);
        float hp = target.method_6032();
        target.field_6008 = 0;
        swing(player, target);
        assertEquals(taken[1], hp - target.method_6032(), 1e-3);
        TestGame.leave(player);
        target.method_31472();
    }

    @Test
    void theCrescendoKeySendsTheHeldWeaponsStartAndMovementKeysBecomeNotesUntilSneakCancels() {
        TestGame.server();
        class_3222 me = Knot.player();
        class_243 was = me.method_19538();
        me.method_5814(54000.5, 100, 0.5);
        class_310 mc = class_310.method_1551();
        // Finds the crescendo binding by its name; orElseThrow fails the test if it is absent.
        class_304 key = class_304.all().stream().filter(k -> k.name().equals("key.melrovex.crescendo"))
                .findFirst().orElseThrow();
        me.setItemInHand(class_1268.field_5808, clarion(true, 0, CFG.clarionResonanceMax));
        key.click();
        Knot.tick();
        assertTrue(ClarionSong.playing(me));
        assertTrue(ClarionStance.playing(mc.field_1724));
        for (int i = 0; i < CFG.clarionRaiseTicks + 2; i++) {
            Knot.tick();
        }
        // The stance records field_1913 as ClarionSong.LEFT, as the next two assertions check.
        mc.field_1690.field_1913.click();
        Knot.tick();
        assertEquals(1, ClarionStance.stance(me.method_5628()).count);
        assertEquals(ClarionSong.LEFT, ClarionStance.stance(me.method_5628()).notes[0]);
        // Holding field_1832 for one tick cancels; the server song stops at once and the client
        // stance one tick later.
        mc.field_1690.field_1832.setDown(true);
        Knot.tick();
        mc.field_1690.field_1832.setDown(false);
        assertFalse(ClarionSong.playing(me));
        Knot.tick();
        assertFalse(ClarionStance.playing(mc.field_1724));

        // The same key with an awakened Tithe at full spiral starts its suit in BUILD on both
        // server and client.
        class_1799 tithe = TitheItem.awakened(new class_1799(ModItems.TITHE));
        class_9279.method_57452(class_9334.field_49628, tithe, t -> t.method_10569("TitheSpiral", CFG.titheSpiralMax));
        me.setItemInHand(class_1268.field_5808, tithe);
        key.click();
        Knot.tick();
        assertEquals(TitheSuit.BUILD, TitheSuit.phase(me));
        assertEquals(TitheSuit.BUILD, TitheSuitClient.view(mc.field_1724).phase());

        me.setItemInHand(class_1268.field_5808, new class_1799(ModItems.PRISM_EDGE));
        // Switching to the Prism Edge and waiting titheSuitApart + 2 ticks ends the suit, which
        // shows as phase -1.
        for (int i = 0; i < CFG.titheSuitApart + 2; i++) {
            Knot.tick();
        }
        assertEquals(-1, TitheSuit.phase(me));
        // A freshly made Prism Edge answers the key with the asleep message and no crescendo.
        key.click();
        Knot.tick();
        assertTrue(received(me, "item.melrovex.prism_edge.asleep"));
        assertFalse(PrismCrescendo.active(me));
        // Empties the hand and restores the shared player, then ticks so the client catches up.
        me.setItemInHand(class_1268.field_5808, class_1799.field_8037);
        me.method_5814(was.field_1352, was.field_1351, was.field_1350);
        Knot.tick();
    }

    @Test
    void theSingersClientMarksALulledMobUntilAHitWakesIt() {
        TestGame.server();
        class_3222 me = Knot.player();
        class_243 was = me.method_19538();
        // Yaw and pitch 0 face the player the same way wielder() does, toward the foe at z 5.5.
        me.method_5808(54500.5, 100, 0.5, 0f, 0f);
        me.setItemInHand(class_1268.field_5808, clarion(true, 0, CFG.clarionResonanceMax));
        CenserPriest mob = foe(54500.5, 100, 5.5);
        input(me, ClarionSong.Input.START, 0);
        for (int i = 0; i < CFG.clarionRaiseTicks + 1; i++) {
            Knot.tick();
        }
        // These notes end on LEFT, unlike the server Lullaby test's BACK, and must still lull the
        // mob.
        for (int note : new int[] {ClarionSong.FORWARD, ClarionSong.LEFT, ClarionSong.FORWARD, ClarionSong.LEFT,
                ClarionSong.FORWARD, ClarionSong.LEFT}) {
            input(me, ClarionSong.Input.NOTE, note);
            for (int i = 0; i < CFG.clarionNoteGap; i++) {
                Knot.tick();
            }
        }
        for (int i = 0; i < 300 && !mob.method_6059(ModEffects.LULLED); i++) {
            Knot.tick();
        }
        assertTrue(mob.method_6059(ModEffects.LULLED));
        // The client marks the mob by its method_5628 id once the server has lulled it.
        assertTrue(LulledClient.lulled(mob.method_5628()));
        for (int i = 0; i < 30; i++) {
            Knot.tick();
        }
        mob.field_6008 = 0;
        swing(me, mob);
        // A single swing clears the client mark.
        assertFalse(LulledClient.lulled(mob.method_5628()));
        me.setItemInHand(class_1268.field_5808, class_1799.field_8037);
        me.method_5808(was.field_1352, was.field_1351, was.field_1350, 0f, 0f);
        mob.method_31472();
        Knot.tick();
    }
}
