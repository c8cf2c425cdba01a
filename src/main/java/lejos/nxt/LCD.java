/*
 * Keeps eight text rows in memory in place of a display; drawString replaces one whole row and
 * clear empties every row.
 */
package lejos.nxt;

public class LCD {

	public static String[] text = new String[8];
	
	static {
		clear();
		// periodic console dump of the LCD content, disabled
		if (false) {
			(new Thread(new Runnable() {
				public void run() {
					while (true) {
						try { Thread.sleep(2000); } catch (Exception e) {};
						printLCD();
					}
				}})).start();
		}
	}

	
	public static void clear() {
		for (int i=0;i<text.length;i++) text[i] = "";
	}
	
	public static void drawString(String text, int x, int y) {
		// Only y selects the row and x is ignored; a y outside 0 to 7 throws
		// ArrayIndexOutOfBoundsException.
		LCD.text[y] = text;
	}

	
	private static void printLCD() {
		System.out.println("=================LCD CONTENT START================");
		for (int i=0;i<text.length;i++) {
			if (text[i] == null) System.out.println("");
			else System.out.println(text[i]);
		}
		System.out.println("==================LCD CONTENT END=================");
	}
}
