/*
 * Builds crash sites, pylons and wayshrines straight from their structure classes with a
 * plains-only setting, generates each over flat stone, and checks the block entities, blocks and
 * mobs that placement leaves. Pylon collapse after its core breaks and the Survey Glass's marks
 * are checked as well. generate records each site's box, grown by 24, in BUILT. Tests that count
 * spawned mobs read the last box in BUILT, so their generate call must come directly before. After
 * all tests, non-player entities in every recorded box are removed.
 */
package com.melrovex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.Melrovex;
import com.melrovex.TestGame;
import com.melrovex.crashsite.CrashSiteStructure;
import com.melrovex.crashsite.VesperineCacheBlockEntity;
import com.melrovex.gear.SurveyScanner;
import com.melrovex.mob.VesperineScout;
import com.melrovex.pilgrim.WaywardPilgrim;
import com.melrovex.pylon.PylonLayout;
import com.melrovex.pylon.PylonStructure;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModItems;
import com.melrovex.siphon.SiphonCoreBlockEntity;
import com.melrovex.wayshrine.OfferingNicheBlockEntity;
import com.melrovex.wayshrine.WayshrineLayout;
import com.melrovex.wayshrine.WayshrineStructure;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.impl.networking.LocalPayloads;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_1966;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3341;
import net.minecraft.class_3449;
import net.minecraft.class_5539;
import net.minecraft.class_5819;
import net.minecraft.class_7138;
import net.minecraft.class_8710;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Crash sites, pylons and wayshrines generated whole at x = 19000..19999, z = 20000+, and the Survey Glass. */
class StructuresTest {

    /**
     * The level is fetched once, when the class loads, and shared by every test.
     */
    private static final class_3218 LEVEL = TestGame.level();
    /**
     * Boxes of every generated site, each grown by 24, kept for the cleanup after all tests. The
     * list is synchronized.
     */
    private static final List<class_238> BUILT = Collections.synchronizedList(new ArrayList<>());

    /** The structure generated into the chunk at (x, z) over flat stone topped at y 63, placed by the level. */
    private static class_3449 generate(class_3195 structure, int x, int z) {
        List<class_2680> layers = new ArrayList<>();
        for (int y = -64; y < 64; y++) {
            layers.add(class_2246.field_10340.method_9564());
        }
        class_2794 generator = new class_2794(new class_1966(LEVEL.method_23753(new class_2338(x, 64, z))), -64, layers);
        class_3449 start = structure.generate(class_3195.class_7149.of(generator, new class_7138(1L), 1L,
                new class_1923(x >> 4, z >> 4), class_5539.of(LEVEL.method_31607(), LEVEL.method_31600())));
        // Fails when the structure finds no valid start in the chunk.
        assertTrue(start.method_16657());
        // The same ground in the level, under the whole site and its surroundings.
        class_3341 box = start.method_14969();
        for (class_2338 p : class_2338.method_10097(new class_2338(box.method_35415() - 8, 56, box.method_35417() - 8),
                new class_2338(box.method_35418() + 8, 63, box.method_35420() + 8))) {
            LEVEL.method_8652(p, class_2246.field_10340.method_9564(), 2);
        }
        LEVEL.method_27056().place(LEVEL, start, generator, class_5819.method_43049(1L));
        // The last entry added here is what a test reads as its own site's surroundings.
        BUILT.add(class_238.method_19316(start.method_14969()).method_1014(24));
        return start;
    }

    /**
     * Structures built in code get only minecraft:plains in their biome settings, not the mod's
     * tag.
     */
    private static class_3195.class_7302 settings() {
        return new class_3195.class_7302(List.of("minecraft:plains"));
    }

    /** Every block entity of the given type inside the start's box. */
    private static <T> List<T> found(class_3449 start, Class<T> type) {
        class_3341 box = start.method_14969();
        List<T> out = new ArrayList<>();
        for (class_2338 p : class_2338.method_10097(new class_2338(box.method_35415(), box.method_35416(), box.method_35417()),
                new class_2338(box.method_35418(), box.method_35419(), box.method_35420()))) {
            class_2586 be = LEVEL.method_8321(p);
            if (type.isInstance(be)) {
                out.add(type.cast(be));
            }
        }
        return out;
    }

    /**
     * Runs once, after every test in the class has finished, and leaves players in place.
     */
    @AfterAll
    static void removeWhatTheStructuresSpawned() {
        for (class_238 box : BUILT) {
            for (class_1297 e : LEVEL.method_8390(class_1297.class, box, e -> !(e instanceof class_1657))) {
                e.method_31472();
            }
        }
    }

