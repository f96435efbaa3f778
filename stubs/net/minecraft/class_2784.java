// Stand-in for Minecraft's class_2784 (not served here): only what Melrovex calls.
package net.minecraft;

/** The world border: a square around a centre. */
public class class_2784 {
    private double centreX;
    private double centreZ;
    private double size = 5.9999968E7;

    public boolean method_35317(double x, double z) {
        double half = size / 2.0;
        return x >= centreX - half && x < centreX + half && z >= centreZ - half && z < centreZ + half;
    }

    public boolean method_11952(class_2338 pos) {
        return method_35317(pos.method_10263(), pos.method_10260()) && method_35317(pos.method_10263() + 1,
                pos.method_10260() + 1);
    }

    public void method_11978(double x, double z) {
        this.centreX = x;
        this.centreZ = z;
    }

    public void method_11969(double size) {
        // Stores only; Minecraft also notifies border listeners.
        this.size = size;
    }

    public double method_11965() {
        return size;
    }
}
