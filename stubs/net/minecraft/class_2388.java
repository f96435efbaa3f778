// Stand-in for Minecraft's class_2388 (not served here): only what Melrovex calls.
package net.minecraft;

/** Block particle options: a particle type and the block state it shows. */
public class class_2388 implements class_2394 {
    private final class_2396<class_2388> type;
    private final class_2680 state;

    public class_2388(class_2396<class_2388> type, class_2680 state) {
        this.type = type;
        this.state = state;
    }

    @Override
    public class_2396<class_2388> method_10295() {
        return type;
    }
}
