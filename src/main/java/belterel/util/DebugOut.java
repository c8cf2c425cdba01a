package belterel.util;

/**
 * Special class for printing and printStackTrace, which can be implemented differently per platform.
 */
public interface DebugOut {
	
	/**
	 * Each platform implementation decides where lines and stack traces are written.
	 */
	public void println(String s);
	
	public void printStackTrace(Exception e);
}
