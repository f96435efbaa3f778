// Stand-in for GeckoLib's DefaultedEntityGeoModel (not served here): only what Melrovex calls.
package software.bernie.geckolib.model;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;

/** An entity model at the default paths; optionally its "head" bone follows the entity's look. */
public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends DefaultedGeoModel<T> {
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    private final boolean turnsHead;

    public DefaultedEntityGeoModel(class_2960 assetSubpath) {
        this(assetSubpath, false);
    }

    public DefaultedEntityGeoModel(class_2960 assetSubpath, boolean turnsHead) {
        super(assetSubpath);
        this.turnsHead = turnsHead;
    }

    @Override
    protected String subtype() {
        return "entity";
    }

    @Override
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        if (!turnsHead || !(animatable instanceof class_1309 living)) return;
        GeoBone head = getAnimationProcessor().getBone("head");
        if (head == null) return;
        // Pitch and head yaw are worked out here from the entity's own fields, where GeckoLib
        // reads them from the animation state's entity model data.
        float partial = animationState.getPartialTick();
        float bodyYaw = class_3532.method_17821(partial, living.field_6220, living.field_6283);
        float headYaw = class_3532.method_17821(partial, living.field_6259, living.field_6241);
        float pitch = class_3532.method_16439(partial, living.field_6004, living.method_36455());
        head.setRotX(-pitch * DEG_TO_RAD);
        head.setRotY(-class_3532.method_15393(headYaw - bodyYaw) * DEG_TO_RAD);
    }
}
