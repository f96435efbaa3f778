// Stand-in for GeckoLib's PlayState (not served here): only what Melrovex calls.
package software.bernie.geckolib.animation;

/** Whether a controller keeps playing this tick. */
public enum PlayState {
    CONTINUE,
    STOP
}
