// Stand-in for PlayerAnimator's IActualAnimation (not served here): only what Melrovex calls.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;

/** A playing animation whose first-person display can be set. */
public interface IActualAnimation<T extends IActualAnimation<T>> extends IAnimation {

    T setFirstPersonMode(FirstPersonMode mode);

    T setFirstPersonConfiguration(FirstPersonConfiguration configuration);
}
