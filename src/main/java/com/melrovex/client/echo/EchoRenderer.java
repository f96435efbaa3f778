package com.melrovex.client.echo;

import com.melrovex.Melrovex;
import com.melrovex.echo.EchoGrazer;
import com.melrovex.echo.EchoWolf;

import java.util.ArrayDeque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1308;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_765;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.Color;

/**
 * Each echo is drawn twice: first a faint ghost at its oldest trail position, then the avatar
 * itself. The ghost field switches the glow layer, colour and render type between the two passes.
 */
@Environment(EnvType.CLIENT)
public class EchoRenderer<T extends class_1308 & GeoEntity> extends GeoEntityRenderer<T> {
    // -1 outside the ghost pass; during the ghost pass it carries the ghost's alpha.
    private float ghost = -1f;

    public EchoRenderer(class_5617.class_5618 ctx, GeoModel<T> model, float shadow) {
        super(ctx, model);
        // Glow layer for the avatar only; skipped during the translucent ghost pass.
        addRenderLayer(new AutoGlowingGeoLayer<T>(this) {
            @Override public void render(class_4587 pose, T animatable, BakedGeoModel bakedModel,
                    class_1921 renderType, class_4597 buffer, class_4588 vc, float partialTick, int packedLight, int packedOverlay) {
                if (EchoRenderer.this.ghost < 0f) {
                    super.render(pose, animatable, bakedModel, renderType, buffer, vc, partialTick, packedLight, packedOverlay);
                }
            }
        });
        this.field_4673 = shadow;  // shadow radius
    }

    /** Renderer for the echo wolf. */
    public static EchoRenderer<EchoWolf> wolf(class_5617.class_5618 ctx) {
        return new EchoRenderer<>(ctx, new DefaultedEntityGeoModel<>(Melrovex.id("echo_wolf")), 0.4f);
    }

    /** Renderer for the grazer; model and texture are picked by its kind index. */
    public static EchoRenderer<EchoGrazer> grazer(class_5617.class_5618 ctx) {
        return new EchoRenderer<>(ctx, new GeoModel<EchoGrazer>() {
            // kind() must be a valid index into EchoGrazer.KINDS; any other value throws when the
            // model or texture is looked up. All kinds share one animation file.
            @Override public class_2960 getModelResource(EchoGrazer grazer) {
                return Melrovex.id("geo/entity/echo_" + EchoGrazer.KINDS[grazer.kind()] + ".geo.json");
            }
            @Override public class_2960 getTextureResource(EchoGrazer grazer) {
                return Melrovex.id("textures/entity/echo_" + EchoGrazer.KINDS[grazer.kind()] + ".png");
            }
            @Override public class_2960 getAnimationResource(EchoGrazer grazer) {
                return Melrovex.id("animations/entity/echo_grazer.animation.json");
            }
        }, 0.6f);
    }

    /**
     * The entity's recorded past positions (x, y, z, yaw), or null if it keeps none.
     */
    private static java.util.ArrayDeque<double[]> trail(class_1308 entity) {
        // Only EchoWolf and EchoGrazer keep a trail; for any other type the ghost pass is skipped.
        return entity instanceof EchoWolf w ? w.trail
                : entity instanceof EchoGrazer g ? g.trail : null;
    }

