package com.melrovex.client.foundry;

import com.melrovex.Melrovex;
import com.melrovex.client.fx.FxClient;
import com.melrovex.foundry.Glasswright;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;

import org.joml.Vector3f;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.Color;

/** GeckoLib renderer, which also records the sword's blade segment from the tracked bones each frame. */
@Environment(EnvType.CLIENT)
public class GlasswrightRenderer extends GeoEntityRenderer<Glasswright> {

    /**
     * Set by the cutscenes while they draw this model: {@code inScene} opens the case and shows the
     * wings, {@code sceneInk} draws the body flat dark, and the glow layer is skipped for both.
     */
    public static boolean inScene;
    public static boolean sceneInk;
    /** Alpha of the translucent warm ghost drawn in a scene; zero when not a ghost. */
    public static float sceneGhost;

    public GlasswrightRenderer(class_5617.class_5618 ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(Melrovex.id("glasswright")) {
            @Override
            public void setCustomAnimations(Glasswright g, long instanceId,
                                            AnimationState<Glasswright> state) {
                super.setCustomAnimations(g, instanceId, state);
                // The entity's age in seconds, including the partial tick.
                float t = (g.field_6012 + state.getPartialTick()) / 20f;
                // slow wheel turn, fast during move 6
                var wheel = getAnimationProcessor().getBone("wheel");
                // The wheel turns at 0.5 rad/s normally and at 4 rad/s during move 6.
                if (wheel != null) wheel.setRotZ(t * (g.move() == 6 ? 4f : 0.5f));
                // the first raysLit() rays are shown
                int lit = g.raysLit();
                // The bones are ray0 to ray15. A count of 16 or more shows all of them; zero or
                // less shows none.
                for (int k = 0; k < 16; k++)
                    show(getAnimationProcessor().getBone("ray" + k), k < lit);
                // in phase 2 the case doors open over 6 ticks, starting 40 ticks after the turn
                long turnAt = g.turnAt();
                // Ticks since the turn; -1 when turnAt is negative, which in phase 2 leaves the
                // doors fully open.
                float since = turnAt < 0 ? -1 : g.method_37908().method_8510() - turnAt + state.getPartialTick();
                float open = g.phase() == 2
                        ? (since < 0 ? 1f : class_3532.method_15363((since - 40f) / 6f, 0f, 1f)) : 0f;
                if (inScene) open = 1f;
                for (int s = 0; s < 2; s++) {
                    var c = getAnimationProcessor().getBone("case" + s);
                    // The two doors mirror each other: case0 reaches +128 degrees and case1 -128
                    // degrees when fully open.
                    if (c != null) c.setRotZ((float) Math.toRadians((s == 0 ? 1 : -1) * 128 * open));
                    // wings only in phase 2 or in a scene
                    show(getAnimationProcessor().getBone("wing" + s), g.phase() == 2 || inScene);
                }
                // the sword is hidden while disarmed
                show(getAnimationProcessor().getBone("sword"), !disarmed(g));
                // bones whose positions are read after rendering
                for (String rw : new String[]{"blade_root", "blade_tip", "head"}) {
                    var bone = getAnimationProcessor().getBone(rw);
                    // Tracking is switched on every frame so that method_3936 can read these
                    // bones' matrices after the super render.
                    if (bone != null) bone.setTrackingMatrices(true);
                }
            }
        });
        // the glow layer is skipped while a scene draws the model as ink or ghost
        addRenderLayer(new AutoGlowingGeoLayer<>(this) {
            @Override
            public void render(class_4587 poses, Glasswright g, BakedGeoModel model, class_1921 type,
                               class_4597 buffers, class_4588 buffer,
                               float partial, int light, int overlay) {
                // The glow is drawn outside scenes, or in a scene that is neither ink nor ghost.
                if (!inScene || (!sceneInk && !(sceneGhost > 0f)))
                    super.render(poses, g, model, type, buffers, buffer, partial, light, overlay);
            }
        });
        this.field_4673 = 1.4f;
        this.field_4672 = 0.7f;
    }

    /** Hide or show a bone together with its children. */
    static void show(GeoBone bone, boolean shown) {
        if (bone == null) return;
        bone.setHidden(!shown);
        bone.setChildrenHidden(!shown);
    }

    @Override
    public void method_3936(Glasswright g, float yaw, float partial, class_4587 poses,
                            class_4597 buffers, int light) {
        // once gone, only the scenes draw it
        if (g.gone() && !inScene) return;
        super.method_3936(g, yaw, partial, poses, buffers, light);
        // blade root and tip, from the bones' tracked matrices
        var root = getGeoModel().getAnimationProcessor().getBone("blade_root");
        var tip = getGeoModel().getAnimationProcessor().getBone("blade_tip");
        // In these cases nothing is recorded, and the entity's previous BLADES entry is left as it
        // was.
        if (root == null || tip == null || !tip.isTrackingMatrices() || g.method_5767()
                || disarmed(g)) return;
        var r = root.getLocalSpaceMatrix().getTranslation(new Vector3f());
        var p = tip.getLocalSpaceMatrix().getTranslation(new Vector3f());
        if (inScene) {
            // in a scene the blade and head positions go to the scene; the ghost reports none
            if (sceneGhost > 0f) return;
            HighNoonScene.bladeAt(r, p);
            var hd = getGeoModel().getAnimationProcessor().getBone("head");
            if (hd != null && hd.isTrackingMatrices())
                HighNoonScene.headAt(hd.getLocalSpaceMatrix().getTranslation(new Vector3f()));
            return;
        }
        // world-space blade segment, kept for blade() and fed to FxClient
        var at = g.method_30950(partial);
        // The bones' local offsets are added to the entity's position at this partial tick.
        var rootW = at.method_1031(r.x, r.y, r.z);
        var tipW = at.method_1031(p.x, p.y, p.z);
        // The map is keyed by entity id and is only overwritten here, never cleared.
        BLADES.put(g.method_5628(), new class_243[]{rootW, tipW});
        FxClient.bladeSample(
                g.method_5628(), rootW, tipW,
                g.cutting() && g.method_5805(),
                2);
    }

    /** Last blade segment (root, tip) per entity id. */
    private static final Map<Integer, class_243[]> BLADES = new HashMap<>();

    public static class_243[] blade(int id) {
        return BLADES.get(id);
    }

    @Override
    public Color getRenderColor(Glasswright g, float partial, int light) {
        if (!inScene) return super.getRenderColor(g, partial, light);
        if (sceneInk) return Color.ofOpaque(0x120E18); // near-black ink
        // The ghost's alpha is sceneGhost, over a fixed warm tint.
        if (sceneGhost > 0f) return Color.ofARGB(sceneGhost, 1f, 0.9f, 0.62f);
        // A scene drawn without ink or ghost uses the normal colour.
        return super.getRenderColor(g, partial, light);
    }

    @Override
    public class_1921 getRenderType(Glasswright g, class_2960 texture, class_4597 buffers, float partial) {
        // the ghost needs translucency for its fade
        return inScene && sceneGhost > 0f ? class_1921.method_42600(texture)
                : super.getRenderType(g, texture, buffers, partial);
    }

    static boolean disarmed(Glasswright g) {
        Long until = DISARMED.get(g.method_5628());
        if (until == null) return false;
        // The limit is inclusive. Example: disarm(id, 20) at world time 100 hides the sword
        // through 120, and the entry is removed on the first check after that.
        if (g.method_37908().method_8510() <= until) return true;
        DISARMED.remove(g.method_5628());
        return false;
    }

    /** Entity id to the world time until which the sword stays hidden; expired entries drop on the next check. */
    private static final Map<Integer, Long> DISARMED = new HashMap<>();

    public static void disarm(int id, int ticks) {
        class_310 mc = class_310.method_1551();
        // With no world loaded the call is ignored.
        if (mc.field_1687 != null) DISARMED.put(id, mc.field_1687.method_8510() + ticks);
    }

    @Override
    protected float getDeathMaxRotation(Glasswright g) {
        return 0f; // no sideways vanilla death tilt
    }

    @Override
    public int getPackedOverlay(Glasswright g, float u, float partialTick) {
        // u gives the overlay's first coordinate. The second is flagged only while field_6235 is
        // positive and field_6213 is zero.
        return class_4608.method_23625(class_4608.method_23210(u), class_4608.method_23212(g.field_6235 > 0 && g.field_6213 == 0));
    }
}
