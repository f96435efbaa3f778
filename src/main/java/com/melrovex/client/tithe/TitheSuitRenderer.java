package com.melrovex.client.tithe;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.tithe.TitheItem;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_572;
import net.minecraft.class_742;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

@Environment(EnvType.CLIENT)
public class TitheSuitRenderer extends GeoArmorRenderer<TitheItem> {

    /**
     * When set, only the right arm, right forearm and drill render, and the dive sink and assembly
     * motion are skipped.
     */
    boolean armOnly;

    public TitheSuitRenderer() {
        super(new DefaultedItemGeoModel<>(Melrovex.id("armor/tithe_suit")));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    protected void applyBoneVisibilityBySlot(class_1304 slot) {
        // Hide every bone (or show every bone), then show the three arm bones again; the slot
        // argument plays no part.
        setAllBonesVisible(!armOnly);
        if (armOnly) {
            getGeoModel().getBone("armorRightArm").ifPresent(b -> setBoneVisible(b, true));
            getGeoModel().getBone("armorRightForearm").ifPresent(b -> setBoneVisible(b, true));
            getGeoModel().getBone("drill").ifPresent(b -> setBoneVisible(b, true));
        }
    }

    /** Elbow and knee bones of the suit, each paired with the player-animation part whose bend
        it follows. */
    private static final String[][] JOINTS = {
            {"armorRightForearm", "rightArm"}, {"armorLeftForearm", "leftArm"},
            {"armorRightShin", "rightLeg"}, {"armorLeftShin", "leftLeg"}
    };

    @Override
    protected void applyBaseTransformations(class_572<?> baseModel) {
        super.applyBaseTransformations(baseModel);
        if (getCurrentEntity() instanceof class_742 clientPlayer) {
            var stack = PlayerAnimationAccess.getPlayerAnimLayer(clientPlayer);
            for (var j : JOINTS) {
                float bend = stack.isActive()
                        ? stack.get3DTransform(j[1], TransformType.BEND, partialTick, Vec3f.ZERO).getY() : 0f;
                // The bend is applied negated as X rotation on the shell's forearm or shin. With
                // no active animation it is 0, which also clears a bend left from an earlier
                // frame.
                getGeoModel().getBone(j[0]).ifPresent(b -> b.setRotX(-bend));
            }
        }
        // The pattern binds player only for a class_1657, so anything else ends here.
        if (armOnly || !(getCurrentEntity() instanceof class_1657 player)) return;

        // While the player is sunk by the dive, lower the whole shell with them.
        double sunk = TitheDiveClient.sunk(player, partialTick);
        if (sunk > 0) {
            // For example, sunk 0.5 lowers each present bone by 21 units.
            for (GeoBone b : new GeoBone[]{head, body, rightArm, leftArm, rightLeg, leftLeg}) {
                if (b != null) b.setPosY((float) (b.getPosY() - 42.0 * sunk));
            }
        }

        // Assembling (phase 0) or coming apart (any other phase but 1), limb by limb.
        var view = TitheSuitClient.view(player);
        // Phase 1 is the worn, settled suit, so there is nothing to animate. Without a loaded
        // world there is no clock to measure age against.
        if (view == null || view.phase() == 1 || class_310.method_1551().field_1687 == null) return;
        var pcfg = MelrovexConfig.get();
        double age = class_310.method_1551().field_1687.method_8510() - view.phaseAt() + partialTick;
        // Each limb: its bone, its timing fraction and its sideways offset.
        Object[][] limbs = {
                {rightLeg, 0.20, 4.0}, {leftLeg, 0.25, -4.0}, {body, 0.45, 0.0},
                {rightArm, 0.65, 8.0}, {leftArm, 0.70, -8.0}, {head, 0.85, 0.0},
        };
        for (var limb : limbs) {
            GeoBone b = (GeoBone) limb[0];
            if (b == null) continue;
            // Progress runs 0 (hidden) → 1 (in place). Assembling, each limb comes in over the ten
            // ticks before its lock time.
            double progress;
            if (view.phase() == 0) {
                // For example, with titheSuitAssemble 40, the head (0.85) locks at 34 and comes in
                // over ages 24 to 34. The right leg (0.20) locks at 8, so at age 0 it already
                // shows progress 0.2.
                double lock = pcfg.titheSuitAssemble * (double) limb[1];
                progress = class_3532.method_15350((age - (lock - 10.0)) / 10.0, 0.0, 1.0);
            } else {
                // Coming apart: each limb starts after a short stagger and is gone by the end.
                progress = 1.0 - class_3532.method_15350((age - (double) limb[1] * 4.0)
                        / (pcfg.titheSuitApart - 4), 0.0, 1.0);
            }
            // A limb at zero progress is hidden outright rather than drawn far off.
            if (progress <= 0) {
                b.setHidden(true);
                continue;
            }
            // Ease-out cubic: a piece not yet in place sits out to the side, up, forward and turned.
            double e = 1.0 - (1.0 - progress) * (1.0 - progress) * (1.0 - progress);
            double far = 1.0 - e;
            b.setPosX((float) (b.getPosX() + (double) limb[2] * 2.5 * far));
            b.setPosY((float) (b.getPosY() + 26.0 * far));
            b.setPosZ((float) (b.getPosZ() + 4.0 * far));
            b.setRotY((float) (b.getRotY() + far * 3.0));
        }
    }
}
