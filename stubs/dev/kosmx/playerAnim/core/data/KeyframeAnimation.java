// Stand-in for PlayerAnimator's KeyframeAnimation (not served here): only what Melrovex calls.
package dev.kosmx.playerAnim.core.data;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.layered.IActualAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;

/** A stored player animation: its name, length in ticks and whether it loops (keyframes are not kept). */
public record KeyframeAnimation(String name, int endTick, boolean isLooped) implements IPlayable {

    @Override
    public IActualAnimation<?> playAnimation() {
        return new KeyframeAnimationPlayer(this);
    }
}
