/*
 * Checks that KeyPointPackage3D returns the x and y of its observed key points, either all of them
 * or only those within a height range.
 */
package belterel.vss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyPointPackage3DTest {

	@Test
	public void selectsPointsByHeight() {
		KeyPointPackage3D p = new KeyPointPackage3D();
		for (int z = 0; z <= 10; z += 5) {
			ObservedKeyPoint3D k = new ObservedKeyPoint3D();
			k.x = z + 1;
			k.y = z + 2;
			k.z = z;
			p.observedKeyPoints.add(k);
		}
		assertEquals(3, p.getPositionAsArray().length);
		double[][] low = p.getPositionAsArray(0, 5);
		// Heights 0 and 5 fall within 0 to 5 with both ends included; the point at height 5 has x
		// 6 and y 7.
		assertEquals(2, low.length);
		assertArrayEquals(new double[] {6, 7}, low[1], 0);
	}
}
