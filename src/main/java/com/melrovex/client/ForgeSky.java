/*
 * Paints the forge screen's animated window art into a 168x68 buffer of 24-bit 0xRRGGBB ints,
 * addressed in screen coordinates. draw picks a palette by the design's ordinal. It then layers
 * the sky, stars, rose window, the back half of the orrery, the design disc, the stone frames, the
 * front half of the orrery, the progress pips and an optional flash. Each layer overwrites or
 * blends over what is already there, so the call order decides what covers what. Every pixel write
 * goes through set, blend or add, and all three clip to the buffer.
 */
package com.melrovex.client;

import com.melrovex.forge.ForgeDesign;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Pixel art for the forge screen's window: sky, stars, rose window, orrery,
 * design disc and stonework, painted into a 168x68 pixel buffer.
 */
@Environment(EnvType.CLIENT)
final class ForgeSky {
    static final int PY = 20;
    static final int WX0 = 5, WX1 = 171; // sky bounds
    static final int WY0 = 25, WY1 = 91;
    static final int OX = 151, OY = 63;  // output socket well centre
    // Buffer origin and size
    static final int X0 = 4, Y0 = 24, WIDTH = 168, HEIGHT = 68;
    static final int X = 4, Y = 4;

    @Environment(EnvType.CLIENT)
    record Pal(int skyTop, int skyMid, int skyLow,
               int star, int star2,
               int seam, int seam2,
               int crystal, int crystal2,
               int[] stone) {}               // 7 stone shades, light to dark

    /** Indexed by ForgeDesign ordinal. */
    static final Pal[] PAL = {
            new Pal(0x0D0A1B, 0x1B1230, 0x3A1A40, 0xFFF1FA, 0xF29AC0, 0x6FF0DC, 0x38C9B7, 0xB866C9, 0xF29AC0,
                    new int[]{0x4C4958, 0x3D3A47, 0x34323E, 0x2A2833, 0x221F29, 0x18161D, 0x111015}),
            new Pal(0x180905, 0x3A150B, 0x86391A, 0xFFF3D0, 0xFFC857, 0xFFC857, 0xF29A2E, 0xF5A63B, 0xFFD27A,
                    new int[]{0x6B4A34, 0x5A3C2A, 0x4C3223, 0x40291D, 0x352218, 0x281912, 0x1C110C}),
            new Pal(0x05081A, 0x0E1838, 0x24376A, 0xFFFFFF, 0xC4E2FF, 0xA9D4FF, 0x76A6E8, 0x8DB8F0, 0xC4E2FF,
                    new int[]{0x5A5E78, 0x4A4E66, 0x3E4158, 0x33364A, 0x2A2C3E, 0x202232, 0x161826}),
    };

    /**
     * Relies on PAL holding one entry per design in ordinal order; an ordinal of 3 or more would
     * throw ArrayIndexOutOfBoundsException.
     */
    static Pal pal(ForgeDesign d) {
        return PAL[d.ordinal()];
    }

    /** Art buffer. Index = (y - Y0) * WIDTH + (x - X0). */
    final int[] px = new int[WIDTH * HEIGHT];

    /**
     * Shifts screen coordinates to buffer coordinates. Writes outside the 168x68 buffer are
     * dropped silently, and the mask keeps only the low 24 bits, so no alpha byte is ever stored.
     */
    void set(int x, int y, int c) {
        x -= X0; y -= Y0;
        if (x >= 0 && y >= 0 && x < WIDTH && y < HEIGHT) px[y * WIDTH + x] = c & 0xFFFFFF;
    }

    /**
     * Reads through the same offset. Any coordinate outside the buffer reads as black (0), and
     * blend and add then treat that as the colour underneath.
     */
    int get(int x, int y) {
        x -= X0; y -= Y0;
        return x >= 0 && y >= 0 && x < WIDTH && y < HEIGHT ? px[y * WIDTH + x] : 0;
    }

    /**
     * Alpha at or below zero does nothing. Alpha above one is clamped by mix, so a=1 simply
     * overwrites the pixel.
     */
    void blend(int x, int y, int c, double a) {
        if (a > 0) set(x, y, mix(get(x, y), c, a));
    }

