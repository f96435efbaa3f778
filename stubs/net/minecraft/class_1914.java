// Stand-in for Minecraft's class_1914 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

/** MerchantOffer: one or two costs for a result, with a use limit, experience and a price multiplier. */
public class class_1914 {
    public static final Codec<class_1914> CODEC = RecordCodecBuilder.create(i -> i.group(
            class_9306.CODEC.fieldOf("buy").forGetter(o -> o.costA),
            class_9306.CODEC.optionalFieldOf("buyB").forGetter(o -> o.costB),
            class_1799.field_51397.fieldOf("sell").forGetter(o -> o.result),
            Codec.INT.optionalFieldOf("uses", 0).forGetter(o -> o.uses),
            Codec.INT.optionalFieldOf("maxUses", 4).forGetter(o -> o.maxUses),
            Codec.INT.optionalFieldOf("xp", 1).forGetter(o -> o.xp),
            Codec.FLOAT.optionalFieldOf("priceMultiplier", 0.0F).forGetter(o -> o.priceMultiplier)
    ).apply(i, class_1914::new));

    private final class_9306 costA;
    private final Optional<class_9306> costB;
    private final class_1799 result;
    private int uses;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public class_1914(class_9306 costA, Optional<class_9306> costB, class_1799 result, int maxUses, int xp,
            float priceMultiplier) {
        this(costA, costB, result, 0, maxUses, xp, priceMultiplier);
    }

    public class_1914(class_9306 costA, Optional<class_9306> costB, class_1799 result, int uses, int maxUses, int xp,
            float priceMultiplier) {
        this.costA = costA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public class_9306 costA() {
        return costA;
    }

    public Optional<class_9306> costB() {
        return costB;
    }

    /** A copy of the result. */
    public class_1799 result() {
        return result.method_7972();
    }

    public int uses() {
        return uses;
    }

    public int maxUses() {
        return maxUses;
    }

    public int xp() {
        return xp;
    }

    public float priceMultiplier() {
        return priceMultiplier;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    /** increaseUses */
    public void method_8244() {
        uses++;
    }

    /** resetUses */
    public void method_19275() {
        uses = 0;
    }

    /** shouldRewardExp: whether the trade gives experience. */
    public boolean method_8256() {
        return xp > 0;
    }

    /** Whether the two stacks pay for the offer. */
    public boolean satisfiedBy(class_1799 a, class_1799 b) {
        // Base count only; Minecraft adjusts cost A by demand and special price.
        if (!costA.test(a) || a.method_7947() < costA.count()) {
            return false;
        }
        // Minecraft also needs b empty when there is no cost B; here b is ignored.
        if (costB.isEmpty()) {
            return true;
        }
        return costB.get().test(b) && b.method_7947() >= costB.get().count();
    }

    /** Takes the costs off the two stacks; false (and nothing taken) if they do not pay or the offer is out. */
    public boolean take(class_1799 a, class_1799 b) {
        if (isOutOfStock() || !satisfiedBy(a, b)) {
            return false;
        }
        a.method_7934(costA.count());
        costB.ifPresent(cost -> b.method_7934(cost.count()));
        return true;
    }
}
