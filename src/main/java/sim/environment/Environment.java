package sim.environment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The simulated world: wall segments and slick rectangles in the frame of
 * jr.motion.DCMotorController (cm, the robot starts at 0/0 facing +y, +x is to its right).
 * <br>
 * It is read once, when first used, from the text file named by the system property
 * <tt>sim.environment</tt>, else from the bundled resource <tt>sim/environment/environment.txt</tt>.
 * Lines are <tt>wall x1 y1 x2 y2</tt> and <tt>slick x1 y1 x2 y2 left right</tt>; blank lines and
 * lines starting with # are skipped.
 */
public class Environment {

	/**
	 * How close the bumper must come to a wall to touch it. The simulator moves the robot by at
	 * most 0.32 cm per cycle, so a bumper driving onto a wall is caught before it passes it.
	 */
	private static final double TOUCH_DISTANCE = 0.5;

	private static final ArrayList<double[]> walls = new ArrayList<double[]>();
	private static final ArrayList<Slick> slicks = new ArrayList<Slick>();

	static {
		String file = System.getProperty("sim.environment");
		try (InputStream in = (file != null ? new FileInputStream(file) : Environment.class.getResourceAsStream("environment.txt"))) {
			read(new BufferedReader(new InputStreamReader(in, "UTF-8")));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the environment " + (file != null ? file : "environment.txt"), e);
		}
	}

	private static void read(BufferedReader in) throws IOException {
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) continue;
			String[] parts = line.split("\\s+");
			double[] v = new double[parts.length - 1];
			for (int i = 0; i < v.length; i++)
				v[i] = Double.parseDouble(parts[i + 1]);
			if (parts[0].equals("wall") && v.length == 4)
				walls.add(v);
			else if (parts[0].equals("slick") && v.length == 6)
				slicks.add(new Slick(v[0], v[1], v[2], v[3], v[4], v[5]));
			else
				throw new IllegalArgumentException("Illegal environment line '" + line + "'");
		}
	}

	/**
	 * True when the bumper segment between the two points touches or crosses a wall.
	 */
	public static boolean hasTaktileCollision(double x1, double y1, double x2, double y2) {
		for (double[] w : walls) {
			if (crosses(x1, y1, x2, y2, w[0], w[1], w[2], w[3])
					|| distance(x1, y1, w) <= TOUCH_DISTANCE || distance(x2, y2, w) <= TOUCH_DISTANCE
					|| distance(w[0], w[1], x1, y1, x2, y2) <= TOUCH_DISTANCE
					|| distance(w[2], w[3], x1, y1, x2, y2) <= TOUCH_DISTANCE)
				return true;
		}
		return false;
	}

	/**
	 * The distance from x/y along the direction (sin, cos) to the nearest wall it crosses;
	 * infinite, and so beyond Robot.usSensingDistance, with no wall in that direction.
	 */
	public static double getUSDistance(double x, double y, double sin, double cos) {
		double nearest = Double.POSITIVE_INFINITY;
		for (double[] w : walls) {
			double ex = w[2] - w[0], ey = w[3] - w[1];
			double wx = w[0] - x, wy = w[1] - y;
			double denom = sin * ey - cos * ex;
			if (Math.abs(denom) < 1e-12) continue; // parallel to the wall
			double t = (wx * ey - wy * ex) / denom;
			double u = (wx * cos - wy * sin) / denom;
			if (t >= 0 && u >= 0 && u <= 1 && t < nearest) nearest = t;
		}
		return nearest;
	}

	/**
	 * The slick whose rectangle holds the point, else null.
	 */
	public static Slick slickFor(double x, double y) {
		for (Slick s : slicks) {
			if (s.contains(x, y)) return s;
		}
		return null;
	}

	private static boolean crosses(double ax, double ay, double bx, double by, double cx, double cy, double dx, double dy) {
		return side(cx, cy, dx, dy, ax, ay) * side(cx, cy, dx, dy, bx, by) < 0
				&& side(ax, ay, bx, by, cx, cy) * side(ax, ay, bx, by, dx, dy) < 0;
	}

	// the sign tells on which side of the line a->b the point p lies
	private static double side(double ax, double ay, double bx, double by, double px, double py) {
		return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
	}

	private static double distance(double px, double py, double[] w) {
		return distance(px, py, w[0], w[1], w[2], w[3]);
	}

	// distance from the point p to the segment a->b
	private static double distance(double px, double py, double ax, double ay, double bx, double by) {
		double ex = bx - ax, ey = by - ay;
		double len2 = ex * ex + ey * ey;
		double t = (len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * ex + (py - ay) * ey) / len2)));
		return Math.hypot(px - (ax + t * ex), py - (ay + t * ey));
	}
}
