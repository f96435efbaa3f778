// Stand-in for PlayerAnimator's IAnimation (not served here): only what Melrovex calls.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.util.Vec3f;

/** Something animating a player: active or not, ticked once per client tick, asked for part transforms. */
public interface IAnimation {

    boolean isActive();

    /** One client tick. */
    default void tick() {
    }

    /** The transform of a body part ("head", "rightArm", ...), {@code value0} where it does not move it. */
    default Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        return value0;
    }

    default FirstPersonMode getFirstPersonMode(float tickDelta) {
        return FirstPersonMode.NONE;
    }

    default FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        return new FirstPersonConfiguration();
    }
}
