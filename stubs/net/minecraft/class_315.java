// Stand-in for Minecraft's class_315 (not served here): only what Melrovex calls.
package net.minecraft;

/** The client's options, at their defaults: the key mappings and the few settings the mod reads. */
public class class_315 {
    /** keyUp */
    public final class_304 field_1894 = new class_304("key.forward", 'W', "key.categories.movement");
    /** keyLeft */
    public final class_304 field_1913 = new class_304("key.left", 'A', "key.categories.movement");
    /** keyDown */
    public final class_304 field_1881 = new class_304("key.back", 'S', "key.categories.movement");
    /** keyRight */
    public final class_304 field_1849 = new class_304("key.right", 'D', "key.categories.movement");
    /** keyJump */
    public final class_304 field_1903 = new class_304("key.jump", 32, "key.categories.movement");
    /** keyShift */
    public final class_304 field_1832 = new class_304("key.sneak", 340, "key.categories.movement");
    /** keyAttack */
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.MOUSE, 0,
            "key.categories.gameplay");
    /** keyUse */
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.MOUSE, 1,
            "key.categories.gameplay");
    /** keyInventory */
    public final class_304 field_1822 = new class_304("key.inventory", 'E', "key.categories.inventory");

    /** hideGui */
    public boolean field_1842;

    /**
     * These fields keep the defaults written here, since this stub never loads saved settings,
     * unlike Minecraft, whose options replace them with the values from the player's options file
     * when they are built.
     */
    private class_5498 cameraType = class_5498.FIRST_PERSON;
    private final class_7172<Boolean> hideLightningFlash = new class_7172<>("options.hideLightningFlashes", false);
    private final class_7172<Integer> fov = new class_7172<>("options.fov", 70);
    private final class_7172<Boolean> entityShadows = new class_7172<>("options.entityShadows", true);
    private final class_7172<Double> screenEffectScale = new class_7172<>("options.screenEffectScale", 1.0);
    private final class_7172<class_4061> attackIndicator = new class_7172<>("options.attackIndicator",
            class_4061.CROSSHAIR);
    private final class_7172<Double> damageTiltStrength = new class_7172<>("options.damageTiltStrength", 1.0);

    /** getCameraType */
    public class_5498 method_31044() {
        return cameraType;
    }

    public void setCameraType(class_5498 type) {
        this.cameraType = type;
    }

    /** hideLightningFlash */
    public class_7172<Boolean> method_41784() {
        return hideLightningFlash;
    }

    /** fov */
    public class_7172<Integer> method_41808() {
        return fov;
    }

    /** entityShadows */
    public class_7172<Boolean> method_42435() {
        return entityShadows;
    }

    /** screenEffectScale */
    public class_7172<Double> method_42453() {
        return screenEffectScale;
    }

    /** attackIndicator */
    public class_7172<class_4061> method_42565() {
        return attackIndicator;
    }

    /** damageTiltStrength */
    public class_7172<Double> method_48974() {
        return damageTiltStrength;
    }
}
