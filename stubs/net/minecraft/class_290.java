// Stand-in for Minecraft's class_290 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;

/** The standard vertex formats. */
public class class_290 {
    /** Position and texture. */
    public static final class_293 field_1585 = new class_293("position_tex", List.of("Position", "UV0"));
    /** Position and colour. */
    public static final class_293 field_1576 = new class_293("position_color", List.of("Position", "Color"));
    /** Position, colour and normal. */
    public static final class_293 field_29337 = new class_293("position_color_normal",
            List.of("Position", "Color", "Normal"));
    /** The entity format: position, colour, texture, overlay, light, normal. */
    public static final class_293 field_1580 = new class_293("new_entity",
            List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));
    /** The block format: position, colour, texture, light, normal. */
    public static final class_293 field_1590 = new class_293("block",
            List.of("Position", "Color", "UV0", "UV2", "Normal"));
}
