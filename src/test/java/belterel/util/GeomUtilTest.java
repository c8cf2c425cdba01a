package belterel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class GeomUtilTest {

	private static final double E = 1e-9;

	@Test
	public void computesOdometryValues() {
		// from 0/0 facing +y (MSS angle 0): 10 cm straight ahead, both wheels alike
		assertArrayEquals(new double[] {10, 10}, GeomUtil.odoValues(0, 0, 0, 0, 10, 0), E);
		// a quarter circle of radius 50 to the left: the inner left wheel turns less
		double w = 15.699999809265137;
		assertArrayEquals(new double[] {(50 - w) * Math.PI / 2, (50 + w) * Math.PI / 2}, GeomUtil.odoValues(0, 0, 0, -50, 50, -90), E);
	}

	@Test
	public void computesCircles() {
		assertArrayEquals(new double[] {0, 0}, GeomUtil.circleCenterFromThreePoints(1, 0, 0, 1, -1, 0), E);
		try {
			GeomUtil.circleCenterFromThreePoints(0, 0, 1, 1, 2, 2);
			fail();
		} catch (RuntimeException e) {
		}
		double[][] p = GeomUtil.intersectTwoCircles(0, 0, 5, 6, 0, 5);
		assertArrayEquals(new double[] {3, -4}, p[0], E);
		assertArrayEquals(new double[] {3, 4}, p[1], E);
		assertNull(GeomUtil.intersectTwoCircles(0, 0, 1, 10, 0, 1));
	}

	@Test
	public void interpolatesAndExtrapolatesPoses() {
		double s = Math.sqrt(0.5);
		// half way along the quarter circle of radius 1 around 0/1
		assertArrayEquals(new double[] {s, 1 - s, Math.PI / 4}, GeomUtil.interpolatePose(0, 0, 0, 1, 1, Math.PI / 2, 0.5), E);
		assertArrayEquals(new double[] {5, 5, 1}, GeomUtil.interpolatePose(0, 0, 1, 10, 10, 1, 0.5), E);
		// backward on the same circle, the short way
		assertArrayEquals(new double[] {-s, 1 - s, -Math.PI / 4}, GeomUtil.interpolatePose(0, 0, 0, -1, 1, -Math.PI / 2, 0.5), E);
		// an end heading that does not fit the arc: the end pose is still reached
		assertArrayEquals(new double[] {1, 1, Math.PI / 4}, GeomUtil.interpolatePose(0, 0, 0, 1, 1, Math.PI / 4, 1), E);
		// from 3 to -3 the heading turns the short way, through PI
		assertEquals(Math.PI, GeomUtil.interpolatePose(0, 0, 3, -10, 1, -3, 0.5)[2], E);
		assertArrayEquals(new double[] {20, 0, 0}, GeomUtil.extrapolatePose(0, 0, 0, 10, 0, 2), E);
		double r = 2 / Math.PI;
		assertArrayEquals(new double[] {r, r, Math.PI / 2}, GeomUtil.extrapolatePose(0, 0, 0, 1, Math.PI / 2, 1), E);
	}

	@Test
	public void convertsAngles() {
		assertEquals(Math.PI / 2, GeomUtil.mssAngle2NavAngle(0), E);
		assertEquals(-Math.PI / 2, GeomUtil.mssAngle2NavAngle(180), E);
		assertEquals(0, GeomUtil.navAngle2MSSAngle(Math.PI / 2), E);
		assertEquals(180, GeomUtil.navAngle2MSSAngle(-Math.PI / 2), E);
		assertEquals(20, GeomUtil.degreeDelta(-170, 170), E);
		assertEquals(-Math.PI / 2, GeomUtil.reduceAngle(1.5 * Math.PI), E);
	}
}
