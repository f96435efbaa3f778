// Stand-in for Minecraft's class_4174 (not served here): only what Melrovex calls.
package net.minecraft;

/**
 * FoodProperties: what eating an item gives. saturation is the saturation points gained (nutrition times
 * the modifier times two, as the builder works it out).
 */
public record class_4174(int nutrition, float saturation, boolean canAlwaysEat, float eatSeconds) {

    /** Ticks one bite lasts. */
    public int eatDurationTicks() {
        return Math.max(1, Math.round(eatSeconds * 20.0F));
    }

    /** Builder */
    public static class class_4175 {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;
        private float eatSeconds = 1.6F;

        public class_4175() {
        }

        /** nutrition */
        public class_4175 method_19238(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        /** saturationModifier */
        public class_4175 method_19237(float modifier) {
            this.saturationModifier = modifier;
            return this;
        }

        /** alwaysEdible */
        public class_4175 method_19240() {
            this.canAlwaysEat = true;
            return this;
        }

        /** fast: eaten in half the time. */
        public class_4175 method_19241() {
            this.eatSeconds = 0.8F;
            return this;
        }

        /** build */
        public class_4174 method_19242() {
            return new class_4174(nutrition, nutrition * saturationModifier * 2.0F, canAlwaysEat, eatSeconds);
        }
    }
}
