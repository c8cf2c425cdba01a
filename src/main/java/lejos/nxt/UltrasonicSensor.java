package lejos.nxt;

public class UltrasonicSensor {

	// Current Distances
	private static int distance = 255;
	
	/**
	 * Reads sensor value
	 * 
	 * @return sensorValue
	 */
	public int getDistance() {
		return distance;
	}
	
	public static void injectDistance(double newValue) {
		// Readings above 200, which matches Robot.usSensingDistance, are reported as 255, the same
		// value as before any injection. Negative input passes through rounded.
		if (newValue > 200) {
			distance = 255;
		} else {
			distance = (int)Math.round(newValue);
		}
	}
	
}
