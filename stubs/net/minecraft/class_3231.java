// Stand-in for Minecraft's class_3231 (not served here): only what Melrovex calls.
package net.minecraft;

/** The server's tracking record of one entity. */
public class class_3231 {
    private final class_3218 level;
    private final class_1297 entity;

    public class_3231(class_3218 level, class_1297 entity) {
        this.level = level;
        this.entity = entity;
    }

    public class_1297 entity() {
        return entity;
    }

    public class_3218 level() {
        return level;
    }
}
