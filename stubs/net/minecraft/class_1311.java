// Stand-in for Minecraft's class_1311 (not served here): only what Melrovex calls.
package net.minecraft;

/** The spawn category of an entity type. */
public enum class_1311 {
    field_6302,
    field_6294,
    field_17715
}
