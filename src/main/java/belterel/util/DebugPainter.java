package belterel.util;

/**
 * A debugging painter surface, which can draw lines, fills, ellipses, arrows etc.
 * The debugging datastructures will be cleared in {@link #clear()}. 
 */
public interface DebugPainter {
	public void setOverlay(String s);
	/**
	 * clear() discards the debugging data built up by the drawing calls below.
	 */
	public void clear();
	public void paint();
	
	/**
	 * Shapes take coordinates as doubles and colour as separate r, g, b and alpha ints.
	 */
	public void fillSquare(double x,double y, double size, int r, int g, int b, int alpha);
	public void fillCircle(double x,double y, double radius, int r, int g, int b, int alpha);
	public void fillEllipse(double x,double y, double semiAxisX, double semiAxisY, double rotation, int r, int g, int b, int alpha);
	public void drawCross(double x, double y, double size, int r, int g, int b, int alpha);
	public void drawText(double x, double y, String text, boolean centered, boolean bold, double size, int r, int g, int b, int alpha);
	public void drawLine(double x1,double y1, double x2,double y2, int r, int g, int b, int alpha);
	public void drawArrow(double x1,double y1, double x2, double y2, double headSize, int r, int g, int b, int alpha);
	
}
