// Stand-in for Minecraft's class_2619 (not served here): only what Melrovex calls.
package net.minecraft;

/** A jukebox's block entity: its song player. */
public class class_2619 extends class_2586 {
    /**
     * There is no record slot here, unlike Minecraft's jukebox entity.
     */
    private final class_9793 songPlayer = new class_9793();

    public class_2619(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    public class_9793 method_60784() {
        return songPlayer;
    }
}