    /** Additive light, clamped per channel. */
    void add(int x, int y, int c, double a) {
        // Each channel of c is scaled by a and added. For example, o=0x204060 with c=0xFFFFFF and
        // a=0.5 adds 127 to each channel, giving 0x9FBFDF; a channel that would pass 255 stops at
        // 255.
        if (a <= 0) return;
        int o = get(x, y);
        int r = Math.min(255, ((o >> 16) & 0xFF) + (int) (((c >> 16) & 0xFF) * a));
        int g = Math.min(255, ((o >> 8) & 0xFF) + (int) (((c >> 8) & 0xFF) * a));
        int b = Math.min(255, (o & 0xFF) + (int) ((c & 0xFF) * a));
        set(x, y, (r << 16) | (g << 8) | b);
    }

    /** Soft disc of additive light, quadratic falloff to its radius. */
    void glow(double cx, double cy, double r, int c, double a) {
        // Scans the circle's bounding square and samples each pixel at its centre (+0.5). It
        // weights a by (1-d)^2, where d is distance divided by radius, so a pixel at half the
        // radius gets a quarter of a and one at the edge gets nothing.
        for (int y = (int) (cy - r); y <= cy + r; y++) {
            for (int x = (int) (cx - r); x <= cx + r; x++) {
                double d = Math.hypot(x + 0.5 - cx, y + 0.5 - cy) / r;
                if (d < 1) add(x, y, c, a * (1 - d) * (1 - d));
            }
        }
    }

    /**
     * Upper bounds are exclusive, so the frame column at WX1 and the frame row at WY1 lie outside
     * the sky.
     */
    static boolean inSky(int x, int y) {
        return x >= WX0 && x < WX1 && y >= WY0 && y < WY1;
    }

    /**
     * Blends each channel linearly from a (t=0) to b (t=1), with t clamped and results truncated.
     * Mixing black and white at 0.5 gives 0x7F7F7F, because 127.5 truncates to 127.
     */
    static int mix(int a, int b, double t) {
        t = Math.max(0, Math.min(1, t));
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return (r << 16) | (g << 8) | bl;
    }

