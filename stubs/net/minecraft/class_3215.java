// Stand-in for Minecraft's class_3215 (not served here): only what Melrovex calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** The server level's chunk source. Every chunk of the stand-in level is loaded (made on demand). */
public class class_3215 {
    public final class_3898 field_17254;
    private final class_3218 level;
    private final class_7138 randomState;

    class_3215(class_3218 level) {
        this.level = level;
        this.field_17254 = new class_3898(level);
        this.randomState = new class_7138(level.method_8412());
    }

    @Nullable
    public class_2818 method_21730(int chunkX, int chunkZ) {
        return level.method_8497(chunkX, chunkZ);
    }

    public class_7138 method_41248() {
        return randomState;
    }

    public class_3218 method_37908() {
        return level;
    }
}
