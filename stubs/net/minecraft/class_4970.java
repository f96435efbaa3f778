// Stand-in for Minecraft's class_4970 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;
import java.util.function.ToIntFunction;

/**
 * What every block may do, with plain defaults. Block states call these hooks; the mod's blocks
 * override them. The properties a block is made with are kept and read back.
 */
public abstract class class_4970 {
    protected final class_2251 properties;
    protected final boolean field_23159;

    protected class_4970(class_2251 properties) {
        this.properties = properties;
        this.field_23159 = properties.hasCollision;
    }

    protected abstract MapCodec<? extends class_2248> method_53969();

    public static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> factory) {
        return MapCodec.unit(() -> factory.apply(class_2251.method_9637()));
    }

    /** The codec field for a block's properties (read back as plain properties). */
    protected static <B extends class_2248> RecordCodecBuilder<B, class_2251> method_54096() {
        return RecordCodecBuilder.of(block -> block.properties,
                MapCodec.<class_2251>unit(() -> class_2251.method_9637()));
    }

    public class_2251 properties() {
        return properties;
    }

    // ----- hooks with plain defaults -----

    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return properties.isAir ? class_259.method_1073() : class_259.method_1077();
    }

    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return field_23159 ? state.method_26172(level, pos, context) : class_259.method_1073();
    }

    protected class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return method_9549(state, level, pos, context);
    }

    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
    }

    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
    }

    /** The fluid in the block: its own fluid, or water when waterlogged. */
    protected class_3610 method_9545(class_2680 state) {
        // Minecraft's base method gives the empty fluid for every state, and liquid and
        // waterloggable blocks override it; this stub instead reads a fluid from the properties
        // and gives source water for any state whose waterlogged property is true.
        if (properties.fluid != null) return properties.fluid;
        if (state.method_28498(class_2741.field_12508) && state.method_11654(class_2741.field_12508)) {
            return class_3612.field_15910.method_15729(false);
        }
        return class_3612.field_15906.method_15785();
    }

    protected boolean method_9542(class_2680 state) {
        return properties.randomTicks;
    }

    protected void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState,
            boolean movedByPiston) {
    }

    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState,
            boolean movedByPiston) {
        if (state.method_31709() && !state.method_27852(newState.method_26204())) {
            level.method_8544(pos);
        }
    }

    protected void method_9548(class_2680 state, class_1937 level, class_2338 pos, class_1297 entity) {
    }

    protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        return true;
    }

    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState,
            class_1936 level, class_2338 pos, class_2338 neighborPos) {
        return state;
    }

    protected void method_9612(class_2680 state, class_1937 level, class_2338 pos, class_2248 neighborBlock,
            class_2338 neighborPos, boolean movedByPiston) {
    }

    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state;
    }

    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
            class_3965 hit) {
        return class_1269.field_5811;
    }

    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos,
            class_1657 player, class_1268 hand, class_3965 hit) {
        return class_9062.field_47731;
    }

    protected void method_9606(class_2680 state, class_1937 level, class_2338 pos, class_1657 player) {
    }

    protected boolean method_9616(class_2680 state, class_1750 context) {
        return properties.replaceable && !context.method_8041().method_31574(method_8389());
    }

    protected boolean method_9522(class_2680 state, class_2680 adjacent, class_2350 direction) {
        return false;
    }

    protected boolean method_9579(class_2680 state, class_1922 level, class_2338 pos) {
        // This stub lets sky light through exactly when the block cannot occlude, whereas
        // Minecraft's default lets it through when the state's shape is not a full block and the
        // state holds no fluid.
        return !properties.canOcclude;
    }

    protected boolean method_9506(class_2680 state) {
        return false;
    }

    protected int method_9524(class_2680 state, class_1922 level, class_2338 pos, class_2350 direction) {
        return 0;
    }

    protected int method_9603(class_2680 state, class_1922 level, class_2338 pos, class_2350 direction) {
        return 0;
    }

    protected boolean method_9526(class_2680 state) {
        return false;
    }

    protected boolean method_9592(class_2680 state, class_1937 level, class_2338 pos, int id, int param) {
        return false;
    }

    protected float method_9520(class_2680 state, class_1922 level, class_2338 pos) {
        // This stub always gives 1, whereas Minecraft's default gives 0.2 when the state's
        // collision shape is a full block and 1 otherwise.
        return 1.0F;
    }

    public abstract class_1792 method_8389();

    /** Where its properties say the block sits off-centre. */
    public class_2250 offsetType() {
        return properties.offsetType;
    }

    /** How a block is made: colour, sound, hardness, collision, light and the rest. */
    public static class class_2251 {
        class_3620 mapColor = class_3620.field_16008;
        class_2498 soundType = class_2498.field_11544;
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean randomTicks;
        boolean requiresCorrectToolForDrops;
        boolean noLootTable;
        boolean replaceable;
        boolean dynamicShape;
        boolean forceSolidOn;
        boolean forceSolidOff;
        boolean emissive;
        float friction = 0.6F;
        float speedFactor = 1.0F;
        float jumpFactor = 1.0F;
        ToIntFunction<class_2680> lightEmission = state -> 0;
        class_3619 pushReaction = class_3619.field_15974;
        class_2766 instrument = class_2766.field_12648;
        class_2250 offsetType = class_2250.field_10656;
        class_4972 isRedstoneConductor = (state, level, pos) -> state.method_26234(level, pos);
        class_4972 isSuffocating = (state, level, pos) -> state.method_26234(level, pos);
        class_4972 isViewBlocking = (state, level, pos) -> state.method_26234(level, pos);
        class_4972 hasPostProcess = (state, level, pos) -> false;
        class_4972 emissiveRendering = (state, level, pos) -> false;
        /**
         * This stub lets every entity type spawn on any block by default, whereas Minecraft's
         * default needs a sturdy upward face and a light emission below 14.
         */
        class_4973<class_1299<?>> isValidSpawn = (state, level, pos, type) -> true;
        boolean isAir;
        class_3610 fluid;

        private class_2251() {
        }

        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** A copy of every property of the given block. */
        public static class_2251 method_9630(class_4970 block) {
            class_2251 from = block.properties;
            class_2251 p = new class_2251();
            p.mapColor = from.mapColor;
            p.soundType = from.soundType;
            p.destroyTime = from.destroyTime;
            p.explosionResistance = from.explosionResistance;
            p.hasCollision = from.hasCollision;
            p.canOcclude = from.canOcclude;
            p.randomTicks = from.randomTicks;
            p.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            p.noLootTable = from.noLootTable;
            p.replaceable = from.replaceable;
            p.dynamicShape = from.dynamicShape;
            p.forceSolidOn = from.forceSolidOn;
            p.forceSolidOff = from.forceSolidOff;
            p.emissive = from.emissive;
            p.friction = from.friction;
            p.speedFactor = from.speedFactor;
            p.jumpFactor = from.jumpFactor;
            p.lightEmission = from.lightEmission;
            p.pushReaction = from.pushReaction;
            p.instrument = from.instrument;
            p.offsetType = from.offsetType;
            p.isRedstoneConductor = from.isRedstoneConductor;
            p.isSuffocating = from.isSuffocating;
            p.isViewBlocking = from.isViewBlocking;
            p.hasPostProcess = from.hasPostProcess;
            p.emissiveRendering = from.emissiveRendering;
            p.isValidSpawn = from.isValidSpawn;
            p.isAir = from.isAir;
            p.fluid = from.fluid;
            return p;
        }

        public class_2251 method_31710(class_3620 color) {
            this.mapColor = color;
            return this;
        }

        public class_2251 method_9626(class_2498 sound) {
            this.soundType = sound;
            return this;
        }

        public class_2251 method_9632(float strength) {
            return method_9629(strength, strength);
        }

        public class_2251 method_9629(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public class_2251 method_9618() {
            return method_9632(0.0F);
        }

        public class_2251 method_9634() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public class_2251 method_22488() {
            this.canOcclude = false;
            return this;
        }

        public class_2251 method_9640() {
            this.randomTicks = true;
            return this;
        }

        public class_2251 method_29292() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public class_2251 method_42327() {
            this.noLootTable = true;
            return this;
        }

        public class_2251 method_51371() {
            this.replaceable = true;
            return this;
        }

        public class_2251 method_26250() {
            this.dynamicShape = true;
            return this;
        }

        public class_2251 method_51369() {
            this.forceSolidOn = true;
            return this;
        }

        public class_2251 method_9628(float friction) {
            this.friction = friction;
            return this;
        }

        public class_2251 method_9631(ToIntFunction<class_2680> light) {
            this.lightEmission = light;
            return this;
        }

        public class_2251 method_50012(class_3619 reaction) {
            this.pushReaction = reaction;
            return this;
        }

        public class_2251 method_51368(class_2766 instrument) {
            this.instrument = instrument;
            return this;
        }

        public class_2251 method_49229(class_2250 type) {
            this.offsetType = type;
            return this;
        }

        public class_2251 method_26236(class_4972 predicate) {
            this.isRedstoneConductor = predicate;
            return this;
        }

        public class_2251 method_26243(class_4972 predicate) {
            this.isSuffocating = predicate;
            return this;
        }

        public class_2251 method_26245(class_4972 predicate) {
            this.isViewBlocking = predicate;
            return this;
        }

        public class_2251 method_26249(class_4972 predicate) {
            this.emissiveRendering = predicate;
            return this;
        }

        public class_2251 method_26235(class_4973<class_1299<?>> predicate) {
            this.isValidSpawn = predicate;
            return this;
        }

        /** Marks the air blocks (set up by class_2246). */
        class_2251 air() {
            this.isAir = true;
            this.replaceable = true;
            return this;
        }

        /** Gives a fluid block its fluid (set up by class_2246). */
        class_2251 fluid(class_3610 state) {
            this.fluid = state;
            this.replaceable = true;
            return this;
        }

        public float destroyTime() {
            return destroyTime;
        }

        public float explosionResistance() {
            return explosionResistance;
        }
    }

    /** Whether and how a block's shape sits off the block's centre. */
    public enum class_2250 {
        field_10656,
        field_10657,
        field_10655
    }

    /** A test on a state at a position. */
    @FunctionalInterface
    public interface class_4972 {
        boolean test(class_2680 state, class_1922 level, class_2338 pos);
    }

    /** A test on a state at a position with one more argument. */
    @FunctionalInterface
    public interface class_4973<A> {
        boolean test(class_2680 state, class_1922 level, class_2338 pos, A argument);
    }
}