    @Override
    public void method_3936(T entity, float entityYaw, float partialTick, class_4587 pose, class_4597 buffer, int packedLight) {
        ArrayDeque<double[]> trail = trail(entity);
        // With fewer than two samples there is nothing to blend between, so only the avatar is
        // drawn.
        if (trail != null && trail.size() >= 2) {
            // the ghost sits between the first two trail samples
            double[] behind = trail.peekFirst();
            double[] ahead = trail.size() > 1 ? (double[]) trail.toArray()[1] : behind;
            // These blend the previous and current position by partialTick; subtracting them below
            // makes the ghost's offset relative to where the avatar is drawn.
            double cx = class_3532.method_16436(partialTick, entity.field_6014, entity.method_23317());
            double cy = class_3532.method_16436(partialTick, entity.field_6036, entity.method_23318());
            double cz = class_3532.method_16436(partialTick, entity.field_5969, entity.method_23321());
            // The two oldest samples are blended by the same partialTick, so the ghost glides from
            // one sample to the next within a tick.
            double bx = class_3532.method_16436(partialTick, behind[0], ahead[0]);
            double by = class_3532.method_16436(partialTick, behind[1], ahead[1]);
            double bz = class_3532.method_16436(partialTick, behind[2], ahead[2]);
            float yaw = class_3532.method_17821(partialTick, (float) behind[3], (float) ahead[3]);

            // death progress, 0..1 over 30 ticks
            float t = entity.field_6213 > 0
                    ? class_3532.method_15363((entity.field_6213 + partialTick) / 30f, 0f, 1f) : 0f;

            // turn the entity's own body and head to the old yaw for the ghost pass, restored afterwards
            float bodyYaw = entity.field_6283, bodyYawO = entity.field_6220, headYaw = entity.field_6241, headYawO = entity.field_6259;
            // Each value and its O partner get the same yaw, so any blend between them inside the
            // superclass lands exactly on yaw whatever partialTick is.
            entity.field_6283 = entity.field_6241 = entity.field_6259 = yaw;
            entity.field_6220 = yaw;
            pose.method_22903();
            pose.method_22904(bx - cx, by - cy, bz - cz);   // translated, never scaled — it keeps its size
            // ghost alpha; fades out over the last 60% of the death
            ghost = 0.24f * (1f - Math.max(0f, t - 0.4f) / 0.6f);
            try {
                // Worked: t = 0.7 gives 0.24 × (1 − 0.3 / 0.6) = 0.12. The alpha reaches 0.02 at t
                // = 0.95, and from there on the ghost is not drawn at all.
                if (ghost > 0.02f) {
                    super.method_3936(entity, yaw, partialTick, pose, buffer, 0xF000F0);
                }
            } finally {
                // Resetting ghost, matching the method_22903 above and restoring all four yaw
                // fields here means the avatar pass and later frames see the entity unchanged,
                // even if the ghost render throws.
                ghost = -1f;
                pose.method_22909();
                entity.field_6283 = bodyYaw;
                entity.field_6220 = bodyYawO;
                entity.field_6241 = headYaw;
                entity.field_6259 = headYawO;
            }
        }
        // the avatar: block light raised to at least 9, sky light left as it is
        super.method_3936(entity, entityYaw, partialTick, pose, buffer,
                class_765.method_23687(Math.max(9, class_765.method_24186(packedLight)), class_765.method_24187(packedLight)));
    }

    /**
     * Pale blue at the ghost's alpha during the ghost pass; while dying, white fading out over 30 ticks.
     */
    @Override
    public Color getRenderColor(T entity, float partialTick, int packedLight) {
        // the ghost keeps its own exact alpha; it must not fade a second time just because
        // it was also drawn while its source was dying
        if (ghost >= 0f) {
            return Color.ofRGBA(0.62f, 0.7f, 0.86f, ghost);
        }
        if (entity.field_6213 > 0) {
            // Capped at 0.95, so a dying echo never drops below alpha 0.05: from 30 ticks on, 1 −
            // 0.95 = 0.05.
            float t = class_3532.method_15363((entity.field_6213 + partialTick) / 30f, 0f, 0.95f);
            // going transparent as it dies
            return Color.ofRGBA(1f, 1f, 1f, 1f - t);
        }
        return super.getRenderColor(entity, partialTick, packedLight);
    }

    // Translucent render types for the ghost pass and while dying.
    @Override
    public class_1921 getRenderType(T entity, class_2960 texture, class_4597 buffer, float partialTick) {
        // Checked before the dying test, so a ghost drawn while its source dies keeps the ghost
        // render type.
        if (ghost >= 0f) {
            return class_1921.method_42600(texture);
        }
        if (entity.field_6213 > 0) {
            return class_1921.method_23580(texture);
        }
        return super.getRenderType(entity, texture, buffer, partialTick);
    }

    /** No death tilt: echoes don't fall over when they die. */
    @Override
    protected float getDeathMaxRotation(T entity) {
        return 0;
    }

    /** The red hurt overlay shows only while the entity is not dying. */
    @Override
    public int getPackedOverlay(T entity, float u, float partialTick) {
        return class_4608.method_23625(
                class_4608.method_23210(u),
                class_4608.method_23212(entity.field_6235 > 0 && entity.field_6213 == 0));
    }
}
