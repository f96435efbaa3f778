// Stand-in for Minecraft's class_1656 (not served here): a player's abilities, as Melrovex reads them.
package net.minecraft;

/** What a player may do: build instantly, fly, be hurt. */
public class class_1656 {
    public boolean invulnerable;
    public boolean field_7479;
    public boolean field_7478;
    public boolean field_7477;
    public boolean mayBuild = true;
}
