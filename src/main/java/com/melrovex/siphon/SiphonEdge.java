package com.melrovex.siphon;

import com.melrovex.MelrovexConfig;

import net.minecraft.class_3532;

/**
 * Noisy distance for a drain's edge: the plain distance plus two octaves of value noise, so the
 * rim is irregular rather than a clean circle. Deterministic for a given seed.
 */
public final class SiphonEdge {
    public static double noisyDistance(long seed, int dx, int dz) {
        var config = MelrovexConfig.get();
        double k = config.edgeNoiseScale;
        // The 0.7 and 0.3 weights keep the sum in [-1, 1), so the rim shifts by less than
        // edgeNoiseAmplitude either way. The second octave uses a changed seed and scale k * 0.4,
        // i.e. 2.5 times the frequency.
        double noise = 0.7 * valueNoise(seed, dx / k, dz / k)
                + 0.3 * valueNoise(seed ^ 0x9E3779B97F4A7C15L, dx / (k * 0.4), dz / (k * 0.4));
        // Example: dx = 3, dz = 4 gives 5 plus the noise term.
        return Math.sqrt(dx * dx + dz * dz) + noise * config.edgeNoiseAmplitude;
    }

    /** Smooth value noise in [-1, 1): hashed lattice points, smoothstepped bilinear. */
    private static double valueNoise(long seed, double x, double z) {
        int x0 = class_3532.method_15357(x);
        int z0 = class_3532.method_15357(z);
        double tx = smooth(x - x0);
        double tz = smooth(z - z0);
        return class_3532.method_16436(tz,
                class_3532.method_16436(tx, hash(seed, x0, z0), hash(seed, x0 + 1, z0)),
                class_3532.method_16436(tx, hash(seed, x0, z0 + 1), hash(seed, x0 + 1, z0 + 1)));
    }

    private static double smooth(double t) {
        // Maps 0 to 0, 0.5 to 0.5 and 1 to 1 with zero slope at both ends, so neighbouring lattice
        // cells join without creases.
        return t * t * (3 - 2 * t);
    }

    /** Splitmix64-style integer hash -> [-1, 1). */
    private static double hash(long seed, int x, int z) {
        long h = seed ^ x * 7146057691288625177L ^ z * 2232777461L;
        h = (h ^ (h >>> 31)) * 9202493588570546565L;
        h = (h ^ (h >>> 27)) * -9089707755183418291L;
        h ^= h >>> 33;
        return (h >>> 11) * 1.1102230246251565e-16 * 2 - 1;
    }

    private SiphonEdge() {}
}
