/*
 * Exercises the light blocks and the light items in the shared test level. Each test places blocks
 * through set, advances the server by a few ticks, and reads the bellstone's LIT flag or its
 * attunement. Player actions go through the same item-use path the game uses, via use or useItem
 * on a player from TestGame. Tests that change shared state put it back afterwards: they clear
 * blocks with clear, remove players with TestGame.leave, and restore the level time in a finally
 * block.
 */
package com.melrovex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.grace.GraceStorage;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.LightFontBlock;
import com.melrovex.light.LightSourceBlockEntity;
import com.melrovex.light.MirrorBlock;
import com.melrovex.light.MirrorFacing;
import com.melrovex.light.SkyLensBlock;
import com.melrovex.light.WardGlintBlock;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModItems;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;

import org.junit.jupiter.api.Test;

/** Light fonts, bellstones, mirrors and the Dawnlens, built at x = 10000..10999. */
class LightTest {

    /**
     * The level is shared with the other test classes, so each test builds on its own z row from x
     * 10000.
     */
    private static final class_3218 LEVEL = TestGame.level();

    @Test
    void aFontsBeamRingsABellstoneUntilABlockCutsItOff() {
        class_2338 font = new class_2338(10000, 100, 0);
        class_2338 bell = font.method_10069(5, 0, 0);
        class_2338 gap = font.method_10069(3, 0, 0);
        set(font, ModBlocks.LIGHT_FONTS[0].method_9564().method_11657(LightFontBlock.FACING, class_2350.field_11034));
        set(bell, ModBlocks.BELLSTONES[0].method_9564());
        // Three ticks are enough for the beam to reach a bellstone five blocks east of the font.
        TestGame.server().tick(3);
        assertTrue(lit(bell));
        // A lit bellstone gives a power of 15 when read with the north direction.
        assertEquals(15, LEVEL.method_8320(bell).method_26195(LEVEL, bell, class_2350.field_11043));
        // The font's block entity keeps the path its beam traced; an empty path would mean no beam
        // was cast.
        assertTrue(((LightSourceBlockEntity) LEVEL.method_8321(font)).path().length > 0);

        set(gap, class_2246.field_10340.method_9564());
        // The wait for the bell to go dark is 90 ticks, far longer than the 3 ticks it takes to
        // light, so going dark is not immediate once the stone cuts the beam.
        TestGame.server().tick(90);
        assertFalse(lit(bell));

        set(gap, class_2246.field_10124.method_9564());
        TestGame.server().tick(3);
        // Clearing the gap lets the beam reach the bell again within three ticks.
        assertTrue(lit(bell));
        clear(font, bell);
    }

    @Test
    void turningAMirrorSendsTheBeamOntoABellstoneAndSneakingTiltsIt() {
        class_2338 font = new class_2338(10000, 100, 20);
        class_2338 mirror = font.method_10069(4, 0, 0);
        // The bellstone sits four blocks south of the mirror, so light only reaches it once the
        // mirror sends the beam south.
        class_2338 bell = mirror.method_10069(0, 0, 4);
        set(font, ModBlocks.LIGHT_FONTS[1].method_9564().method_11657(LightFontBlock.FACING, class_2350.field_11034));
        set(mirror, ModBlocks.MIRRORS[0].method_9564().method_11657(MirrorBlock.MIRROR, MirrorFacing.FLAT_EAST));
        set(bell, ModBlocks.BELLSTONES[1].method_9564());
        TestGame.server().tick(3);
        // With the mirror set to FLAT_EAST, the beam does not reach the bell.
        assertFalse(lit(bell));

        class_3222 player = TestGame.player(10004.5, 100, 25.5);
        // An empty hand makes the use a plain turn of the mirror, from FLAT_EAST to FLAT_SOUTH.
        player.setItemInHand(class_1268.field_5808, class_1799.field_8037);
        use(player, mirror);
        assertEquals(MirrorFacing.FLAT_SOUTH, LEVEL.method_8320(mirror).method_11654(MirrorBlock.MIRROR));
        TestGame.server().tick(3);
        assertTrue(lit(bell));

        // Sneaking while using the mirror tilts it, taking FLAT_SOUTH to UP_SOUTH, rather than
        // turning it.
        player.setShiftKeyDown(true);
        use(player, mirror);
        assertEquals(MirrorFacing.UP_SOUTH, LEVEL.method_8320(mirror).method_11654(MirrorBlock.MIRROR));
        TestGame.leave(player);
        clear(font, mirror, bell);
    }

