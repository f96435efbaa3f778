/*
 * Renders the lance entity as two crossed, full-bright textured strips along its interpolated
 * facing. The pose is turned by the lerped yaw less 90° and then the lerped pitch, so local X
 * points along the flight line. Each strip is then drawn as two faces through quad and vertex, and
 * the base renderer runs after the pose is popped.
 */
package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.mob.LightLance;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

/** Draws the lance as two crossed textured strips along its flight line. */
@Environment(EnvType.CLIENT)
public class LightLanceRenderer extends class_897<LightLance> {
    private static final class_2960 TEXTURE = Melrovex.id("textures/entity/light_lance.png");
    /**
     * The strips run from 1.1 blocks behind the entity origin to 0.25 ahead along local X, 1.35
     * long in all.
     */
    private static final float BACK = -1.1f;   // rear end of the strips
    private static final float FRONT = 0.25f;  // front end of the strips
    private static final float HALF_WIDTH = 0.14f;

    public LightLanceRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public void method_3936(LightLance lance, float yaw, float partialTick, class_4587 poses,
                            class_4597 buffers, int light) {
        poses.method_22903();
        // Yaw minus 90 turns local X onto the flight direction, and pitch about Z then tilts the
        // strips with the lance.
        poses.method_22907(class_7833.field_40716.rotationDegrees(
                class_3532.method_16439(partialTick, lance.field_5982, lance.method_36454()) - 90f));
        poses.method_22907(class_7833.field_40718.rotationDegrees(
                class_3532.method_16439(partialTick, lance.field_6004, lance.method_36455())));
        class_4588 consumer = buffers.getBuffer(class_1921.method_23026(TEXTURE));
        class_4587.class_4665 pose = poses.method_23760();
        // Two crossed strips: viewed head-on it reads "+", not a flat sheet.
        for (int strip = 0; strip < 2; strip++) {
            // Strip 0 spans Y from -0.14 to 0.14 at z = 0, and strip 1 spans Z the same way at y =
            // 0.
            float y = strip == 0 ? HALF_WIDTH : 0f, z = strip == 0 ? 0f : HALF_WIDTH;
            quad(consumer, pose, y, z);
            // Negated offsets give the same corners in reverse order, so each strip also has a
            // back face.
            quad(consumer, pose, -y, -z);
        }
        poses.method_22909();
        super.method_3936(lance, yaw, partialTick, poses, buffers, light);
    }

    private static void quad(class_4588 consumer, class_4587.class_4665 pose, float y, float z) {
        vertex(consumer, pose, BACK, -y, -z, 0f, 0f);
        vertex(consumer, pose, FRONT, -y, -z, 1f, 0f);
        vertex(consumer, pose, FRONT, y, z, 1f, 1f);
        vertex(consumer, pose, BACK, y, z, 0f, 1f);
    }

    private static void vertex(class_4588 consumer, class_4587.class_4665 pose, float x, float y, float z, float u, float v) {
        // Vertices are white, opaque and full-bright, so the texture shows untinted whatever the
        // world light.
        consumer.method_56824(pose, x, y, z).method_1336(255, 255, 255, 255).method_22913(u, v)
                .method_22922(class_4608.field_21444).method_60803(0xF000F0).method_60831(pose, 0, 1, 0);
    }

    @Override
    public class_2960 method_3931(LightLance entity) {
        return TEXTURE;
    }
}
