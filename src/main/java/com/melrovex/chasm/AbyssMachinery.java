package com.melrovex.chasm;

import java.util.List;

/**
 * The machinery of the abyss, in the abyss frame: u and v as in
 * {@link ChasmCityLayout.Axis}, y the layout height (the floor's top is at
 * -115, the roof's underside at -100). The blocks (gear boxes, cylinders,
 * pipes) are laid by {@link ChasmAbyss}; the moving parts are drawn on the
 * client around the {@link MachineryBlock}.
 *
 * <p>It fills the quiet side of the abyss, bearings 260° to 45°, clear of the
 * gantry, the stair, the pillars and the tithe vault.
 */
public final class AbyssMachinery {

    private AbyssMachinery() {}

    /** Seconds per piston beat. */
    static final double BEAT = 2.4;
    /** How far a ram rises. */
    static final double STROKE = 0.8;

    public enum Metal { BRONZE, COPPER, STEEL }

    /** A piston on top of a cylinder; phase offsets its beat, in beats. */
    public record Piston(double u, double y, double v, double phase) {}

    /** A shaft from a wheel's hub, turning with that wheel. */
    public record Shaft(double u0, double y0, double v0, double u1, double y1, double v1, int wheel) {}

    /** A belt looped round two wheels (indices into {@link #WHEELS}). */
    public record Belt(int a, int b) {}

    /** A hand wheel on a pipe, facing along (au, 0, av). */
    public record Valve(double u, double y, double v, double au, double av) {}

    /** A strut's stub under the roof. */
    public record Strut(double u, double v) {}

    /** A wheel: a gear, a drum or a spoked wheel, turning about its axis. */
    public static final class Wheel {
        public final double u, y, v, r, thick;
        /** Unit axis. */
        public final double au, ay, av;
        /** Radians per second. */
        public final double omega;
        public final Metal metal;
        /** An internal gear: teeth on the inside of the rim. */
        public final boolean inward;
        public final int teeth, spokes;
        private final double start;

        Wheel(double u, double y, double v, double r, double thick, double au, double ay, double av,
              double omega, Metal metal, boolean inward, int teeth, int spokes, double start) {
            // Any non-zero length is normalised; a zero axis would give NaN.
            double n = Math.sqrt(au * au + ay * ay + av * av);
            this.u = u;
            this.y = y;
            this.v = v;
            this.r = r;
            this.thick = thick;
            this.au = au / n;
            this.ay = ay / n;
            this.av = av / n;
            this.omega = omega;
            this.metal = metal;
            this.inward = inward;
            this.teeth = teeth;
            this.spokes = spokes;
            this.start = start;
        }

        /** The wheel's turn at a time in seconds. */
        public double angle(double t) {
            return start + omega * t;
        }

        /** The first in-plane unit vector. */
        public double[] p() {
            return basis(au, ay, av)[0];
        }

        /** The second in-plane unit vector; p × q is the axis. */
        public double[] q() {
            return basis(au, ay, av)[1];
        }
    }

    /**
     * Two unit vectors perpendicular to a unit axis, so that the first crossed
     * with the second gives the axis.
     */
    public static double[][] basis(double au, double ay, double av) {
        // A reference away from the axis.
        double ru = 0, ry = 1, rv = 0;
        // Near-vertical axes take u as reference, since one almost along the axis makes the cross
        // product near zero.
        if (Math.abs(ay) > 0.9) {
            ru = 1;
            ry = 0;
        }
        // p = ref × axis, normalised; q = axis × p.
        double pu = ry * av - rv * ay, py = rv * au - ru * av, pv = ru * ay - ry * au;
        double n = Math.sqrt(pu * pu + py * py + pv * pv);
        pu /= n;
        py /= n;
        pv /= n;
        // For axis (0, 1, 0): reference (1, 0, 0), p = (0, 0, 1), q = (1, 0, 0), and p × q = (0,
        // 1, 0).
        double qu = ay * pv - av * py, qy = av * pu - au * pv, qv = au * py - ay * pu;
        return new double[][] {{pu, py, pv}, {qu, qy, qv}};
    }

    /**
     * The ram's rise at a time in seconds: it climbs slowly over most of the
     * beat and drops at its end, so it comes down as the beat turns over.
     */
    public static double ram(Piston p, double t) {
        // The beat fraction in [0, 1), negative times included: the second modulo lifts the
        // negative remainder Java's % gives.
        double s = ((t / BEAT + p.phase()) % 1 + 1) % 1;
        // Eases up to the full stroke at s = 0.8, then drops in the last fifth; s = 0.4 and s =
        // 0.9 both give 0.6.
        if (s < 0.8) {
            double k = s / 0.8;
            return STROKE * k * (2 - k);
        }
        double k = (s - 0.8) / 0.2;
        return STROKE * (1 - k * k);
    }

    // ---- The blocks, laid by ChasmAbyss ----

    /** Gear boxes, two by two cells and three high, centred on whole {u, v}. */
    public static final double[][] GEARBOXES = {{12, -8}, {14, -3}, {6, -15}};

