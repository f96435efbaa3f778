// Stand-in for PlayerAnimator's IPlayable (not served here): only what Melrovex calls.
package dev.kosmx.playerAnim.api;

import dev.kosmx.playerAnim.api.layered.IActualAnimation;

/** A stored animation that can be played: each play gives a fresh player of it. */
public interface IPlayable {

    IActualAnimation<?> playAnimation();
}
