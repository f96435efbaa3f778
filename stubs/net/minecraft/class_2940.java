// Stand-in for Minecraft's class_2940 (not served here): only what Melrovex calls.
package net.minecraft;

/** A key of one synched value of an entity class. */
public record class_2940<T>(int id, class_2941<T> serializer) {

}
