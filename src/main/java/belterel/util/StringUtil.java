package belterel.util;

import java.util.Locale;

/**
 * Formats numbers for MSS commands, which jr.cli.Argument reads as floats: '.' as decimal point
 * whatever the locale, no exponent, two decimals.
 */
public class StringUtil {

	public static String cm2MSSString(double cm) {
		return String.format(Locale.ROOT, "%.2f", cm);
	}

	/**
	 * Radians are sent as degrees, so a quarter turn gives "90.00".
	 */
	public static String rad2MSSString(double rad) {
		return cm2MSSString(rad * 180.0 / Math.PI);
	}
}
