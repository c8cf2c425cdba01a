package sim.environment;

/**
 * A slippery rectangle of the simulated world. The simulator divides each wheel's movement by
 * its factor while the wheel stands on the rectangle, so 2 halves the distance covered.
 */
public class Slick {

	public double x1, y1, x2, y2;
	public double slickLeft;
	public double slickRight;

	public Slick(double x1, double y1, double x2, double y2, double slickLeft, double slickRight) {
		this.x1 = Math.min(x1, x2);
		this.y1 = Math.min(y1, y2);
		this.x2 = Math.max(x1, x2);
		this.y2 = Math.max(y1, y2);
		this.slickLeft = slickLeft;
		this.slickRight = slickRight;
	}

	boolean contains(double x, double y) {
		return x >= x1 && x <= x2 && y >= y1 && y <= y2;
	}
}
