package com.melrovex.client.foundry;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_1007;
import net.minecraft.class_1306;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** While a player is wanted for a number of ticks, a render layer records each frame where
 *  that player's hands are in world space and which way the chosen arm points. */
@Environment(EnvType.CLIENT)
public final class ReflectedBladeHand {
    private ReflectedBladeHand() {}

    /** Both hand positions in world space, the chosen arm's direction vectors, and the game
     *  time of the frame they were taken in. */
    @Environment(EnvType.CLIENT)
    public record Grip(class_243 hand, class_243 along,
                       class_243 ahead, class_243 other,
                       float when) {
        /** The along direction tilted towards ahead by cock, normalized. */
        public class_243 way(double cock) {
            // With cock 0 this is along. With cock 1, and perpendicular unit vectors, it points
            // halfway between along and ahead.
            return along.method_1019(ahead.method_1021(cock)).method_1029();
        }
    }

    /** player entity id -> {show until game tick, right hand (1) or left (0)} */
    private static final Map<Integer, long[]> WANTED = new HashMap<>();
    /** player entity id -> last frame's record */
    private static final Map<Integer, Grip> GRIPS = new HashMap<>();

    public static void init() {
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, helper, context) -> {
            // Only player renderers get the layer, so ids of other entities are never recorded.
            if (renderer instanceof class_1007 player) helper.register(new Layer(player));
        });
    }

    /** Records grips for the player for the given number of ticks and drops the last one. */
    public static void want(int player, boolean rightHand, int ticks) {
        class_310 mc = class_310.method_1551();
        // Without a world nothing is requested, but any old grip is still dropped.
        if (mc.field_1687 != null)
            WANTED.put(player, new long[]{mc.field_1687.method_8510() + ticks, rightHand ? 1L : 0L});
        // Dropping the old grip stops grip() from returning a frame recorded under an earlier
        // request.
        GRIPS.remove(player);
    }

    /** The recorded grip if it was taken within 0.02 of the given time, else null. */
    public static Grip grip(int player, float time) {
        Grip g = GRIPS.get(player);
        // Times are in ticks with the partial tick included, so 0.02 is a fiftieth of a tick.
        // Normally only the current frame's record matches.
        return g != null && Math.abs(g.when() - time) < 0.02f ? g : null;
    }

    @Environment(EnvType.CLIENT)
    static final class Layer extends class_3887<class_742, class_591<class_742>> {
        Layer(class_3883<class_742, class_591<class_742>> parent) {
            super(parent);
        }

        @Override
        public void method_4199(class_4587 poses, class_4597 buffers, int light,
                                class_742 player, float limbSwing, float limbSwingAmount,
                                float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            long[] want = WANTED.get(player.method_5628());
            if (want == null) return;
            // Expiry is checked only while this layer runs, i.e. while the player is rendered. A
            // player is recorded for every frame up to and including the deadline tick.
            if (player.method_37908().method_8510() > want[0]) {
                WANTED.remove(player.method_5628());
                GRIPS.remove(player.method_5628());
                return;
            }
            boolean right = want[1] == 1L;

            poses.method_22903();
            this.method_17165().method_2803(
                right ? class_1306.field_6183 : class_1306.field_6182, poses);
            // A point near the fist in the arm's own space, carried out by the arm's transform.
            Matrix4f m = poses.method_23760().method_23761();
            // The x offset is mirrored between the arms, and 0.625 runs along the arm's +Y towards
            // the hand.
            Vector3f fist = m.transformPosition(new Vector3f(right ? -0.0625f : 0.0625f, 0.625f, -0.125f));
            // The arm's +Y and -Z directions.
            Vector3f along = m.transformDirection(new Vector3f(0, 1, 0)).normalize();
            Vector3f ahead = m.transformDirection(new Vector3f(0, 0, -1)).normalize();
            // Popping here makes the other arm's transform start from the same body pose.
            poses.method_22909();
            // The matching point on the other hand.
            poses.method_22903();
            this.method_17165().method_2803(
                right ? class_1306.field_6182 : class_1306.field_6183, poses);
            Vector3f other = poses.method_23760().method_23761().transformPosition(
                new Vector3f(right ? 0.0625f : -0.0625f, 0.625f, -0.125f));
            poses.method_22909();

            // Positions here are camera-relative: add the camera position back for world space.
            class_243 cam = class_310.method_1551()
                .field_1773.method_19418().method_19326();
            // The time is stamped in the same tick-plus-partial units that grip() compares
            // against.
            GRIPS.put(player.method_5628(), new Grip(
                new class_243(fist.x + cam.field_1352, fist.y + cam.field_1351, fist.z + cam.field_1350),
                new class_243(along.x, along.y, along.z),
                new class_243(ahead.x, ahead.y, ahead.z),
                new class_243(other.x + cam.field_1352, other.y + cam.field_1351, other.z + cam.field_1350),
                (float)(player.method_37908().method_8510() + partialTick)));
        }
    }
}