    @Test
    void aDyeAttunesABellstoneToItsColourAndTheClockCyclesSunMoonAny() {
        class_2338 font = new class_2338(10000, 100, 40);
        class_2338 bell = font.method_10069(3, 0, 0);
        set(bell, ModBlocks.BELLSTONES[2].method_9564());
        class_3222 player = TestGame.player(10001.5, 100, 43.5);

        player.setItemInHand(class_1268.field_5808, new class_1799(class_1802.DYES[1]));
        use(player, bell);
        // Using the dye at index 1 of DYES gives an ATTUNE value of 2.
        assertEquals(2, LEVEL.method_8320(bell).method_11654(BellstoneBlock.ATTUNE));
        assertTrue(received(player, "message.melrovex.bellstone.attuned"));

        // A plain font's light is not orange: the bellstone stays dark.
        set(font, ModBlocks.LIGHT_FONTS[2].method_9564().method_11657(LightFontBlock.FACING, class_2350.field_11034));
        TestGame.server().tick(3);
        assertFalse(lit(bell));

        player.setItemInHand(class_1268.field_5808, new class_1799(class_1802.field_8557));
        // The clock replaces the dye attunement with SUN; further uses cycle SUN to MOON to 0.
        use(player, bell);
        assertEquals(BellstoneBlock.SUN, LEVEL.method_8320(bell).method_11654(BellstoneBlock.ATTUNE));
        use(player, bell);
        assertEquals(BellstoneBlock.MOON, LEVEL.method_8320(bell).method_11654(BellstoneBlock.ATTUNE));
        use(player, bell);
        assertEquals(0, LEVEL.method_8320(bell).method_11654(BellstoneBlock.ATTUNE));
        TestGame.server().tick(3);
        // An attunement of 0 accepts the plain font's light, so the bell lights.
        assertTrue(lit(bell));
        TestGame.leave(player);
        clear(font, bell);
    }

    @Test
    void aSkyLensCastsSunlightByDayAndMoonlightByNight() {
        class_2338 lens = new class_2338(10000, 100, 120);
        class_2338 bell = lens.method_10069(3, 0, 0);
        // The level time is saved so the finally block can restore it for the other tests that
        // share the level.
        long time = LEVEL.method_8532();
        try {
            // Time 1000 is daytime, and a SUN-attuned bell lights from the lens.
            LEVEL.method_29199(1000);
            set(lens, ModBlocks.SKY_LENSES[0].method_9564().method_11657(SkyLensBlock.FACING, class_2350.field_11034));
            set(bell, ModBlocks.BELLSTONES[0].method_9564().method_11657(BellstoneBlock.ATTUNE, BellstoneBlock.SUN));
            TestGame.server().tick(3);
            assertTrue(lit(bell));

            LEVEL.method_29199(14000);
            // At time 14000 the lens's sunlight fades over the 120 ticks that follow.
            TestGame.server().tick(120);
            assertFalse(lit(bell), "sunlight gone at night");
            set(bell, LEVEL.method_8320(bell).method_11657(BellstoneBlock.ATTUNE, BellstoneBlock.MOON));
            TestGame.server().tick(3);
            assertTrue(lit(bell), "moonlight answers a moon bellstone");
        } finally {
            LEVEL.method_29199(time);
            clear(lens, bell);
        }
    }

    @Test
    void theDawnlensBurnsTheFirstEntityInItsWayForGraceAndRefusesWithout() {
        class_3222 shooter = TestGame.player(10000.5, 100, 60.5);
        class_3222 target = TestGame.player(10006.5, 100, 60.5);
        // A yaw of -90 faces the shooter toward positive x, where the target stands six blocks
        // away.
        shooter.method_5808(10000.5, 100, 60.5, -90.0f, 0.0f);
        shooter.setItemInHand(class_1268.field_5808, new class_1799(ModItems.DAWNLENS));
        class_1799 cell = new class_1799(ModItems.GRACE_CELL);
        // A charge of 3 pays for one shot: after firing, the total is 1, so the shot cost 2.
        GraceStorage.setCharge(cell, 3);
        shooter.method_31548().method_7394(cell);

        float before = target.method_6032();
        new class_3225(shooter).useItem(LEVEL, class_1268.field_5808);
        assertTrue(target.method_6032() < before);
        assertEquals(1, GraceStorage.total(shooter));
        // After firing, the Dawnlens is on cooldown.
        assertTrue(shooter.method_7357().method_7904(ModItems.DAWNLENS));

        TestGame.server().tick(25);
        // The target's health is read again only after the wait, so the second shot is compared
        // against a fresh value.
        float hurt = target.method_6032();
        new class_3225(shooter).useItem(LEVEL, class_1268.field_5808);
        // With 1 grace left, the second shot deals no damage and the player gets the no_grace key.
        assertEquals(hurt, target.method_6032());
        assertTrue(received(shooter, "message.melrovex.dawnlens.no_grace"));
        TestGame.leave(shooter);
        TestGame.leave(target);
    }

