// Stand-in for Fabric API's FabricParticleTypes (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.particle.v1;

import com.mojang.serialization.MapCodec;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2400;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Particle types made by mods. */
public final class FabricParticleTypes {

    /** A particle type without options. */
    public static class_2400 simple() {
        return simple(false);
    }

    public static class_2400 simple(boolean alwaysSpawn) {
        return new class_2400(alwaysSpawn);
    }

    /** A particle type whose options are read and written through the codecs. */
    public static <T extends class_2394> class_2396<T> complex(MapCodec<T> codec,
            class_9139<? super class_9129, T> packetCodec) {
        return complex(false, codec, packetCodec);
    }

    public static <T extends class_2394> class_2396<T> complex(boolean alwaysSpawn, MapCodec<T> codec,
            class_9139<? super class_9129, T> packetCodec) {
        return new class_2396<T>(alwaysSpawn) {
            @Override
            public MapCodec<T> method_29138() {
                return codec;
            }

            @Override
            public class_9139<? super class_9129, T> method_56179() {
                return packetCodec;
            }
        };
    }

    private FabricParticleTypes() {
    }
}
