// Stand-in for Minecraft's class_1702 (not served here): only what Melrovex calls.
package net.minecraft;

/** A player's hunger: food level, saturation and exhaustion; heals the player when well fed. */
public class class_1702 {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    public int foodLevel() {
        return foodLevel;
    }

    public float saturation() {
        return saturationLevel;
    }

    /** Eats: adds nutrition and saturation. */
    public void eat(int nutrition, float saturation) {
        foodLevel = Math.max(0, Math.min(20, foodLevel + nutrition));
        saturationLevel = Math.max(0.0F, Math.min(saturationLevel + saturation, foodLevel));
    }

    /** Eats food with these properties. */
    public void eat(class_4174 food) {
        eat(food.nutrition(), food.saturation());
    }

    public void addExhaustion(float exhaustion) {
        exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
    }

    public float exhaustion() {
        return exhaustionLevel;
    }

    /** One tick: burns exhaustion, heals when fed, starves when empty. */
    public void method_7588(class_1657 player) {
        // No difficulty or natural-regeneration game rule is checked here, unlike Minecraft, which
        // burns no food on peaceful and heals only when that rule allows.
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
        boolean hurt = player.method_6032() > 0.0F && player.method_6032() < player.method_6063();
        if (saturationLevel > 0.0F && hurt && foodLevel >= 20) {
            tickTimer++;
            if (tickTimer >= 10) {
                float amount = Math.min(saturationLevel, 6.0F);
                player.method_6025(amount / 6.0F);
                addExhaustion(amount);
                tickTimer = 0;
            }
        } else if (foodLevel >= 18 && hurt) {
            tickTimer++;
            if (tickTimer >= 80) {
                player.method_6025(1.0F);
                addExhaustion(6.0F);
                tickTimer = 0;
            }
        } else if (foodLevel <= 0) {
            tickTimer++;
            if (tickTimer >= 80) {
                // Starving always stops above 1 health here, whereas Minecraft stops at 10 on easy
                // and can kill on hard.
                if (player.method_6032() > 1.0F) {
                    player.method_5643(player.method_48923().method_48794(), 1.0F);
                }
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }
}