    static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }

    /**
     * Smoothstep: v is mapped linearly so that a gives 0 and b gives 1, clamped, then eased by
     * 3t^2-2t^3. For example, smooth(0.45, 1.0, 0.725) returns 0.5.
     */
    static double smooth(double a, double b, double v) {
        double t = clamp((v - a) / (b - a));
        return t * t * (3 - 2 * t);
    }

    /**
     * @param flash burst progress; a burst is drawn only while it is strictly between 0 and 1
     */
    void draw(ForgeDesign d, double t, double spin, double prog, double reveal,
              boolean paused, double flash) {
        // Layers paint in this order because set overwrites while blend and add build on what is
        // already there, so moving a step changes what shows through. The orrery is split around
        // the disc so that its far side ends up covered by the disc and its near side stays on
        // top.
        Pal p = pal(d);
        skyGradient(p);
        stars(p, t);
        roseWindow(p, t);
        orrery(p, t, spin, prog, false, paused); // back half, behind the disc
        disc(d, p, t, reveal);
        windowEdge(p);
        tablet(p);
        recipeGlass(p);
        outputSocket(p);
        orrery(p, t, spin, prog, true, paused);  // front half, over the disc
        pips(p, t, prog, paused);
        // The burst is a white glow that widens from radius 12 to 22, plus a fixed 22-pixel tint;
        // both fade linearly as flash runs toward 1.
        if (flash > 0 && flash < 1) {
            glow(OX, OY, 12 + flash * 10, 0xFFFFFF, (1 - flash) * 0.9);
            glow(OX, OY, 22, p.crystal2, (1 - flash) * 0.5);
        }
    }

    // ===================================================================
    //  SKY & STARS
    // ===================================================================

    private void skyGradient(Pal p) {
        for (int y = WY0; y < WY1; y++) {
            // f runs from 0 on the first sky row to exactly 1 on the last. The first 55% of rows
            // blend from the top colour to the middle colour, and the rest from middle to low,
            // each rescaled to its own 0..1.
            double f = (y - WY0) / (double) (WY1 - WY0 - 1);
            int c = f < 0.55 ? mix(p.skyTop, p.skyMid, f / 0.55)
                    : mix(p.skyMid, p.skyLow, (f - 0.55) / 0.45);
            for (int x = WX0; x < WX1; x++) set(x, y, c);
        }
    }

    /** Deterministic star field; each star twinkles on its own phase. */
    private void stars(Pal p, double t) {
        // A fixed seed replays the same random sequence every frame, so the stars keep their
        // positions, colours and phases. Each star takes its draws in a fixed order, so adding or
        // reordering a draw moves every star after it.
        Random r = new Random(22436L);
        for (int k = 0; k < 56; k++) {
            // Positions stay one pixel inside the sky, so a big star's plus-shaped arms fall
            // inside it too.
            int x = WX0 + 1 + r.nextInt(WX1 - WX0 - 2);
            int y = WY0 + 1 + r.nextInt(WY1 - WY0 - 2);
            double phase = r.nextDouble() * Math.PI * 2;
            double speed = 0.05 + r.nextDouble() * 0.12;
            boolean big = r.nextInt(7) == 0;
            int col = r.nextInt(3) == 0 ? p.star2 : p.star;
            // Brightness ranges from 0.21 at the trough of the sine to 0.7 at its peak; squaring
            // the wave keeps most of the cycle dim.
            double b = (0.3 + 0.7 * Math.pow(0.5 + 0.5 * Math.sin(t * speed + phase), 2)) * 0.7;
            blend(x, y, col, b);
            if (big) {
                blend(x - 1, y, col, b * 0.45); blend(x + 1, y, col, b * 0.45);
                blend(x, y - 1, col, b * 0.45); blend(x, y + 1, col, b * 0.45);
            }
        }
    }

    // ===================================================================
    //  ROSE WINDOW
    // ===================================================================

    /** Rose window: rings of leaded glass panes centred on the output socket. */
    private void roseWindow(Pal p, double t) {
        // Each pixel is classified by its distance and angle from the socket centre: its distance
        // picks the band, and its angle picks the pane among that band's spokes.
        int[] glass = {p.crystal, p.seam2, p.star2, p.crystal2};
        double[] rings = {21.0, 31.0, 45.0, 63.0, 88.0, 120.0, 160.0};
        double sweep = Math.toRadians(t * 1.6);          // one slow highlight orbit
        for (int y = WY0; y < WY1; y++) {
            for (int x = WX0; x < WX1; x++) {
                double dx = x + 0.5 - OX, dy = y + 0.5 - OY;
                double r = Math.hypot(dx, dy);
                double a = Math.atan2(dy, dx);
                int band = 0;
                while (band < rings.length && r > rings[band]) band++;
                if (band == 0) continue; // innermost disc stays clear
                int spokes = band <= 2 ? 12 : 24;        // inner rings have fewer spokes
                // seg maps the angle range -pi..pi onto 0..spokes. Its integer part is the pane,
                // and its distance to the nearest whole number shows how close the pixel is to a
                // spoke.
                double seg = (a + Math.PI) / (Math.PI * 2) * spokes;
                int pane = (int) Math.floor(seg);
                // Lead is drawn within 0.75 px of the band's inner radius, or where that
                // fractional distance, turned into arc length at this radius, is under 0.6 px.
                // Measuring in arc length keeps spokes the same width as r grows.
                boolean lead = Math.abs(r - rings[band - 1]) < 0.75
                        || Math.abs(seg - Math.round(seg)) * (Math.PI * 2 * r / spokes) < 0.6;
                if (lead) { blend(x, y, p.stone[6], 0.85); continue; }
                // Panes facing the sweep angle get light 1 and those opposite get 0. Cubing the
                // light keeps the highlight narrow, and alpha ranges from 0.16 to 0.38.
                double light = 0.5 + 0.5 * Math.cos(
                        Math.IEEEremainder(a - sweep, Math.PI * 2)); // pane highlight
                double alpha = (0.16 + 0.22 * Math.pow(light, 3))
                        * (band > 4 ? 0.7 : 1.0);        // outer panes read dimmer
                // Adding band to pane shifts the colour sequence by one per ring, so neighbouring
                // rings do not line up.
                blend(x, y, glass[(pane + band) % glass.length], alpha);
            }
        }
    }

    // ===================================================================
    //  THE ORRERY
    //
    //  Two tilted rings and five crystals orbit the output socket; late in
    //  progress the crystals gather to one side. Drawn in two passes, back
    //  half then front half, so the disc covers what lies behind it.
    // ===================================================================

    private void orrery(Pal p, double t, double spin, double prog, boolean front,
                        boolean paused) {
        // gather stays 0 until prog reaches 0.45 and eases to 1 at prog 1. Over that range it
        // pulls the crystals from their free orbits to their target angles.
        double gather = smooth(0.45, 1.0, prog);         // crystals gather, late
        // While paused, the ring colour swings between the seam colour and amber on a slow sine.
        int ringColour = paused ? mix(p.seam, 0xF5A63B, 0.5 + 0.5 * Math.sin(t * 0.5)) : p.seam;
        ring(ringColour, 21, 6, 0, spin * 0.9, front);
        ring(ringColour, 17, 5.5, 58, -spin * 1.3, front);
        for (int k = 0; k < 5; k++) {
            // Crystals 0-2 ride the level ring, 120 degrees apart. Crystals 3-4 ride the ring
            // tilted 58 degrees, 180 degrees apart and offset by 40. Each free angle turns at
            // twice the rate at which spin shifts that ring's marks.
            int pole = k < 3 ? 0 : 58;
            boolean level = pole == 0;
            double rx = level ? 21 : 17, ry = level ? 6 : 5.5;
            double free = Math.toRadians((level ? spin * 0.9 : -spin * 1.3) * 2
                    + k * (level ? 120 : 180) + (level ? 0 : 40));
            // Targets cluster around 180 degrees, spaced 0.16 rad apart on the level ring and 0.2
            // rad apart on the tilted one. Crystals 0, 1 and 2 end at -0.16, 0 and +0.16 rad from
            // 180 degrees.
            double target = Math.toRadians(180) + (level ? (k - 1) * 0.16 : (k - 3.5) * 0.2);
            double a = lerpAngle(free, target, gather);
            double[] q = ellipse(rx, ry, pole, a);
            // Front and back are decided on the untilted angle, as in ring, so each crystal is
            // drawn in exactly one of the two passes. A crystal behind the disc is dimmed to 55%.
            boolean isFront = Math.sin(a) > 0;
            if (isFront != front) continue;
            int x = (int) Math.round(OX + q[0]), y = (int) Math.round(OY + q[1]);
            int c = (k % 2 == 0) ? p.crystal : p.crystal2;
            double dim = isFront ? 1.0 : 0.55;
            glow(x + 0.5, y + 0.5, 6, c, 0.45 * dim);
            blend(x, y - 1, c, dim); blend(x - 1, y, c, dim);
            blend(x, y, 0xFFFFFF, 0.85 * dim);
            blend(x + 1, y, mix(c, 0x000000, 0.3), dim);
            blend(x, y + 1, mix(c, 0x000000, 0.45), dim);
        }
        // Near completion, light gathers left of the socket in the front pass.
        if (front && prog > 0.75) {
            // s rises linearly from 0 at prog 0.75 to 1 at prog 1.
            double s = (prog - 0.75) * 4;
            glow(131, 63, 7, p.crystal2, 0.5 * s);
            glow(142, 49, 6, p.crystal2, 0.4 * s);
            for (int x = 133; x < 141; x++) blend(x, 63, 0xFFFFFF, 0.7 * s);
        }
    }

    // ===================================================================
    //  RINGS (one tilted ellipse; front/back split for the eclipse)
    // ===================================================================

    /** Shortest-arc angle interpolation. */
    static double lerpAngle(double a, double b, double w) {
        // IEEEremainder folds the difference into -pi..pi, so going from 350 degrees to 10 degrees
        // moves forward 20 degrees through 0 rather than back 340.
        return a + Math.IEEEremainder(b - a, Math.PI * 2) * w;
    }

    /** Point on an ellipse with radii (rx, ry), tilted about the view axis. */
    static double[] ellipse(double rx, double ry, double tiltDeg, double a) {
        // Takes the point on the axis-aligned ellipse, then rotates it by the tilt angle.
        double x = Math.cos(a) * rx, y = Math.sin(a) * ry;
        double th = Math.toRadians(tiltDeg);
        return new double[]{x * Math.cos(th) - y * Math.sin(th),
                x * Math.sin(th) + y * Math.cos(th)};
    }

    private void ring(int colour, double rx, double ry, double tilt, double spinDeg, boolean front) {
        // The 140 samples sit about 2.57 degrees apart, so the 3-degree gap and the 2.6-degree
        // tick below each catch roughly one sample per 30-degree period.
        int steps = 140;
        for (int i = 0; i < steps; i++) {
            double a = Math.PI * 2 * i / steps;
            boolean isFront = Math.sin(a) > 0;
            if (isFront != front) continue;
            // mark is the position within a 30-degree period, shifted by spinDeg, so changing spin
            // slides the ticks and gaps around the ring. Java's % keeps the sign of its left
            // operand, so negative values are folded back into 0..30.
            double mark = (Math.toDegrees(a) + spinDeg) % 30.0; // a mark every 30 degrees
            if (mark < 0) mark += 30.0;
            if (mark > 21.0 && mark < 24.0) continue;        // the gap
            double[] q = ellipse(rx, ry, tilt, a);
            int x = (int) Math.round(OX + q[0]), y = (int) Math.round(OY + q[1]);
            if (!inSky(x, y)) continue;
            boolean bright = mark < 2.6;          // a bright tick on the arc
            blend(x, y, bright ? 0xFFFFFF : colour, (isFront ? 0.85 : 0.45) * (bright ? 1.0 : 0.8));
        }
    }

    // ===================================================================
    //  PIPS — progress in seven steps; the next one pulses
    // ===================================================================

    private void pips(Pal p, double t, double prog, boolean paused) {
        // lit counts whole sevenths of progress. At prog 0.5 three pips are lit and pip 3 pulses;
        // at prog 0 no pip pulses; at prog 1 all seven are lit and none is left to pulse.
        int lit = (int) Math.floor(prog * 7);
        // While paused the next pip pulses amber.
        int next = paused ? 0xF5A63B : p.seam;
        for (int k = 0; k < 7; k++) {
            int x = 139 + k * 4, y = 81;
            int c = k < lit ? p.seam
                    : k == lit && prog > 0 ? mix(p.stone[5], next,
                    0.5 + 0.5 * Math.sin(t * (paused ? 0.3 : 0.6))) : p.stone[5];
            // plus-shaped pip; a lit one gets a white centre
            set(x + 1, y, c); set(x, y + 1, c); set(x + 1, y + 1, k < lit ? 0xFFFFFF : c);
            set(x + 2, y + 1, c); set(x + 1, y + 2, c);
        }
    }

    // ===================================================================
    //  DESIGN DISC
    // ===================================================================

    private void disc(ForgeDesign d, Pal p, double t, double reveal) {
        double r = 15;
        // A shadow over the face that slides off to the right as reveal grows.
        double shadowX = OX - r * 0.15 + (0.35 + reveal) * r * 1.9;
        double shadowY = OY - 2;
        if (d == ForgeDesign.SUN) {
            // Twelve rays sit 30 degrees apart. Even rays reach 7 px past the rim and odd ones 4
            // px, and both fade toward the 7 px mark.
            for (int k = 0; k < 12; k++) { // slowly turning corona rays
                double a = Math.toRadians(k * 30 + t * 0.8);
                for (double q = r + 1; q < r + (k % 2 == 0 ? 7 : 4); q += 0.7) {
                    blend((int) Math.round(OX + Math.cos(a) * q),
                            (int) Math.round(OY + Math.sin(a) * q),
                            p.crystal2, 0.55 * (1 - (q - r) / 7));
                }
            }
        }
        // The halo brightens with reveal, from 0.22 to 0.52 at its centre.
        glow(OX, OY, r + 9, p.crystal2, 0.22 + 0.3 * reveal);
        for (int y = (int) (OY - r - 1); y <= OY + r + 1; y++) {
            for (int x = (int) (OX - r - 1); x <= OX + r + 1; x++) {
                double dx = x + 0.5 - OX, dy = y + 0.5 - OY;
                double dist = Math.hypot(dx, dy);
                if (dist > r) continue;
                int c;
                switch (d) {
                    case SUN -> c = dist < r * 0.45 ? 0xFFF8E0
                            : dist < r * 0.8 ? 0xFFD27A : 0xF5A63B;
                    case MOON -> {
                        c = dx - dy < -4 ? 0xF2FAFF : 0xC4E2FF;
                        if (Math.hypot(dx + 4, dy - 3) < 3 || Math.hypot(dx - 5, dy + 4) < 2.2
                                || Math.hypot(dx - 2, dy - 7) < 1.6) c = 0x8DB8F0; // craters
                    }
                    default -> {
                        c = dx - dy < -6 ? 0xF29AC0 : dx - dy < 6 ? 0xB866C9 : 0x7B3FA3;
                        if (Math.abs(dy - dx * 0.25 + 3) < 1.2) c = 0x4E2475;  // bands
                        if (Math.abs(dy - dx * 0.25 + 7) < 0.8) c = 0x4E2475;
                    }
                }
                // Shadowed pixels are pushed 88% toward near-black rather than replaced, so the
                // face pattern stays faintly visible.
                boolean shadow = Math.hypot(x + 0.5 - shadowX, y + 0.5 - shadowY) < r * 1.02;
                set(x, y, shadow ? mix(c, 0x05040A, 0.88) : c);
            }
        }
        if (d == ForgeDesign.DUSK) { // tilted ring; its back half is hidden behind the disc
            for (int i = 0; i < 160; i++) {
                double a = Math.PI * 2 * i / 160;
                double[] q = ellipse(r + 6, 3.2, -14, a);
                // A point is drawn if it lies on the front half or outside the disc radius, so
                // only the part of the back arc that crosses the face is hidden.
                if (Math.sin(a) > 0 || Math.hypot(q[0], q[1]) > r) {
                    blend((int) Math.round(OX + q[0]), (int) Math.round(OY + q[1]), 0xF29AC0, 0.8);
                }
            }
        }
    }

    // ===================================================================
    //  STONEWORK
    // ===================================================================

    private void windowEdge(Pal p) {
        int[] s = p.stone;
        // Top and left edges take the darkest shade, and bottom and right the second lightest.
        // These edges are exactly the outer rows and columns of the buffer (X0..WX1, Y0..WY1).
        for (int x = X0; x <= WX1; x++) { set(x, Y0, s[6]); set(x, WY1, s[1]); }
        for (int y = Y0; y <= WY1; y++) { set(X0, y, s[6]); set(WX1, y, s[1]); }
    }

    /** 18x18 well: dark rim top-left, lighter rim bottom-right. */
    private void well(int x0, int y0, Pal p) {
        int[] s = p.stone;
        for (int y = 0; y < 18; y++) {
            for (int x = 0; x < 18; x++) {
                set(x0 + x, y0 + y, x == 0 || y == 0 ? s[6]
                        : x == 17 || y == 17 ? s[1] : 0x141219);
            }
        }
    }

    private void tablet(Pal p) {
        int[] s = p.stone;
        for (int y = 35; y < WY1; y++) // recipe slab
            for (int x = 15; x < 53; x++) set(x, y, s[4]);
        // Places six wells in two columns and three rows at an 18 px pitch, from (16,36) to
        // (34,72), all inside the slab.
        for (int i = 0; i < 6; i++) well(16 + (i % 2) * 18, 36 + (i / 2) * 18, p);
    }

    private void recipeGlass(Pal p) {
        int[] s = p.stone;
        for (int y = 35; y < WY1; y++) {
            for (int x = 57; x < 127; x++) {
                // Uses the same bevel as windowEdge on a pane spanning x 57..126. The interior is
                // darkened 70% toward near-black over whatever the rose window left there.
                if (x == 57 || y == 35) set(x, y, s[6]);
                else if (x == 126 || y == 90) set(x, y, s[1]);
                else blend(x, y, 0x0A0911, 0.7);
            }
        }
    }

    private void outputSocket(Pal p) {
        // One loop draws all four sides of a 20x20 outline around the socket, with x from OX-10 to
        // OX+9 and y from 53 to 72. The 18x18 well then fills its interior.
        for (int i = -10; i < 10; i++) {
            set(OX + i, 53, p.seam2); set(OX + i, 72, p.seam2);
            set(OX - 10, 63 + i, p.seam2); set(OX + 9, 63 + i, p.seam2);
        }
        well(OX - 9, 54, p);
    }
}
