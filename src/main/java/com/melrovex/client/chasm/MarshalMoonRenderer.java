package com.melrovex.client.chasm;

import com.melrovex.Melrovex;
import com.melrovex.chasm.MarshalMoon;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

/**
 * Draws the marshal moon as a spinning, camera-facing disc, split into a
 * bright and a dim part by its lit fraction.
 */
@Environment(EnvType.CLIENT)
public class MarshalMoonRenderer extends class_897<MarshalMoon> {

    private static final class_2960 TEX = Melrovex.id("textures/entity/marshal_moon.png");

    public MarshalMoonRenderer(class_5617.class_5618 ctx) {
        super(ctx);
    }

    @Override
    public void method_3936(MarshalMoon moon, float yaw, float partial,
                            class_4587 pose, class_4597 buffers, int light) {
        // Drawn where the moon is at this frame's leg time, relative to its
        // interpolated entity position.
        class_243 at = moon.at(moon.legTime(partial));
        class_243 here = moon.method_30950(partial);
        pose.method_22903();
        pose.method_22904(at.field_1352 - here.field_1352, at.field_1351 - here.field_1351,
                at.field_1350 - here.field_1350);
        // Turned to face the camera first, so the spin that follows stays in the screen plane.
        pose.method_22907(field_4676.method_24197());
        // A steady spin of 24 degrees per tick.
        pose.method_22907(class_7833.field_40718.rotationDegrees((moon.field_6012 + partial) * 24f));

        // The disc.
        float r = 0.66f * moon.size();
        float lit = moon.lit();
        class_4588 vc = buffers.getBuffer(class_1921.method_23578(TEX));
        class_4587.class_4665 p = pose.method_23760();
        int bright = 0xFF, dim = 0x46;
        // The split runs from -r at lit 0 (all dim) to r at lit 1 (all bright), and lit 0.25 puts
        // it at -0.5 r. The u coordinates follow the same fraction, so the texture is not
        // stretched across the split.
        float split = -r + 2 * r * lit;
        quad(vc, p, -r, split, r, 0, lit, bright);            // lit part
        quad(vc, p, split, r, r, lit, 1, dim);                // dark part

        pose.method_22909();
        // Called after the pop, so the base renderer sees the untranslated pose.
        super.method_3936(moon, yaw, partial, pose, buffers, light);
    }

    /** A flat, full-bright strip of the disc between x0 and x1. */
    private static void quad(class_4588 vc, class_4587.class_4665 p, float x0, float x1,
                             float r, float u0, float u1, int c) {
        // At lit 0 or 1 one strip is empty and is skipped.
        if (x1 <= x0) return;
        float[][] q = {{x0, -r, u0, 1}, {x1, -r, u1, 1},
                {x1, r, u1, 0}, {x0, r, u0, 0}};
        for (float[] v : q) {
            // Light 0xF000F0 is full-bright, so only the grey colour c sets the strip's
            // brightness.
            vc.method_56824(p, v[0], v[1], 0).method_1336(c, c, c, 0xFF)
                    .method_22913(v[2], v[3]).method_22922(class_4608.field_21444)
                    .method_60803(0xF000F0).method_60831(p, 0, 0, 1);
        }
    }

    @Override public class_2960 method_3931(MarshalMoon moon) { return TEX; }
}
