package lejos.nxt;

public class TouchSensor {
	
	// Current Collision States
	private static boolean pressed = false;
    
	/**
	 * Reads a boolean value from a touch sensor, which will
	 * return true if the sensor is pressed, and false otherwise.
	 */
    public boolean isPressed() {
       // The state is static, so all instances share the last injected value.
       return pressed;
    }

	public static void injectIsPressed(boolean newValue) {
		pressed = newValue;
	}
}
