// Stand-in for Minecraft's class_1407 (not served here): only what Melrovex calls.
package net.minecraft;

/** Navigation for flying mobs: straight through the air. */
public class class_1407 extends class_1408 {
    /**
     * These door flags are only stored here; no path in this stub reads them.
     */
    private boolean canOpenDoors;
    private boolean canPassDoors;

    public class_1407(class_1308 mob, class_1937 level) {
        super(mob, level);
    }

    public void method_6332(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public void method_6331(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    @Override
    protected boolean isFlying() {
        return true;
    }
}
