// Stand-in for PlayerAnimator's FirstPersonMode (not served here): only what Melrovex calls.
package dev.kosmx.playerAnim.api.firstPerson;

/** How an animation shows in first person. */
public enum FirstPersonMode {
    /** Not set: the animation does not show in first person. */
    NONE,
    /** The vanilla first-person hands. */
    VANILLA,
    /** The animated third-person arms, as configured. */
    THIRD_PERSON_MODEL
}
