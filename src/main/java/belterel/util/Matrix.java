package belterel.util;

/**
 * The few 2D matrix and vector operations the geometry code needs. Vectors are double[] and
 * matrices double[row][column].
 */
public class Matrix {

	/**
	 * Returns the 2x2 matrix that rotates by the angle with the given sine and cosine
	 * (counter-clockwise for a positive sine).
	 */
	public static double[][] rotationMatrix2D(double sin, double cos) {
		return new double[][]{{cos, -sin}, {sin, cos}};
	}

	/**
	 * Returns m·v as a new array.
	 */
	public static double[] multiply(double[][] m, double[] v) {
		double[] result = new double[m.length];
		for (int i = 0; i < m.length; i++) {
			for (int j = 0; j < v.length; j++)
				result[i] += m[i][j] * v[j];
		}
		return result;
	}

	/**
	 * Returns a+b as a new array.
	 */
	public static double[] add(double[] a, double[] b) {
		double[] result = a.clone();
		addAssign(result, b);
		return result;
	}

	/**
	 * Adds b into a.
	 */
	public static void addAssign(double[] a, double[] b) {
		for (int i = 0; i < a.length; i++)
			a[i] += b[i];
	}
}