    @Test
    void aCrashSiteDigsItsCraterAroundACoreAndCachesHoldingTheCrashSiteLoot() {
        // A small crash site at x 19000, away from the pylons at 19300 and 19600 and the wayshrine
        // at 19900.
        class_3449 start = generate(new CrashSiteStructure(settings(), CrashSiteStructure.Variant.SMALL), 19000, 20000);
        class_3341 box = start.method_14969();
        List<SiphonCoreBlockEntity> cores = found(start, SiphonCoreBlockEntity.class);
        assertEquals(1, cores.size());
        // A crash site's core has radius 16; the pylon test expects 32.
        assertEquals(16, cores.get(0).radius());
        assertTrue(LEVEL.method_8320(cores.get(0).method_11016()).method_27852(ModBlocks.SIPHON_CORE));

        List<VesperineCacheBlockEntity> caches = found(start, VesperineCacheBlockEntity.class);
        // The number of caches must match the caches field of the SMALL variant.
        assertEquals(CrashSiteStructure.Variant.SMALL.caches, caches.size());
        for (VesperineCacheBlockEntity cache : caches) {
            assertNotNull(cache.getLootTable());
            assertEquals(Melrovex.id("chests/crash_site_cache"), cache.getLootTable().method_29177());
        }
        // The crater is dug into the ground at the centre, and the manager knows the site is there.
        class_2338 centre = new class_2338((box.method_35415() + box.method_35418()) / 2, 63,
                (box.method_35417() + box.method_35420()) / 2);
        // The level's structure manager must report a crash site start covering the centre at y
        // 63.
        assertTrue(LEVEL.method_27056().method_41413(centre, s -> s.comp_349() instanceof CrashSiteStructure).method_16657());
        // The site must have spawned at least one scout inside its grown box.
        assertFalse(LEVEL.method_8390(VesperineScout.class, BUILT.get(BUILT.size() - 1), e -> true).isEmpty());
    }

    @Test
    void aPylonRaisesItsCrownWithALinkedCoreALootCacheAndARelayLensAbove() {
        // The pylon's core carries its layout, which gives the core, lens and cache positions and
        // the planned block for every packed position.
        class_3449 start = generate(new PylonStructure(settings()), 19300, 20000);
        List<SiphonCoreBlockEntity> cores = found(start, SiphonCoreBlockEntity.class);
        assertEquals(1, cores.size());
        SiphonCoreBlockEntity core = cores.get(0);
        assertEquals(32, core.radius());
        PylonLayout pylon = core.pylon();
        assertNotNull(pylon);
        // The layout's core position must be where the core block entity actually sits.
        assertEquals(core.method_11016(), pylon.core);
        // 64 is one above the stone, which tops out at y 63.
        assertEquals(64, pylon.gy);
        assertTrue(LEVEL.method_8320(pylon.lens).method_27852(ModBlocks.RELAY_LENS));
        assertTrue(pylon.lens.method_10264() > pylon.core.method_10264());
        VesperineCacheBlockEntity cache = (VesperineCacheBlockEntity) LEVEL.method_8321(pylon.cache);
        assertEquals(Melrovex.id("chests/pylon_cache"), cache.getLootTable().method_29177());
        // Every segment stands as planned, from the foot up to the crown.
        for (LongArrayList piece : pylon.pieces) {
            for (long key : piece) {
                // Each piece holds packed positions; the same long keys index the planned block
                // map.
                assertEquals(pylon.blocks.get(key), LEVEL.method_8320(class_2338.method_10092(key)),
                        "at " + class_2338.method_10092(key));
            }
        }
        List<VesperineScout> scouts = LEVEL.method_8390(VesperineScout.class, BUILT.get(BUILT.size() - 1), e -> true);
        // Between three and four scouts are accepted, both ends included.
        assertTrue(scouts.size() >= 3 && scouts.size() <= 4, scouts.size() + " scouts");
        for (VesperineScout scout : scouts) {
            // Each scout's y must be 64 to within 1e-6, which is the surface just above the stone.
            assertEquals(64.0, scout.method_23318(), 1e-6, "a scout stands on the ground");
        }
    }

    @Test
    void breakingAPylonsCoreBringsItDownPieceByPieceLeavingTheStump() {
        // Breaking the core starts the collapse. After 20 ticks the lens must be gone; after 100
        // more, every piece above the stump must be air while the stump is unchanged.
        class_3449 start = generate(new PylonStructure(settings()), 19600, 20000);
        PylonLayout pylon = found(start, SiphonCoreBlockEntity.class).get(0).pylon();
        LEVEL.method_22352(pylon.core, false);
        TestGame.server().tick(20);
        assertFalse(LEVEL.method_8320(pylon.lens).method_27852(ModBlocks.RELAY_LENS), "the crown fell first");
        TestGame.server().tick(100);
        // Pieces from just above STUMP up to CROWN, both ends included, must all be air.
        for (int piece = PylonLayout.STUMP + 1; piece <= PylonLayout.CROWN; piece++) {
            for (long key : pylon.pieces.get(piece)) {
                assertTrue(LEVEL.method_8320(class_2338.method_10092(key)).method_26215(),
                        "piece " + piece + " at " + class_2338.method_10092(key));
            }
        }
        for (long key : pylon.pieces.get(PylonLayout.STUMP)) {
            assertEquals(pylon.blocks.get(key), LEVEL.method_8320(class_2338.method_10092(key)));
        }
    }

