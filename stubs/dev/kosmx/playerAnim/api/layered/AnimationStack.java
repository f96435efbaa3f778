// Stand-in for PlayerAnimator's AnimationStack (not served here): only what Melrovex calls.
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

/** A player's animation layers by priority; a higher priority layer is applied over the lower ones. */
public class AnimationStack implements IAnimation {
    private final List<Layer> layers = new ArrayList<>();

    /** Adds a layer at the priority. */
    public void addAnimLayer(int priority, IAnimation layer) {
        layers.add(new Layer(priority, layer));
        layers.sort(Comparator.comparingInt(Layer::priority));
    }

    @Override
    public boolean isActive() {
        for (Layer layer : layers) {
            if (layer.animation().isActive()) return true;
        }
        return false;
    }

    @Override
    public void tick() {
        for (Layer layer : List.copyOf(layers)) layer.animation().tick();
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f value = value0;
        for (Layer layer : layers) {
            if (layer.animation().isActive()) value = layer.animation().get3DTransform(modelName, type, tickDelta, value);
        }
        return value;
    }

    private record Layer(int priority, IAnimation animation) {
    }
}
