// Stand-in for Minecraft's class_3619 (not served here): only what Melrovex calls.
package net.minecraft;

/** What a piston does to a block: push it, break it, be blocked, ignore it, or only push. */
public enum class_3619 {
    field_15974,
    field_15971,
    field_15972,
    field_15975,
    field_15970
}