    @Test
    void aDawnlensShotPulsesTheBellstoneItStrikes() {
        class_2338 bell = new class_2338(10006, 101, 80);
        set(bell, ModBlocks.BELLSTONES[3].method_9564());
        class_3222 shooter = TestGame.player(10000.5, 100, 80.5);
        shooter.method_5808(10000.5, 100, 80.5, -90.0f, 0.0f);
        // The creative-mode ability is set and the shooter carries no grace cell, yet the shot
        // still fires.
        shooter.method_31549().field_7477 = true;
        shooter.setItemInHand(class_1268.field_5808, new class_1799(ModItems.DAWNLENS));
        new class_3225(shooter).useItem(LEVEL, class_1268.field_5808);
        // The bell lights as soon as the shot hits it, and is dark again 100 ticks later, so the
        // light is a pulse.
        assertTrue(lit(bell));
        TestGame.server().tick(100);
        assertFalse(lit(bell));
        TestGame.leave(shooter);
        clear(bell);
    }

    @Test
    void aRaisedMirrorwardHoldsGlintsAtFeetAndHeadAndTurnsFrontalBeamsForGrace() {
        class_3222 warden = TestGame.player(10000.5, 100, 100.5);
        class_3222 caster = TestGame.player(10005.5, 100, 100.5);
        warden.method_5808(10000.5, 100, 100.5, -90.0f, 0.0f);
        class_1799 cell = new class_1799(ModItems.GRACE_CELL);
        GraceStorage.setCharge(cell, 3);
        warden.method_31548().method_7394(cell);
        warden.setItemInHand(class_1268.field_5808, new class_1799(ModItems.MIRRORWARD));
        // The warden's feet position is captured before the ward is raised; the glints are checked
        // there and one block above.
        class_2338 feet = warden.method_24515();

        new class_3225(warden).useItem(LEVEL, class_1268.field_5808);
        TestGame.server().tick(2);
        assertTrue(LEVEL.method_8320(feet).method_27852(ModBlocks.WARD_GLINT));
        assertTrue(LEVEL.method_8320(feet.method_10084()).method_27852(ModBlocks.WARD_GLINT));
        // The glint faces east, the same way the warden looks.
        assertEquals(class_2350.field_11034, LEVEL.method_8320(feet).method_11654(WardGlintBlock.FACING));

        // A 4-point beam from the caster leaves the warden at full health and spends 2 of the 3
        // grace.
        warden.method_5643(ModDamageTypes.source(LEVEL, ModDamageTypes.BEAM, caster), 4.0f);
        assertEquals(warden.method_6063(), warden.method_6032());
        assertEquals(1, GraceStorage.total(warden));
        // The caster takes the full 4 points, within a small float tolerance.
        assertEquals(caster.method_6063() - 4.0f, caster.method_6032(), 1e-4f, "the beam returned to its caster");
        TestGame.server().tick(21);
        // The caster is healed so that the second hit can be compared against full health.
        caster.method_6033(caster.method_6063());
        warden.method_5643(ModDamageTypes.source(LEVEL, ModDamageTypes.BEAM, caster), 4.0f);
        // With 1 grace left the beam is not turned, so the caster stays at full health.
        assertEquals(caster.method_6063(), caster.method_6032(), "no grace left to turn it");

        // When the warden stops using the ward, both glints turn to air within two ticks.
        warden.method_6021();
        TestGame.server().tick(2);
        assertTrue(LEVEL.method_8320(feet).method_26215());
        assertTrue(LEVEL.method_8320(feet.method_10084()).method_26215());
        TestGame.leave(warden);
        TestGame.leave(caster);
    }

    private static void set(class_2338 pos, class_2680 state) {
        // Every block placement in this class uses flag 3.
        LEVEL.method_8652(pos, state, 3);
    }

    private static void clear(class_2338... positions) {
        for (class_2338 pos : positions) {
            set(pos, class_2246.field_10124.method_9564());
        }
    }

    private static boolean lit(class_2338 bell) {
        // Reads only the LIT property, so the position must hold a bellstone, or the property read
        // fails.
        return LEVEL.method_8320(bell).method_11654(BellstoneBlock.LIT);
    }

    /** The player right-clicks the block's top face with what is in the main hand. */
    private static void use(class_3222 player, class_2338 pos) {
        // The click lands on the top face at the block's centre, through the same interaction path
        // a real click uses.
        class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
        new class_3225(player).useItemOn(LEVEL, class_1268.field_5808, hit);
    }

    private static boolean received(class_3222 player, String key) {
        for (class_2561 message : player.messages()) {
            // Returns true if any message received so far carries the translation key, so earlier
            // messages count as well.
            if (message.method_10851() instanceof class_2588 t && t.method_11022().equals(key)) {
                return true;
            }
        }
        return false;
    }
}
