// Stand-in for PlayerAnimator's KeyframeAnimationPlayer (not served here): only what Melrovex calls.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

/** Plays one stored animation: active until its end tick (for ever if it loops), counting client ticks. */
public class KeyframeAnimationPlayer implements IActualAnimation<KeyframeAnimationPlayer> {
    /**
     * No transform is computed here: get3DTransform falls back to the interface default and
     * returns value0 unchanged, unlike PlayerAnimator, whose player interpolates the keyframes.
     */
    private final KeyframeAnimation data;
    private int currentTick;
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
    private FirstPersonConfiguration firstPersonConfiguration = new FirstPersonConfiguration();

    public KeyframeAnimationPlayer(KeyframeAnimation data) {
        this.data = data;
    }

    @Override
    public boolean isActive() {
        return data.isLooped() || currentTick < data.endTick();
    }

    @Override
    public void tick() {
        if (isActive()) currentTick++;
    }

    @Override
    public KeyframeAnimationPlayer setFirstPersonMode(FirstPersonMode mode) {
        this.firstPersonMode = mode;
        return this;
    }

    @Override
    public KeyframeAnimationPlayer setFirstPersonConfiguration(FirstPersonConfiguration configuration) {
        this.firstPersonConfiguration = configuration;
        return this;
    }

    @Override
    public FirstPersonMode getFirstPersonMode(float tickDelta) {
        return firstPersonMode;
    }

    @Override
    public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        return firstPersonConfiguration;
    }
}
