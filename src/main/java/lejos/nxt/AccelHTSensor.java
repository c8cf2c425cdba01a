package lejos.nxt;

/**
 * Acceleration values are static, so every instance reports the same injected values.
 */
public class AccelHTSensor {
	// Current Acceleration
	private static int accel_x = 0;
	private static int accel_y = 0;
	private static int accel_z = 0;
	
	/**
	 * Reads the current (simulated, static) acceleration
	 * values of the sensor into the given array.
	 */
	public void getAllAccel(int[] rawAccel, int offset) {
		// Fills indices offset to offset+2.
		rawAccel[offset] = accel_x;
		rawAccel[offset+1] = accel_y;
		rawAccel[offset+2] = accel_z;
	}

	/**
	 * Sets X from newValue, and Y and Z back to zero. For example, 981.0 gives round(200.0) = 200,
	 * capped at 255, then 200 / 5 = 40. 490.5 gives 100, then 20. There is no lower cap, so
	 * negative input gives negative X.
	 */
	public static void injectAccel(double newValue) {
		// Set X only
		accel_x = Math.min(255, (int)Math.round(newValue/981.0*200.0));
		
		// Integer division truncates toward zero, so for example 104 becomes 20.
		accel_x /= 5;
		
		accel_y = 0;
		accel_z = 0;
	}
}
