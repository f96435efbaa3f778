/*
 * Declares four block classes for pylon pieces. Each one supplies a codec built from its
 * constructor and an outline shape in pixel units of a 16-pixel cube. The anchor also overrides
 * its render type. Only the halo fragment carries block state: a horizontal facing that is chosen
 * at placement.
 */
package com.melrovex.pylon;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2464;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/** The small blocks of a pylon that need a shape of their own. */
public final class PylonBlocks {

    /** A glowing strut post joining two segments. */
    public static class SeamStrut extends class_2248 {
        /**
         * The codec is made from the settings constructor, and method_53969 returns it so the
         * block type can be rebuilt from its settings alone.
         */
        public static final MapCodec<SeamStrut> CODEC = method_54094(SeamStrut::new);
        /**
         * A post 6 pixels square, from 5 to 11 on x and z, centred in the block and running its
         * full height.
         */
        private static final class_265 SHAPE = class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 16.0, 11.0);

        public SeamStrut(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected MapCodec<SeamStrut> method_53969() {
            return CODEC;
        }

        @Override
        protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
            return SHAPE;
        }
    }

    /** A plate of hard light, formed where a bridge anchor was; walked on like a floating step. */
    public static class LightBridge extends class_2248 {
        public static final MapCodec<LightBridge> CODEC = method_54094(LightBridge::new);
        /**
         * A plate spanning the whole block, 4 pixels thick, lifted from y 4 to y 8 so it reads as
         * a floating step.
         */
        private static final class_265 SHAPE = class_2248.method_9541(0.0, 4.0, 0.0, 16.0, 8.0, 16.0);

        public LightBridge(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected MapCodec<LightBridge> method_53969() {
            return CODEC;
        }

        @Override
        protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
            return SHAPE;
        }
    }

    /** An unseen marker in a gap of the climb, where a lever forms the light bridge. */
    public static class BridgeAnchor extends class_2248 {
        public static final MapCodec<BridgeAnchor> CODEC = method_54094(BridgeAnchor::new);

        public BridgeAnchor(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected MapCodec<BridgeAnchor> method_53969() {
            return CODEC;
        }

        @Override
        protected class_2464 method_9604(class_2680 state) {
            // This render type draws no model, which is what keeps the anchor unseen.
            return class_2464.field_11455;
        }

        @Override
        protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
            // An empty outline gives the crosshair nothing to select on the anchor.
            return class_259.method_1073();
        }
    }

    /** A broken piece of a halo ring, set as decoration facing the way it was laid. */
    public static class HaloFragment extends class_2383 {
        public static final MapCodec<HaloFragment> CODEC = method_54094(HaloFragment::new);
        /**
         * 14 pixels wide (1 to 15 on x and z) and 10 tall, sitting on the block's floor.
         */
        private static final class_265 SHAPE = class_2248.method_9541(1.0, 0.0, 1.0, 15.0, 10.0, 15.0);

        public HaloFragment(class_4970.class_2251 settings) {
            super(settings);
            // Facing defaults to north, so there is a complete state before any placement picks
            // one.
            method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
        }

        @Override
        protected MapCodec<HaloFragment> method_53969() {
            return CODEC;
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            // Registers the facing property; the with calls in the constructor and at placement
            // need it to exist on the state.
            builder.method_11667(field_11177);
        }

        @Override
        public class_2680 method_9605(class_1750 context) {
            // Faces opposite the placer's horizontal facing, so it turns toward them; a player
            // looking east sets it facing west.
            return method_9564().method_11657(field_11177, context.method_8042().method_10153());
        }

        @Override
        protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
            return SHAPE;
        }
    }

    private PylonBlocks() {}
}