    /** Blued steel cylinders two high, one cell each, under the pistons. */
    public static final double[][] CYLINDERS = {{12.5, 2.5}, {10.5, -12.5}, {3.5, -13.5}};

    /** Pipes from the floor to the roof, one cell each. */
    public static final double[][] PIPES = {{16.5, 3.5}, {15.5, -8.5}, {8.5, -15.5}};

    // ---- The moving parts ----

    public static final List<Piston> PISTONS = List.of(
        new Piston(12.5, -113, 2.5, 0.0),
        new Piston(10.5, -113, -12.5, 1 / 3.0),
        new Piston(3.5, -113, -13.5, 2 / 3.0));

    private static final double BEAR = Math.toRadians(-60);
    private static final double CU = Math.cos(BEAR), CV = Math.sin(BEAR);

    public static final List<Wheel> WHEELS;
    public static final List<Shaft> SHAFTS;
    public static final List<Belt> BELTS = List.of(new Belt(1, 2));
    public static final List<Valve> VALVES;
    public static final List<Strut> STRUTS = List.of(
        new Strut(12.0, 0.0), new Strut(10.0, -6.0), new Strut(6.0, -10.0),
        new Strut(0.0, -12.0), new Strut(11.0, 5.0), new Strut(-4.0, -11.5));

    static {
        // The great wheel stands against the wall at 300°, facing the centre;
        // a pinion meshes with it along the wall and belts down to a drum.
        double big = 5.0, small = 1.5, drum = 0.8;
        double wu = 15.5 * CU, wv = 15.5 * CV;
        double tu = -CV, tv = CU;                       // along the wall
        // The pinion sits big + small = 6.5 along the wall from the great wheel's hub, so the two
        // rims touch.
        double gu = wu + (big + small) * tu, gv = wv + (big + small) * tv;
        double omega = 0.35;
        // Gear ratio 40 : 12 and meshing reverse the turn: -0.35 × 40 / 12 ≈ -1.17 rad/s.
        double pinion = -omega * 40 / 12.0;
        Wheel great = new Wheel(wu, -107.5, wv, big, 0.5, -CU, 0, -CV, omega, Metal.BRONZE, false, 40, 6, 0);
        // π/12 is half the pinion's tooth pitch of 2π/12, offsetting its teeth against the great
        // wheel's.
        Wheel gear = new Wheel(gu, -107.5, gv, small, 0.45, -CU, 0, -CV, pinion, Metal.COPPER, false, 12, 0, Math.PI / 12);
        // The belt matches rim speeds: -1.17 × 1.5 / 0.8 ≈ -2.19 rad/s, turning the same way as
        // the pinion.
        Wheel barrel = new Wheel(gu, -112.2, gv, drum, 0.45, -CU, 0, -CV, pinion * small / drum, Metal.STEEL,
            false, 0, 0, 0);
        // A ring gear under the roof round the moon, with a pinion inside it.
        double ring = 7.0, inner = 2.0;
        double ia = Math.toRadians(20);
        Wheel crown = new Wheel(0, -101.5, 0, ring, 0.4, 0, 1, 0, 0.1, Metal.STEEL, true, 48, 0, 0);
        // Inside a ring, meshing centres lie ring − inner = 5 apart and both turn the same way;
        // 0.1 × 48 / 14 ≈ 0.34 rad/s.
        Wheel pin = new Wheel((ring - inner) * Math.cos(ia), -101.5, (ring - inner) * Math.sin(ia), inner, 0.4,
            0, 1, 0, 0.1 * 48 / 14.0, Metal.BRONZE, false, 14, 4, 0);
        // The order fixes the indices used by BELTS and SHAFTS: 1 pinion, 2 drum, 0 great wheel, 4
        // inner pinion.
        WHEELS = List.of(great, gear, barrel, crown, pin);

        SHAFTS = List.of(
            // The great wheel's axle into the wall.
            new Shaft(great.u, great.y, great.v, 18.2 * CU, great.y, 18.2 * CV, 0),
            // The drum's axle into the gear box beside it.
            new Shaft(barrel.u, barrel.y, barrel.v, barrel.u - 2.2 * CU, barrel.y, barrel.v - 2.2 * CV, 2),
            // The inner pinion's axle up into the roof.
            new Shaft(pin.u, pin.y, pin.v, pin.u, -100.0, pin.v, 4));

        // A valve on each pipe's face toward the centre.
        Valve[] valves = new Valve[PIPES.length];
        for (int i = 0; i < PIPES.length; i++) {
            double u = PIPES[i][0], v = PIPES[i][1], n = Math.hypot(u, v);
            // 0.6 toward the city centre puts each valve just off its pipe's inward face; each one
            // sits a layer above the last.
            valves[i] = new Valve(u - 0.6 * u / n, -113.5 + i, v - 0.6 * v / n, -u / n, -v / n);
        }
        VALVES = List.of(valves);
    }
}
