// Stand-in for the Paper server: a pose's rotation about x, y and z, in radians.
package org.bukkit.util;

public class EulerAngle {
    public static final EulerAngle ZERO = new EulerAngle(0, 0, 0);

    private final double x;
    private final double y;
    private final double z;

    public EulerAngle(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return String.format("%.1f/%.1f/%.1f", Math.toDegrees(x), Math.toDegrees(y), Math.toDegrees(z));
    }
}