    @Test
    void aWayshrineSetsItsBellstoneOfferingNicheAndKeeper() {
        // The ARCH wayshrine at x 19900, the last slot in the 19000 to 19999 band.
        class_3449 start = generate(new WayshrineStructure(settings(), WayshrineStructure.Variant.ARCH), 19900, 20000);
        List<OfferingNicheBlockEntity> niches = found(start, OfferingNicheBlockEntity.class);
        assertEquals(1, niches.size());
        assertEquals(Melrovex.id("chests/wayshrine_offering"), niches.get(0).getLootTable().method_29177());
        class_3341 box = start.method_14969();
        int bells = 0;
        for (class_2338 p : class_2338.method_10097(new class_2338(box.method_35415(), box.method_35416(), box.method_35417()),
                new class_2338(box.method_35418(), box.method_35419(), box.method_35420()))) {
            // Exactly one block of the fourth bellstone in the array must be inside the box.
            if (LEVEL.method_8320(p).method_27852(ModBlocks.BELLSTONES[3])) {
                bells++;
            }
        }
        assertEquals(1, bells);
        // Exactly one pilgrim keeper must stand in the site's grown box.
        assertEquals(1, LEVEL.method_8390(WaywardPilgrim.class, BUILT.get(BUILT.size() - 1), e -> true).size());
        // Natural ground on the pad is kept: the stone at its rim is not turned to grass.
        assertTrue(LEVEL.method_8320(new class_2338((box.method_35415() + box.method_35418()) / 2 + WayshrineLayout.RADIUS, 63,
                (box.method_35417() + box.method_35420()) / 2)).method_27852(class_2246.field_10340));
    }

    @Test
    void theSurveyGlassMarksACrashSiteAheadWithItsDanger() {
        // Placed at z 20400 so this site's box lies apart from the other crash site at 19000,
        // 20000.
        class_3449 start = generate(new CrashSiteStructure(settings(), CrashSiteStructure.Variant.SMALL), 19500, 20400);
        class_3341 box = start.method_14969();
        // Adding 0.5 puts the point at the middle of the centre block, not its corner.
        double sx = (box.method_35415() + box.method_35418()) / 2.0 + 0.5;
        double sz = (box.method_35417() + box.method_35420()) / 2.0 + 0.5;
        // Stand 60 blocks north of the site, looking south at it.
        class_3222 player = TestGame.player(sx, box.method_35419() + 2, sz - 60);
        // Yaw 0 and pitch 0 face along +z, toward the site 60 blocks ahead.
        player.method_5808(sx, box.method_35419() + 2, sz - 60, 0f, 0f);
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.SURVEY_GLASS));
        // Using the glass starts the sweeps that sweep() then reads.
        new class_3225(player).useItem(LEVEL, class_1268.field_5808);
        // While the scouts live, the one mark's danger is PATROLLED.
        assertEquals(SurveyScanner.PATROLLED, lastMark(player).danger());

        // With the patrol dead, the core inside is the danger.
        for (VesperineScout scout : LEVEL.method_8390(VesperineScout.class, BUILT.get(BUILT.size() - 1), e -> true)) {
            scout.method_31472();
        }
        assertEquals(SurveyScanner.CORE, lastMark(player).danger());

        // Looking away, nothing is marked.
        player.method_5808(sx, box.method_35419() + 2, sz - 60, 180f, 0f);
        // Facing away, the sweep is still sent but must carry no marks.
        assertTrue(sweep(player).marks().isEmpty());
        TestGame.leave(player);
    }

    /** The marks of the next sweep the glass sends while in use. */
    private static SurveyScanner.Payload sweep(class_3222 player) {
        // Clearing first means only payloads sent during the next 10 ticks are looked at; of
        // those, the last Survey payload wins.
        LocalPayloads.clearSent();
        TestGame.server().tick(10);
        SurveyScanner.Payload last = null;
        for (class_8710 payload : LocalPayloads.sentTo(player)) {
            if (payload instanceof SurveyScanner.Payload p) {
                last = p;
            }
        }
        assertNotNull(last, "no survey sweep sent");
        return last;
    }

    private static SurveyScanner.Mark lastMark(class_3222 player) {
        // Exactly one mark is expected; any other count fails here before the mark is read.
        List<SurveyScanner.Mark> marks = sweep(player).marks();
        assertEquals(1, marks.size());
        return marks.get(0);
    }
}
