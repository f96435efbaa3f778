// Stand-in for Minecraft's class_8110 (not served here): a damage type, as Melrovex reads it back.
package net.minecraft;

/** A damage type: the id of its death message and the exhaustion it causes. */
public record class_8110(String msgId, float exhaustion) {
}
