// Stand-in for PlayerAnimator's TransformType (not served here): only what Melrovex calls.
package dev.kosmx.playerAnim.api;

/** Which part of a body part's transform is asked for. */
public enum TransformType {
    POSITION,
    ROTATION,
    BEND
}
