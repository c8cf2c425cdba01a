/*
 * Sleeps the calling thread for ms milliseconds; an interruption ends it early, silently.
 */
package lejos.util;

public class Delay {
	
	public static void msDelay(int ms) {
		try { Thread.sleep(ms); } catch (Exception e) {}
	}
}
