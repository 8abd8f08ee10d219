/*
 * Mutable pair of double coordinates used for pin and scale positions.
 */
package app.camera;

public class DoublePoint {
    public double x;
    public double y;

    public DoublePoint(double d, double d2) {
        this.x = d;
        this.y = d2;
    }
}
