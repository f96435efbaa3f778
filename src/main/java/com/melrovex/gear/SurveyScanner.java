package com.melrovex.gear;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.crashsite.CrashSiteStructure;
import com.melrovex.mob.VesperineScout;
import com.melrovex.siphon.SiphonCoreBlockEntity;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2818;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.class_3449;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server-side scan for the Survey glass: finds generated crash sites in loaded chunks within a cone
 * ahead of the player and sends their marks, with a danger level, to the client.
 */
public final class SurveyScanner {

    /** Danger: nothing found at the site. */
    public static final int CLEARED = 0;
    /** Danger: a Siphon Core remains inside the site. */
    public static final int CORE = 1;
    /** Danger: a living Vesperine scout is near the site. */
    public static final int PATROLLED = 2;

    public record Mark(class_2338 pos, int kind, int danger) {
        /**
         * The fields are encoded in the order pos, kind, danger.
         */
        static final class_9139<ByteBuf, Mark> CODEC = class_9139.method_56436(
                class_2338.field_48404, Mark::pos,
                class_9135.field_48550, Mark::kind,
                class_9135.field_48550, Mark::danger, Mark::new);
    }

    /** The marks found in one sweep. */
    public record Payload(List<Mark> marks) implements class_8710 {
        public static final class_8710.class_9154<Payload> TYPE = new class_8710.class_9154<>(Melrovex.id("survey"));
        /**
         * The list codec accepts at most 64 marks per payload.
         */
        public static final class_9139<ByteBuf, Payload> CODEC = Mark.CODEC.method_56433(class_9135.method_58000(64))
                .method_56432(Payload::new, Payload::marks);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    public static void init() {
        // The payload type must be registered before any sweep sends one.
        PayloadTypeRegistry.playS2C().register(Payload.TYPE, Payload.CODEC);
    }

    /** One sweep: the crash sites within range and inside the view cone, with their danger. */
    public static void scan(class_3222 player) {
        class_3218 level = player.method_51469();
        MelrovexConfig config = MelrovexConfig.get();
        class_243 eye = player.method_33571();
        class_243 look = player.method_5828(1f);
        // The cone is compared as a cosine; 30 degrees gives about 0.866 against the dot product
        // of unit vectors.
        double cosCone = Math.cos(Math.toRadians(config.surveyConeDegrees));
        double range = config.surveyRange;
        // One spare chunk beyond the range, since a site's centre can lie outside the chunk
        // holding its start; a range of 100 gives 8, a 17×17 grid.
        int radius = (int) Math.ceil(range / 16) + 1;
        class_1923 centre = player.method_31476();

        List<Mark> marks = new ArrayList<>();
        for (int cz = centre.field_9180 - radius; cz <= centre.field_9180 + radius; cz++) {
            for (int cx = centre.field_9181 - radius; cx <= centre.field_9181 + radius; cx++) {
                // Unloaded chunks are skipped, so a sweep never loads chunks.
                class_2818 chunk = level.method_14178().method_21730(cx, cz);
                if (chunk == null) {
                    continue;
                }
                // Only starts are read here, so each site comes from the single chunk holding its
                // start.
                for (Map.Entry<class_3195, class_3449> entry : chunk.method_12016().entrySet()) {
                    if (!(entry.getKey() instanceof CrashSiteStructure) || !entry.getValue().method_16657()) {
                        continue;
                    }
                    class_3341 box = entry.getValue().method_14969();
                    // The mark is the box's horizontal centre, shifted to the block centre, 3
                    // blocks above its top; x from 100 to 131 gives 116.0.
                    class_243 site = new class_243((box.method_35415() + box.method_35418()) / 2.0 + 0.5,
                            box.method_35419() + 3, (box.method_35417() + box.method_35420()) / 2.0 + 0.5);
                    class_243 to = site.method_1020(eye);
                    double dist = to.method_1033();
                    // Under one block away the direction is meaningless and the division below
                    // would blow up.
                    if (dist > range || dist < 1) {
                        continue;
                    }
                    if (to.method_1021(1.0 / dist).method_1026(look) < cosCone) {
                        continue; // not where the eye is pointed
                    }
                    marks.add(new Mark(class_2338.method_49638(site), CLEARED, danger(level, box)));
                }
            }
        }
        // A sweep that finds nothing still sends an empty payload.
        ServerPlayNetworking.send(player, new Payload(marks));
    }

    /** Danger at a crash site: a living scout nearby first, then a Siphon Core inside. */
    static int danger(class_3218 level, class_3341 box) {
        // Any living scout within 24 blocks of the box outranks a core.
        if (!level.method_8390(VesperineScout.class,
                class_238.method_19316(box).method_1014(24), class_1309::method_5805).isEmpty()) {
            return SurveyScanner.PATROLLED;
        }
        // look for a Siphon Core in every loaded chunk the site covers
        for (int cz = box.method_35417() >> 4; cz <= box.method_35420() >> 4; cz++) {
            for (int cx = box.method_35415() >> 4; cx <= box.method_35418() >> 4; cx++) {
                class_2818 chunk = level.method_14178().method_21730(cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (class_2586 be : chunk.method_12214().values()) {
                    // A chunk can reach beyond the box, so each core's position is checked against
                    // the box.
                    if (be instanceof SiphonCoreBlockEntity && box.method_14662(be.method_11016())) {
                        return CORE;
                    }
                }
            }
        }
        return SurveyScanner.CLEARED;
    }

    private SurveyScanner() {}
}
