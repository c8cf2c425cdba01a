/*
 * Returns a fixed battery voltage of 7.3 on every call, reading no hardware.
 */
package lejos.nxt;

public class Battery {
	
	public static float getVoltage() {
		return 7.3f;
	}
}
